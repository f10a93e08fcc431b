/*
 * Lists exchange announcements for one exchange id (bid) in a RecyclerView with pull-to-refresh
 * and load-more, and opens ExChangeDetailFragment for a tapped row. The bid comes from the
 * constructor, is read back from the arguments in onCreateContentView, and is sent with every
 * request. setupViews builds the adapter and the refresh listeners before the first
 * loadNotices("") call, since the reply handler uses the adapter, the empty view and the list.
 * Each reply stores a last_start cursor in nextStart and appends rows to the shared items list.
 * The load-more listener passes that cursor as start to fetch the following page.
 */
package com.telralor.game.ui.infomationfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.share.ImageLoader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.d.d;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 交易所公告
public class EXChangeNoticeFragment extends FragmentRoot {

    /**
     * Fields default to empty strings so a row that was never filled still binds without null
     * text; articleId defaults to 0.
     */
    class NoticeItem {
        private int articleId;
        private String date = "";
        private String title = "";
        private String source = "";
        private String reading = "";
        private String content = "";
        private String contentTranslate = "";
        private String image = "";
    }

    class NoticeAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((NoticeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        ///////////////////////list-item
        public NoticeViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_exchange_notice_new, viewGroup, false);
            return new NoticeViewHolder(v);
        }

        public void bindItem(NoticeViewHolder holder, final int position) {
            // Indexes items by the adapter position, which stays in range only because every
            // change to items in onResult is followed by notifyDataSetChanged.
            final NoticeItem item = items.get(position);
            // The row's title goes into the content view and the fragment's bid into the name
            // view, so every row shows the same bid.
            holder.contentView.setText(item.title);
            holder.titleView.setText(bid);
            holder.timeView.setText(item.date);
            String iconUrl = item.image;
            // A null or empty image falls back to a bundled placeholder, which also replaces
            // whatever icon this recycled row showed before.
            if (iconUrl != null && iconUrl.length() > 0) {
                ImageLoader.load(iconUrl, holder.iconView, false);
            } else {
                holder.iconView.setImageResource(R.drawable.mine_head_no_pic);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = CommonFragmentActivity.createIntent(getActivity(), ExChangeDetailFragment.class.getName());
                    i.putExtra(ExChangeDetailFragment.KEY_ARTICLE_ID, item.articleId);
                    // Flag 100 is sent under KEY_FLAG; ExChangeDetailFragment reads it with a
                    // default of 1.
                    i.putExtra(ExChangeDetailFragment.KEY_FLAG,100);
                    startActivity(i);
                }
            });
        }
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {
        private final TextView contentView;
        private final TextView timeView;
        private final TextView titleView;
        private final ImageView iconView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon4545);
        }
    }
    /**
     * Exchange id sent as the bid parameter of each request; null if the fragment was built with
     * the empty constructor and has no arguments.
     */
    private String  bid;

    public EXChangeNoticeFragment() {
    }

    public EXChangeNoticeFragment(String bid) {
        this.bid = bid;
        // Kept in the arguments too, which a re-created fragment gets back.
        setArguments(new Bundle());
        getArguments().putString("bid", bid);
    }
    private View rootView;
    private ArrayList<NoticeItem> items = new ArrayList<>();
    private NoticeAdapter adapter;

    /**
     * Cursor from the last reply's last_start, handed back as start by the load-more listener.
     */
    private String nextStart;
    private RecyclerView recyclerView;
    /**
     * Shown instead of the list whenever items is empty after a reply.
     */
    private LinearLayout emptyView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exchange_notice, container, false);
        // Reading bid here overwrites the field with the saved argument, so a fragment rebuilt by
        // the system still asks for the same exchange.
        if (getArguments() != null) {
            bid = getArguments().getString("bid");
        }
        setupViews();
        loadNotices("");
        return rootView;
    }

    private void setupViews() {
        emptyView= (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewNotice);
        final RefreshLayout refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout); //下拉刷新
        refreshLayout.w(false);
        // This listener reloads from the beginning by passing an empty start, which makes onResult
        // clear the rows.
        refreshLayout.b(new d() {

            @Override
            public void a_(RefreshLayout refreshlayout) {
                refreshLayout.l(2000);
                loadNotices("");
            }
        });
        refreshLayout.w(false);
        //上拉加载更多
        refreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(RefreshLayout refreshlayout) {
                refreshlayout.k(2000);
                loadNotices(nextStart);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new NoticeAdapter();
        recyclerView.setFocusable(false);
        recyclerView.setAdapter(adapter);

    }

    /**
     * 加载交易所公告
     */
    private void loadNotices(final String start) {
        showLoading(true, false);

        String url = String.format("%s/currencyMarket/News/get_exchange_notice_list", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 0);
        // An empty start asks for the first page; any other value is the cursor from the previous
        // reply.
        request.addParam("start", start);
        request.addParam("bid",bid);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject jo, boolean success) {
                // A load from the start replaces the rows when its reply comes, so the list and
                // the adapter's count stay the same while it is pending.
                if ("".equals(start)) {
                    items.clear();
                }
                if (success) {
                    try {
                        // Updated before the items are parsed, so the cursor moves forward even if
                        // a later step throws.
                        nextStart= JsonUtil.getString(jo,"last_start");
                        JSONArray array = (JSONArray) jo.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                NoticeItem item = new NoticeItem();
                                JSONObject obj1 = array.getJSONObject(i);
                                item.articleId = JsonUtil.getInt(obj1, "article_id");
                                item.date = JsonUtil.getString(obj1, "hdate");
                                item.title = JsonUtil.getString(obj1, "title");
                                item.source = JsonUtil.getString(obj1, "source");
                                item.reading = JsonUtil.getString(obj1, "reading");
                                item.content = JsonUtil.getString(obj1, "content");
                                item.contentTranslate = JsonUtil.getString(obj1, "content_translate");
                                item.image = JsonUtil.getString(obj1, "image");
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Checked after success and failure alike: a failed first-page load leaves the
                // list empty and shows the warning view, while a failed later page keeps the rows
                // already shown.
                if (items.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Called for every reply, since a first-page reply has cleared the list even when
                // it failed.
                adapter.notifyDataSetChanged();
                showLoading(false, false);
            }

        });

    }

    @Override
    public void onPageSelected(int position) {

    }
}
