/*
 * Lists the user's saved articles in a swipe-menu RecyclerView, and shows an empty-state layout
 * instead when nothing is saved. onCreateContentView finds the empty layout and builds the
 * recycler and adapter before loadCollects runs, because loading notifies the adapter and toggles
 * both views. The loader, the adapter and the delete path all share the collects list.
 * loadCollects clears and refills it from the server, and deleteCollect sends the removal for one
 * entry and then reloads everything. Tapping a row opens the article detail screen with that row's
 * article id.
 */
package com.telralor.game.ui.minefragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.ui.marketfragment.MarketNewsDetailFragment;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;

    /**
     * Shown in place of the list when a load yields no entries.
     */
    private LinearLayout emptyLayout;
    /**
     * Holds one saved article; every field is kept as the raw string from the reply.
     */
    class CollectItem {
        private String date;
        private String title;
        private String source;
        private String top;
        private String reading;
        private String articleId;
        private String bannerJson;
        private String image;
    }

    /**
     * Backing list for the adapter; it is created here and afterwards only cleared and refilled,
     * never replaced.
     */
    private ArrayList<CollectItem> collects = new ArrayList<CollectItem>();
    private SwipeMenuRecyclerView recyclerView;
    private CollectAdapter adapter;
    /**
     * Adds a single delete entry to the right-hand swipe menu of every row.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
            // The menu item is labelled "删除" (delete).
            deleteItem.a("删除")
                    .g(-1)
                    .h(24)
                    .j(360)
                    .a(R.drawable.circle_shape3)
                    .k(-1);
            rightMenu.a(deleteItem);
        }
    };


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ){
        rootView = inflater.inflate(R.layout.fragment_my_collect, container, false);
        setupToolbar();

        // Order matters here: the empty layout and the adapter must exist before loadCollects,
        // which notifies the adapter at once and toggles both views in its callback.
        findEmptyView();

        setupRecycler();
        loadCollects();

        return rootView;
    }

    @Override
    public void onPageSelected(int id) {

    }

    private void loadCollects() {
        // Clearing and notifying before the request removes stale rows at once while the reload is
        // in flight.
        collects.clear();
        adapter.notifyDataSetChanged();

        showLoading(true, false);

        String urlStr;
        ApiRequest apiReq;
        String url = "%s/currencyMarket/News/get_article_enshrine_list";
        urlStr = String.format(url, ApiRequest.BASE_URL);

        apiReq = new ApiRequest(urlStr, 1);

        apiReq.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject resultObject,
                          boolean noError) {
                // An error reply adds nothing, so the list stays empty and the empty layout is
                // shown.
                if (noError) {
                    try {
                        // A missing "items" key throws JSONException, which is caught below;
                        // entries parsed before the failure are kept.
                        JSONArray objList = (JSONArray) resultObject.get("items");

                        if (objList != null && objList.length() > 0) {
                            for (int i = 0; i != objList.length(); i++) {
                                CollectItem item = new CollectItem();
                                JSONObject obj = objList.getJSONObject(i);

                                item.date = JsonUtil.getString(obj, "hdate");
                                item.title = JsonUtil.getString(obj, "title");
                                item.source = JsonUtil.getString(obj, "source");
                                item.top = JsonUtil.getString(obj, "top");
                                item.reading = JsonUtil.getString(obj, "reading");
                                item.articleId = JsonUtil.getString(obj, "article_id");
                                item.bannerJson = JsonUtil.getString(obj, "bannerJson");
                                item.image = JsonUtil.getString(obj, "image");
                                collects.add(item);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                adapter.notifyDataSetChanged();

                showLoading(false, false);

                // Visibility follows the final size; zero entries, including after an error, swap
                // in the empty layout.
                if (collects.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }


            }
        });
    }

    private void setupRecycler() {

        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.rvCollect);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)); // 布局管理器。

        adapter = new CollectAdapter();

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);

        // 当菜单被点击的时候呼叫。
        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                int position = menuBridge.c();

                menuBridge.d();

                int menuIndex = menuBridge.b();

                // the first menu item deletes the entry at the given position
                if (menuIndex == 0) {
                    deleteCollect(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

    /**
     * Asks the server to remove one saved article, then reloads the whole list on either outcome.
     * The screen therefore shows the server's state instead of dropping the row locally.
     */
    private void deleteCollect(int position) {


        if (collects != null) {
            // position must be a valid index into collects; a value out of range throws before any
            // request is sent.
            final CollectItem obj = collects.get(position);

            String urlStr;
            ApiRequest apiReq;
            String url = "%s/currencyMarket/News/del_article_enshrine";
            urlStr = String.format(url, ApiRequest.BASE_URL);

            apiReq = new ApiRequest(urlStr, 1);

            // The server identifies the entry only by its article id.
            apiReq.addParam("article_id", obj.articleId);

            apiReq.send(new ApiRequest.ApiCallback() {
                @Override
                public boolean isValid() {
                    return isAlive();
                }

                @Override
                public void onResult(Object tag, String msg, JSONObject resultObject, boolean noError) {
                    if (noError) {
                        ToastUtil.show(getActivity(), "删除成功");
                    } else {

                        // Passes null for the result object, along with msg and "删除失败" (delete
                        // failed) as the default text.
                        String errorMsg = ApiRequest.getErrorMessage(null, msg, "删除失败");
                        ToastUtil.show(getContext(), errorMsg);
                    }

                    // Runs on success and on failure, replacing collects with a fresh copy from
                    // the server.
                    loadCollects();
                }
            });

        }
    }

    private void setupToolbar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("我的收藏");
        titleBar.show();
        titleBar.setRightButtonVisible(false);
    }

    @Override
    public void onClick(View v) {

    }

    class CollectViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView sourceView;
        private TextView readingView;
        public CollectViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_collectPic);
            titleView = (TextView) itemView.findViewById(R.id.tv_collectTitle);
            sourceView = (TextView) itemView.findViewById(R.id.tv_collectSource);
            readingView = (TextView) itemView.findViewById(R.id.tv_collectReading);
        }
    }

    /**
     * A raw adapter type, so onBindViewHolder has to cast; the cast holds because createHolder
     * only ever returns a CollectViewHolder.
     */
    class CollectAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CollectViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public CollectViewHolder createHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_my_collect, parent, false);
            return new CollectViewHolder(view);
        }

        public void bindHolder(CollectViewHolder holder, int position) {

            final CollectItem item = collects.get(position);
            holder.titleView.setText(item.title);
            // Source and date are joined with no separator.
            holder.sourceView.setText(item.source + item.date);
            holder.readingView.setText(item.reading);

            ImageLoader.load(item.image, holder.imageView, false);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail fragment in a general host activity, passing the article id
                    // and a fixed collect status of 500 under the detail fragment's keys.
                    Intent intent = CommonFragmentActivity.createIntent(getActivity(), MarketNewsDetailFragment.class.getName());
                    intent.putExtra(MarketNewsDetailFragment.ARTICLE_ID_KEY, item.articleId);
                    intent.putExtra(MarketNewsDetailFragment.COLLECT_STATUS_KEY, 500);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return collects == null ? 0 : collects.size();
        }
    }

    private void findEmptyView() {
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_warm_prompt);
    }
}
