/*
 * Lists tweets reported for one exchange id (bid), with pull-to-refresh and load-more paging. Each
 * row shows a title, an icon, and the tweet's content with its translation rendered from HTML. bid
 * is taken from the constructor or the saved arguments and sent with every request to the Twitter
 * list endpoint. setupViews must run before loadTwitters("") because the reply handler uses the
 * adapter, empty view and list it sets up. Replies append parsed TwitterItem rows to the shared
 * items list and keep the next page cursor in nextStart.
 */
package com.telralor.game.ui.infomationfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.share.ImageLoader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.d.d;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :交易所twitter报告
 */

public class EXChangeTwitterFragment extends FragmentRoot {

    /**
     * Fields start as empty strings and are overwritten one by one in onResult from the reply's
     * keys.
     */
    class TwitterItem {
        String id = "";
        String date = "";
        String title = "";
        String source = "";
        String reading = "";
        String content = "";
        String contentTranslate = "";
        String image="";
    }

    class TwitterAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((TwitterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        ///////////////////////list-item
        public TwitterViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_exchange_twitter, viewGroup, false);
            return new TwitterViewHolder(v);
        }

        public void bindItem(TwitterViewHolder holder, final int position) {
            // position indexes items directly, so it stays valid only while each change to items
            // is followed by notifyDataSetChanged.
            final TwitterItem item = items.get(position);
            holder.titleView.setText(item.title);
            String iconUrl = item.image;
            // Rows without an image URL get the bundled placeholder instead of keeping an icon
            // from a previous bind.
            if (iconUrl != null && iconUrl.length() > 0) {
                ImageLoader.load(iconUrl, holder.iconView, false);
            } else {
                holder.iconView.setImageResource(R.drawable.mine_head_no_pic);
            }
            // Both texts are parsed as HTML, so tags in the reply show as formatting rather than
            // as literal markup.
            holder.contentView.setText(Html.fromHtml(item.content));
            holder.contentTranslateView.setText(Html.fromHtml(item.contentTranslate));
        }
    }

    class TwitterViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView contentView;
        private final TextView contentTranslateView;
        private final ImageView iconView;

        /**
         * Looks up the four views once per inflated row so bindItem only sets their contents.
         */
        public TwitterViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            contentTranslateView = (TextView) itemView.findViewById(R.id.tv_contentTranslate);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
        }
    }

    private View rootView;
    private ArrayList<TwitterItem> items = new ArrayList<>();
    private TwitterAdapter adapter;

    private RecyclerView recyclerView;

    private LinearLayout emptyView;
    /**
     * Cursor read from last_start of the latest reply and passed as start by the load-more
     * listener.
     */
    private String nextStart;
    /**
     * Exchange id sent as bid with every request; stays null when the empty constructor is used
     * and no arguments are set.
     */
    private String  bid;

    /**
     * Empty constructor used when the system rebuilds the fragment; bid then comes back from the
     * arguments.
     */
    public EXChangeTwitterFragment() {
    }

    public EXChangeTwitterFragment(String bid) {
        this.bid = bid;
        // Kept in the arguments too, which a re-created fragment gets back.
        setArguments(new Bundle());
        getArguments().putString("bid", bid);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exchange_twitter, container, false);
        // Overwrites bid with the saved argument, so a rebuilt fragment keeps asking about the
        // same exchange.
        if (getArguments() != null) {
            bid = getArguments().getString("bid");
        }
        setupViews();
        loadTwitters("");
        return rootView;

    }
    private void setupViews(){

        emptyView= (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewTwitter);
        final RefreshLayout refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout); //下拉刷新
        refreshLayout.w(false);
        // Reload from the start: an empty start makes onResult replace the whole list.
        refreshLayout.b(new d() {

            @Override
            public void a_(RefreshLayout refreshlayout) {
                refreshLayout.l(2000);
                loadTwitters("");
            }
        });
        refreshLayout.w(false);
        //上拉加载更多
        refreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(RefreshLayout refreshlayout) {
                refreshlayout.k(2000);
                // Next page: nextStart comes from the previous reply, and an empty cursor turns
                // this into a full reload because onResult clears on an empty start.
                loadTwitters(nextStart);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TwitterAdapter();
        recyclerView.setFocusable(false);
        recyclerView.setAdapter(adapter);

    }

    /**
     * 加载交易所twitter报告
     */
    private void loadTwitters(final String start) {
        showLoading(true, false);

        String url = String.format("%s/currencyMarket/News/get_exchange_Twitter_list", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 0);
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
                        // Stored before parsing items, so a reply whose items key is missing or
                        // malformed still moves the cursor.
                        nextStart= JsonUtil.getString(jo,"last_start");
                        JSONArray array = (JSONArray) jo.get("items");
                        // An empty array adds nothing; on a first-page load the list is then empty
                        // and the warning view is shown below.
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                TwitterItem item = new TwitterItem();
                                JSONObject obj1 = array.getJSONObject(i);
                                item.date = JsonUtil.getString(obj1, "hdate");
                                item.title = JsonUtil.getString(obj1, "title");
                                item.source = JsonUtil.getString(obj1, "source");
                                item.reading = JsonUtil.getString(obj1, "reading");
                                item.content = JsonUtil.getString(obj1, "content");
                                item.contentTranslate = JsonUtil.getString(obj1, "content_translate");
                                item.image=JsonUtil.getString(obj1,"image");
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Decided from the list after every reply: for a first page that failed, items was
                // already cleared, so the warning view replaces the list.
                if (items.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Runs even after a failed reply, so the adapter's count matches a list that
                // onResult may have just cleared.
                adapter.notifyDataSetChanged();
                showLoading(false, false);
            }

        });
    }


    @Override
    public void onPageSelected(int position) {

    }
}
