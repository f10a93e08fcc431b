/*
 * Shows a paged, timeline-style list of news flashes in a RecyclerView with pull-to-refresh and
 * load-more, alongside a MarketBannerLoader presenter for the same tab. Creation restores tabIndex
 * from the arguments, wires the refresh and list views, starts the presenter and requests the
 * first page. loadNews fills the shared items list, which NewsAdapter reads by position when it
 * binds rows. pageOffset holds the start of the last page asked for, and a failed load-more moves
 * it back. Each row's share button draws that item into an offscreen share layout, saves it as an
 * image and opens a SharePopupMine kept in shareDialog.
 */
package com.telralor.game.ui.infomationfragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.share.ShareHelper2;
import com.telralor.game.share.SharePopupMine;
import com.telralor.game.ui.component.PopupListeners;
import com.telralor.game.ui.component.CollapsibleTextView;
import com.telralor.game.ui.component.PopupHelper;
import com.telralor.game.ui.marketfragment.MarketBannerLoader;
import com.telralor.game.account.UserManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.d.d;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快讯Fragment
 */
public class NewsFlashFragment extends FragmentRoot {
    /**
     * getItemViewType returns this only for position 0, whose row hides the upper timeline line;
     * every later row gets VIEW_TYPE_NORMAL.
     */
    private static final int VIEW_TYPE_FIRST = 0;     //上面布局
    private static final int VIEW_TYPE_NORMAL = 1;

    /**
     * Shared between loadNews, which clears or appends to it, and NewsAdapter, which reads it by
     * position; after any change the adapter must be notified.
     */
    private ArrayList<NewsItem> items = new ArrayList<>();
    /**
     * Handed to each MarketBannerLoader; it is restored from the arguments in onCreateContentView,
     * so it survives re-creation through the no-argument constructor.
     */
    private int tabIndex;
    private View rootView;
    private NewsAdapter adapter;
    private MarketBannerLoader presenter;
    /**
     * Holds the popup opened by the latest share click; every shareImage callback closes it.
     */
    private SharePopupMine shareDialog;

    /**
     * Start index of the last page requested: 0 after a refresh, then 20, 40 and so on after each
     * load-more.
     */
    int pageOffset = 0;

    /**
     * The system uses this constructor when it re-creates the fragment; tabIndex then comes back
     * from the arguments.
     */
    public NewsFlashFragment() {

    }

    public NewsFlashFragment(int tabIndex) {
        this.tabIndex = tabIndex;
        // Kept in the arguments too, which a re-created fragment gets back.
        setArguments(new Bundle());
        getArguments().putInt("tabIndex", tabIndex);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_flash, container, false);
        // Arguments are null only when the no-argument constructor was used without setArguments,
        // and tabIndex then stays 0.
        if (getArguments() != null) {
            tabIndex = getArguments().getInt("tabIndex");
        }
        // initViews must run before loadNews because the response callback calls
        // adapter.notifyDataSetChanged; setupPresenter needs rootView, which is inflated above.
        initViews();
        setupPresenter();
        loadNews(0);

