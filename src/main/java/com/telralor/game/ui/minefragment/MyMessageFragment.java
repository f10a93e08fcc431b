/*
 * Shows the user's message list from the server, with pull-to-refresh and a swipe action that
 * deletes one message. onCreateContentView runs initViews before loadMessages, because
 * loadMessages notifies the adapter and toggles views that initViews creates. loadMessages empties
 * the shared messages list, requests the list, turns each JSON item into a MessageItem, and then
 * shows either the list or the empty prompt. MessageAdapter reads that same list by position. A
 * delete sends the message id and then reloads the whole list, whatever the result. Rows of
 * message type 2 show plain content and open a comment list on tap, and all other types show
 * collapsible content.
 */
package com.telralor.game.ui.minefragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.component.CollapsibleMessageTextView;
import com.telralor.game.ui.marketfragment.CommentListFragment;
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

/**
 * 消息中心
 */
public class MyMessageFragment extends FragmentRoot {
    private View rootView;
    private LayoutInflater inflater;
    /**
     * Single source of rows: loadMessages fills it, MessageAdapter reads it by position and
     * deleteMessage looks up the tapped message in it.
     */
    private ArrayList<MessageItem> messages = new ArrayList<>();
    private SwipeMenuRecyclerView messageList;
    private LinearLayout emptyView;
    private MessageAdapter adapter;


    /**
     * RecyclerView创建菜单
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // 各种文字和图标属性设置。
            SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()).
                    a("删除").
                    g(Color.WHITE).
                    h(24).
                    j(360).
                    a(R.drawable.circle_shape3).
                    k(Color.WHITE);
            // The delete button is the only item added, and it goes on the right-hand menu, so
            // each row offers exactly this one swipe action.
            swipeRightMenu.a(deleteItem);
        }
    };


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_my_message, container, false);
        // Order matters: initViews creates the adapter, list and empty view that loadMessages
        // touches at once, so calling loadMessages first would hit a null adapter.
        initToolbar();
        initViews();
        loadMessages();
        return rootView;
    }

    /**
     * Page selection needs no work here; the list loads on view creation, on pull-to-refresh and
     * after a delete.
     */
    @Override
    public void onPageSelected(int position) {


    }

    /**
     * Runs on view creation, on every pull-to-refresh and after every delete, and rebuilds the
     * list from scratch each time.
     */
    private void loadMessages() {
        // Clearing and notifying together keeps the adapter's item count equal to the list size
        // while the request is pending, so the view never binds positions that no longer exist.
        messages.clear();
        adapter.notifyDataSetChanged();
        showLoading(true, false);
        String url = String.format("%s/currencyMarket/user/get_msg_list", ApiRequest.BASE_URL);
        ApiRequest req = new ApiRequest(url, 1);
        req.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String response, JSONObject jsonRoot, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // A missing "items" key throws JSONException, which leaves the list empty;
                        // if a later element fails in getJSONObject, the items parsed before it
                        // stay in the list.
                        JSONArray itemsArr = (JSONArray) jsonRoot.get("items");
                        if (itemsArr != null && itemsArr.length() > 0) {
                            for (int i = 0; i < itemsArr.length(); i++) {

                                MessageItem item = new MessageItem();
                                JSONObject jsonItem = itemsArr.getJSONObject(i);
                                item.date = JsonUtil.getString(jsonItem, "date");
                                item.relevanceId = JsonUtil.getString(jsonItem, "relevance_id");
                                item.msgType = JsonUtil.getInt(jsonItem, "msg_type");
                                item.title = JsonUtil.getString(jsonItem, "msg_title");
                                item.subtitle = JsonUtil.getString(jsonItem, "msg_subtitle");
                                item.content = JsonUtil.getString(jsonItem, "msg_content");
                                item.hDate = JsonUtil.getString(jsonItem, "hdate");
                                // msgId is the value deleteMessage later sends as msg_id to remove
                                // this message on the server.
                                item.msgId = JsonUtil.getString(jsonItem, "msg_id");

                                messages.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not the request succeeded, so the loading indicator is hidden on
                // failure too.
                adapter.notifyDataSetChanged();
                showLoading(false, false);
                // Example: a failed request adds nothing, the size stays 0, so the list is hidden
                // and the empty prompt shown.
                if (messages.size() == 0) {
                    messageList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    messageList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean isValid() {
                // Ties the callback's validity to the fragment's isAlive() state.
                return isAlive();
            }
        });
    }


    /**
     * 初始化ui
     */
    private void initViews() {
        emptyView = rootView.findViewById(R.id.ll_warm_prompt);
        com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout =
                (com.scwang.smartrefresh.layout.api.RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.w(false);
        refreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                refreshlayout.k(2000);
                // A pull reloads the whole list through the same path as the first load.
                loadMessages();
            }
        });
        messageList = rootView.findViewById(R.id.listview);
        // Vertical layout, not reversed, so the first message from the server sits at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        // Created before any load, because loadMessages calls notifyDataSetChanged on it first
        // thing.
        adapter = new MessageAdapter();

