/*
 * Fetches a strategy article list once when the view is created and shows it in a RecyclerView
 * whose rows open a detail screen. onCreateContentView calls setupList before loadStrategies,
 * because the reply handler calls notifyDataSetChanged on the adapter that setupList creates. The
 * reply is parsed into StrategyItem objects in the shared items list, which StrategyAdapter reads
 * for both its count and its rows. A loading indicator is shown when the request starts and hidden
 * after every reply, successful or not.
 */
package com.telralor.game.ui.infomationfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
*   daily攻略
* */
public class DailyStrategyFragment extends FragmentRoot {

    private View rootView;
    /**
     * Shared between the reply handler, which refills it, and the adapter, which reads it; it
     * starts empty so the adapter reports zero rows until the first reply.
     */
    private ArrayList<StrategyItem> items=new ArrayList<>();
    private StrategyAdapter adapter;


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_daily_strategy, container, false);
        setupList();
        loadStrategies();
        return rootView;
    }

    @Override
    public void onPageSelected(int position) {

    }


    private void loadStrategies(){
        showLoading(true,false);
        String url = String.format("%s/currencyMarket/News/get_strategy_list", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url,0);
        // The start parameter is always empty here, so only one page is ever requested and there
        // is no paging.
        request.addParam("start", "");
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject jo, boolean success) {
                if (success) {
                    try {
                        // If the reply has no items key, JSONObject.get throws before items.clear
                        // runs, so the rows already shown are kept and the exception is only
                        // printed.
                        JSONArray array = (JSONArray) jo.get("items");
                        items.clear();
                        // An empty array leaves the list cleared, so the adapter then reports zero
                        // rows.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                StrategyItem item = new StrategyItem();
                                JSONObject obj1 = array.getJSONObject(i);
                                item.articleId = JsonUtil.getInt(obj1, "article_id");
                                item.date = JsonUtil.getString(obj1, "hdate");
                                item.title = JsonUtil.getString(obj1, "title");
                                item.source = JsonUtil.getString(obj1, "source");
                                item.reading = JsonUtil.getString(obj1, "reading");
                                item.banner = JsonUtil.getString(obj1, "bannerJson");
                                item.content = JsonUtil.getString(obj1, "content");
                                item.top = JsonUtil.getString(obj1, "top");
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs for failures too: when success is false the old list is left untouched, but
                // the adapter is still refreshed and the loader hidden.
                adapter.notifyDataSetChanged();
                showLoading(false,false);
            }

        });
    }

    private void setupList() {
        RecyclerView rvList = (RecyclerView) rootView.findViewById(R.id.recyclerViewStrategy);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new StrategyAdapter();
        rvList.setAdapter(adapter);
    }

    private void setupTitleBar() {
        TitleBar t=new TitleBar(getActivity());
        t.setTitle("攻略");
        t.showBackButton();
        t.setRightButtonVisible(false);

    }

    class StrategyAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((StrategyViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        ///////////////////////list-item
        public StrategyViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_daily_strategy, viewGroup, false);
            return new StrategyViewHolder(v);
        }

        public void bindItem(StrategyViewHolder holder, final int position) {
            // position comes from the RecyclerView and indexes items directly, so it relies on
            // notifyDataSetChanged having been called after every change to the list.
            final StrategyItem item = items.get(position);
            holder.titleView.setText(item.title );
            holder.readingView.setText(item.reading);
            // Source and date are joined with no separator; for source "S" and date "D" the view
            // shows "SD".
            holder.timeView.setText(item.source+item.date);

            // The listener captures this row's item, so a click opens the article bound at bind
            // time; a later rebind replaces the listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = CommonFragmentActivity.createIntent(getActivity(), TopDetailFragment.class.getName());
                    i.putExtra(TopDetailFragment.EXTRA_ARTICLE_ID,item.articleId);
                    // Flag 100 is passed along with the article id to TopDetailFragment through
                    // the Intent extras.
                    i.putExtra(TopDetailFragment.EXTRA_FLAG,100);
                    startActivity(i);
                }
            });
        }
    }
    /**
     * Looks up the three text views once per inflated row so bindItem can set them without
     * searching the layout again.
     */
    class StrategyViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView readingView;
        private TextView timeView;

        public StrategyViewHolder(View itemView) {
            super(itemView);
            titleView= (TextView) itemView.findViewById(R.id.tv_title);
            readingView= (TextView) itemView.findViewById(R.id.tv_reading);
            timeView= (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * One parsed article from the reply, filled field by field in onResult from keys such as
     * article_id, hdate and title.
     */
    public class StrategyItem{

        private int articleId;
        private String date;
        private String title;
        private String source;
        private String reading;
        private String banner;
        private String content;
        private String top;

    }


}