        return rootView;
    }

    /**
     * Each call builds and starts a new presenter, replacing the previous one; onPageSelected and
     * the first creation both come through here.
     */
    private void setupPresenter() {
        presenter = new MarketBannerLoader(this, rootView, tabIndex);
        presenter.start();
    }

    private void initViews() {

        // Declared final so the refresh listener below can reach it.
        final RefreshLayout refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.b(new d() {  //下拉刷新
            @Override
            public void a_(RefreshLayout refreshlayout) {
                refreshLayout.l(2000);
                // Reset before the reload so the next load-more asks for start 20 again; a failed
                // refresh leaves it at 0 because the rollback in loadNews only applies when start
                // is above 0.
                pageOffset = 0;
                loadNews(0);  //刷新数据
                presenter.start();
            }
        });

        refreshLayout.w(false);

        refreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {  //加载下一页
            @Override
            public void a(RefreshLayout refreshlayout) {
                // Moved before the request: from 0 it becomes 20, so items 20 to 39 are asked for,
                // and if that fails loadNews sets it back to 0 so the next pull asks for 20 again.
                pageOffset = pageOffset + 20;
                loadNews(pageOffset);
                refreshlayout.k(2000);
            }
        });

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewFlash);   //快讯RecyclerView
        // Vertical and not reversed, so rows appear top to bottom in the order the server returned
        // them.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));  //设置管理器

        adapter = new NewsAdapter();
        recyclerView.setAdapter(adapter);  //设置adapter


    }

    /**
     * Requests up to 20 items from start. Parsed items are appended to items in response order;
     * a load from 0 replaces them.
     * The adapter is refreshed and loading hidden whether or not the request succeeded.
     */
    private void loadNews(final int start) {   //请求快讯列表数据
        showLoading(true, false);
        String url = String.format("%s/currencyMarket/News/get_news_flash_list", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 0);
        request.addParam("start", "" + start);
        request.addParam("limit", "20");
        // The logged-in user's token goes with every page request as sid.
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        request.send(new ApiRequest.ApiCallback() {

            @Override
            public boolean isValid() {
                // This callback's validity follows the fragment's isAlive state.
                return NewsFlashFragment.this.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject response, boolean success) {
                if (success) {

                    try {
                        // get throws JSONException when the response has no "items" key; the catch
                        // below swallows it, and because the clear comes after this line, a
                        // refresh then keeps the old list.
                        JSONArray jsonArray = (JSONArray) response.get("items");
                        if (start == 0) {
                            items.clear();
                        }
                        if (jsonArray != null && jsonArray.length() > 0) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                NewsItem item = new NewsItem();

                                // If an element is not an object this throws and ends the loop,
                                // keeping the items already appended from this page.
                                JSONObject json = jsonArray.getJSONObject(i);

                                // bindHolder calls equals on date, title and content, so it
                                // depends on these three fields being non-null.
                                item.hDate = JsonUtil.getString(json, "hdate");
                                item.title = JsonUtil.getString(json, "title");             //标题
                                item.content = JsonUtil.getString(json, "content");         //内容
                                item.topTime = JsonUtil.getString(json, "top");
                                item.date = JsonUtil.getString(json, "date");               //时间

                                items.add(item);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (start > 0 && start == pageOffset) {
                    pageOffset -= 20; // the failed page is asked for again by the next load-more
                }
                // Runs for success and failure alike, so the list always reflects items after a
                // response.
                adapter.notifyDataSetChanged();
                showLoading(false, false);
            }

        });
    }


    /**
     * Re-selecting the page builds a fresh presenter with the current rootView and tabIndex.
     */
    @Override
    public void onPageSelected(int pageIndex) {
        setupPresenter();
    }

    /**
     * Shares the image file at path with fixed caption text through ShareHelper2.
     */
    private void shareImage(String path) {   //分享图片
        ShareHelper2.share(getActivity(), "星帆", "虚拟货币平台...", "", ShareHelper2.ShareImageSource.fromPath(path),
                new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        // Every outcome closes shareDialog, so it must already hold a popup when
                        // this method is called.
                        shareDialog.close();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        shareDialog.close();
                        ToastUtil.show(getActivity(), "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        shareDialog.close();
                        ToastUtil.show(getActivity(), "分享失败！");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        shareDialog.close();
                        ToastUtil.show(getActivity(), "分享取消！");
                    }
                });
    }

    /**
     * One news-flash entry; when date, title and content are all empty, the row shows only
     * topTime.
     */
    class NewsItem {
        private String hDate;
        private String title;    //标题
        private String content;  //内容
        private String date;        //时间
        private String topTime;     //上面的时间
    }

    /**
     * Holds the views of one item_trace row, which is the same layout for both view types.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        private TextView topLine;     //时间线上面的  "|"竖线

        private TextView dot;       //时间线上的点

        private TextView topTimeView;   //上面的时间

        private TextView timeView;  //时间

        private TextView titleView; //标题

        private TextView contentView; //内容

        private CollapsibleTextView showAllContent; //内容展开收起控件

        private final TextView shareButton;  //分享按钮

        public NewsViewHolder(View itemView) {
            super(itemView);

            topLine = (TextView) itemView.findViewById(R.id.tvTopLine);         //时间线上面的  "|"竖线
            dot = (TextView) itemView.findViewById(R.id.tvDot);   //时间线上的点
            topTimeView = (TextView) itemView.findViewById(R.id.tv_topTime);    //上面的时间
            timeView = (TextView) itemView.findViewById(R.id.tv_time);          //时间
            titleView = (TextView) itemView.findViewById(R.id.tv_title);        //标题
            contentView = (TextView) itemView.findViewById(R.id.tv_content);

            showAllContent = (CollapsibleTextView) itemView.findViewById(R.id.tv_showAllContent);   //内容的展开控件
            // Looked up inside the collapsible content view rather than in itemView, so the share
            // button comes from that control's own layout.
            shareButton = (TextView) showAllContent.findViewById(R.id.desc_share_tv);    //分享按钮


        }
    }

    class NewsAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns only NewsViewHolder.
            bindHolder((NewsViewHolder) holder, position);    //为     子项    赋值

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);     //获取      holder  子项
        }

        /**
         * viewType does not change the inflated layout; it only changes how bindHolder styles the
         * timeline.
         */
        public NewsViewHolder inflateHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_trace, parent, false);    //子项布局

            return new NewsViewHolder(view);
        }

        public void bindHolder(NewsViewHolder holder, int position) { //为     子项    赋值
            final NewsItem item = items.get(position);   //获取数据模型

            // Both branches set the same dot drawable; only the upper line differs. It is
            // INVISIBLE rather than GONE at position 0, so the first row keeps its space.
            if (getItemViewType(position) == VIEW_TYPE_FIRST) {         //第一项隐藏上面的竖线
                holder.topLine.setVisibility(View.INVISIBLE);
                holder.dot.setBackgroundResource(R.drawable.timelline_dot_normal);

            } else if (getItemViewType(position) == VIEW_TYPE_NORMAL) {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.dot.setBackgroundResource(R.drawable.timelline_dot_normal);
            }

            // All texts are set before the visibility is chosen, so a recycled holder never keeps
            // text from a previous item.
            holder.topTimeView.setText(item.topTime);
            holder.timeView.setText(item.date);
            holder.titleView.setText(item.title);
            holder.showAllContent.setContent(item.content, TextView.BufferType.NORMAL);



            // An item with only "top" filled, such as a date header, becomes a row that shows just
            // topTime and hides the time, title and content.
            if (item.date.equals("") && item.title.equals("") && item.content.equals("")) {  //没有时间、标题和内容时只显示上面的时间
                holder.timeView.setVisibility(View.GONE);
                holder.titleView.setVisibility(View.GONE);
                holder.showAllContent.setVisibility(View.GONE);
                holder.topTimeView.setVisibility(View.VISIBLE);

            } else {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.showAllContent.setVisibility(View.VISIBLE);
                holder.topTimeView.setVisibility(View.GONE);
            }


            // A new listener is set on every bind, capturing this row's item, so a recycled holder
            // always shares the item it currently shows.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {   //分享按钮
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Inflated without a parent and never attached to a window; it exists only to
                    // be laid out and captured.
                    View shareView = inflater.inflate(R.layout.share_new_pop_mine1, null, false);   //分享自定义布局

                    final LinearLayout layout = (LinearLayout) shareView.findViewById(R.id.ll_sharePic);    //用来 生成 分享图片
                    TextView confirmTitle = (TextView) shareView.findViewById(R.id.confirm_title);
                    TextView confirmDate = (TextView) shareView.findViewById(R.id.confirm_date);
                    TextView confirmTip = (TextView) shareView.findViewById(R.id.confirm_tip);

                    // Copied into finals so the posted Runnable and the popup can use them.
                    final String content = item.content;
                    final String title = item.title;
                    final String date = item.date;

                    confirmTitle.setText(title);
                    confirmDate.setText(date);
                    confirmTip.setText(content);

                    // The screen size in pixels becomes the layout size of the offscreen share
                    // view.
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  //获取屏幕信息
                    // Lays out the share layout at full screen size so it can be drawn before it is
                    // captured.
                    PopupHelper.layoutView(shareView, dm.widthPixels, dm.heightPixels);   //按屏幕尺寸处理分享布局

                    // Posted to a Handler on the click's thread, so the capture and popup run
                    // after this click handler returns.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Only the ll_sharePic part of the share view is saved; the resulting
                            // path is passed to the popup together with the item's texts.
                            String path = PopupHelper.saveViewToFile(layout, "星帆");   //截取  生成分享     图片

                            //分享
                            shareDialog = new SharePopupMine(getActivity(), date, title, content, path, new PopupListeners.PopupCallback() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            // The popup is anchored on the fragment's root view; shareDialog keeps
                            // a reference to it.
                            shareDialog.show(rootView);


                        }
                    };

                    Handler handler = new Handler();
                    handler.post(runnable);

                }
            });

        }


        @Override
        public int getItemViewType(int position) {   //第一项与其他项区分类型

            // For example, position 0 gives VIEW_TYPE_FIRST and positions 1, 2 and so on give
            // VIEW_TYPE_NORMAL.
            return position == 0 ? VIEW_TYPE_FIRST : VIEW_TYPE_NORMAL;

        }

        @Override
        public int getItemCount() {
            // Yields 0 rows before the first load and after a refresh that returned no items.
            return items == null ? 0 : items.size();
        }

    }


}
