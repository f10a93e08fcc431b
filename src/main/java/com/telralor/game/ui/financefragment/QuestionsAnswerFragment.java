/*
 * Shows a vertical list of question and answer rows under a pull-to-refresh layout. The list
 * reports a fixed 20 rows inflated from list_item_question_answer, and each of the two refresh
 * listeners only makes a single call on the layout. QuestionAdapter and QuestionViewHolder supply
 * those rows.
 */
package com.telralor.game.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.d.d;

public class QuestionsAnswerFragment extends FragmentRoot {

    private View rootView;

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_questions_answer, container, false);

        initViews();
        return rootView;
    }

    private void initViews() {
        final RefreshLayout refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Each listener passed to b makes one call on the layout with 2000 and nothing else, so no
        // request is sent.
        refreshLayout.b(new d() {
            @Override
            public void a_(RefreshLayout refreshlayout) {
                refreshLayout.l(2000);
            }
        });
        refreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(RefreshLayout refreshlayout) {
                refreshlayout.k(2000);
            }
        });

        // The RecyclerView is kept only as a local variable, so nothing outside initViews reaches
        // it afterwards.
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.mRvQuestionAnswer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        QuestionAdapter questionAdapter = new QuestionAdapter();
        recyclerView.setAdapter(questionAdapter);
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Row creation and binding are split into inflateItemView and bindQuestion, which
     * onCreateViewHolder and onBindViewHolder call.
     */
    class QuestionAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            QuestionViewHolder questionViewHolder = (QuestionViewHolder) holder;
            bindQuestion(questionViewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        /**
         * attachToRoot is false so that the RecyclerView attaches the row itself; the holder keeps
         * no child views.
         */
        public QuestionViewHolder inflateItemView(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_answer, parent, false);
            return new QuestionViewHolder(v);
        }

        public void bindQuestion(QuestionViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // Fixed at 20 and independent of any data, so the list always has 20 rows.
            return 20;
        }
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {

        public QuestionViewHolder(View itemView) {
            super(itemView);
        }
    }
}