        messageList.setSwipeMenuCreator(swipeMenuCreator);
        messageList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge) {
                // This position indexes messages directly, because the adapter maps position n to
                // messages.get(n).
                int adapterPosition = menuBridge.c();
                // RecyclerView的Item的position。

                int menuPosition = menuBridge.d();

                if (menuBridge.b() == 0) {
                    // The tapped row's position is passed through as the index of the message to
                    // delete.
                    deleteMessage(adapterPosition);
                }
            }
        });
        messageList.setAdapter(adapter);
    }

    /**
     * 删除消息
     *
     * @param adapterPosition 消息在列表中的位置
     */
    private void deleteMessage(int adapterPosition) {
        if (messages != null) {
            // adapterPosition must be a valid index into messages; the item is read before the
            // request so its msgId is fixed when the call is made.
            MessageItem message = messages.get(adapterPosition);
            String url = String.format("%s/currencyMarket/user/del_user_msg", ApiRequest.BASE_URL);
            ApiRequest req = new ApiRequest(url, 1);
            // The server identifies the message only by its msg_id.
            req.addParam("msg_id", message.msgId);
            req.send(new ApiRequest.ApiCallback() {
                @Override
                public void onResult(Object tag, String response, JSONObject jsonRoot, boolean bSuccess) {
                    if (bSuccess) {
                        ToastUtil.show(getActivity(), "删除成功");
                    } else {
                        // The failure text is passed as the default when the response yields no
                        // message of its own.
                        String msg = ApiRequest.getErrorMessage(null, response, "删除失败");
                        ToastUtil.show(getContext(), msg);
                    }
                    // Nothing is removed locally; the full reload makes the list match the server
                    // after either outcome.
                    loadMessages();
                }

                @Override
                public boolean isValid() {
                    return isAlive();
                }
            });
        }
    }

    /**
     * 初始化toolbar样式
     */
    private void initToolbar() {
        // Sets the title bar text, shows its back button and hides its right button.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("消息中心");
        titleBar.showBackButton();
        titleBar.setRightButtonVisible(false);
    }

    /**
     * Plain holder filled field by field in loadMessages; as an inner class, its private fields
     * are readable from the fragment and the adapter.
     */
    class MessageItem {
        private String date; // 日期
        private String relevanceId; // 关联id
        private int msgType;
        private String title;
        private String subtitle;
        private String content;
        private String hDate;
        private String reserved;
        private String msgId;
        private String extra;

    }

    /**
     * Has a single view type and no copy of the data: it reads the fragment's messages list each
     * time.
     */
    class MessageAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns a MessageViewHolder.
            bindItem((MessageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mine_message, parent, false);
            return new MessageViewHolder(view);
        }

        public void bindItem(MessageViewHolder holder, int position) {
            // Held final so the click listener below can capture this row's relevanceId.
            final MessageItem item = messages.get(position);
            // Type 2 shows the full text in the plain view and makes the row clickable; every
            // other type uses the collapsible view.
            if (item.msgType == 2) {
                holder.titleView.setTextColor(Color.BLACK);
                holder.titleView.setTextSize(15);
                holder.contentView.setVisibility(View.VISIBLE);
                holder.contentView.setText(item.content);
                holder.collapsibleContent.setVisibility(View.GONE);
                // 跳转详细
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens CommentListFragment inside CommonFragmentActivity and passes the
                        // message's relevanceId under the fragment's extra key.
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), CommentListFragment.class.getName());
                        intent.putExtra(CommentListFragment.extraKey, item.relevanceId);
                        startActivity(intent);

                    }
                });

            } else {
                // 复用的item不保留其他消息的跳转
                holder.itemView.setOnClickListener(null);
                // Holders are reused, so both branches reset colour, size and visibility; a type 2
                // row uses size 15 and others 14.
                holder.titleView.setTextColor(Color.BLACK);
                holder.titleView.setTextSize(14);
                holder.contentView.setVisibility(View.GONE);
                holder.collapsibleContent.setVisibility(View.VISIBLE);
                // Other types show their content through the collapsible view, and the plain view
                // stays hidden.
                holder.collapsibleContent.setContent(item.content, TextView.BufferType.NORMAL);
            }

            // The row shows hDate; the date field is stored but not shown here.
            holder.timeView.setText(item.hDate);
            holder.titleView.setText(item.title);

        }

        @Override
        public int getItemCount() {
            // An empty list gives 0 rows, which matches the empty prompt shown by loadMessages.
            return messages == null ? 0 : messages.size();
        }
    }

    /**
     * Looks up the four row views once, when the holder is built, so binding only sets their text
     * and visibility.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private TextView titleView;
        private TextView contentView;
        private CollapsibleMessageTextView collapsibleContent;

        public MessageViewHolder(View itemView) {
            super(itemView);
            collapsibleContent = itemView.findViewById(R.id.tv_showAllContent);
            timeView = itemView.findViewById(R.id.tv_messageTime);
            titleView = itemView.findViewById(R.id.tv_messageTitle);
            contentView = itemView.findViewById(R.id.tv_messageContent);
        }
    }

}
