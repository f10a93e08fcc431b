/*
 * Shows the comments tied to the relevance id from the host activity's intent, and lets the user
 * post a comment or answer a reply. onCreateContentView sets up the title bar, the send button,
 * the refresh layout and the RecyclerView, then calls loadComments. loadComments fetches up to
 * pageLimit items and rebuilds the shared comments list that CommentAdapter reads. Posting a
 * comment, sending a reply and the refresh callback each raise pageLimit by 20 and then reload, so
 * the requested count only grows. Reply rows are drawn by renderReplies or renderAllReplies, which
 * both read the fragment-wide expanded flag, and tapping a reply opens a CommentInputDialog whose
 * confirm calls replyComment.
 */
package com.telralor.game.ui.marketfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.ui.component.CommentInputDialog;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.model.CommentItem;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListFragment extends FragmentRoot {
    /**
     * Intent extra name for the relevance id; onCreateContentView reads it from the host
     * activity's intent rather than from fragment arguments, so the activity has to be started
     * with this extra.
     */
    public static String extraKey = "CommentListFragment_key";
    private View rootView;
    /**
     * Kept from onCreateContentView so that renderReplies and renderAllReplies can inflate reply
     * rows later, long after view creation has returned.
     */
    private LayoutInflater inflater;

    /**
     * Sent as relevance_id when loading and posting comments; Intent.getStringExtra gives null
     * here if the extra is absent.
     */
    private String relevanceId;
    private CommentAdapter adapter;
    /**
     * Backing data for CommentAdapter; loadComments refills it in place and it is never
     * reassigned, so the adapter always reads this same list object.
     */
    private ArrayList<CommentItem> comments = new ArrayList<>();
    /**
     * Holds the reply dialog opened last; its onConfirm reads the typed text back through this
     * field instead of from a local.
     */
    private CommentInputDialog inputDialog;
    /**
     * One flag for the whole fragment, not one per comment: while true, renderReplies hides no
     * reply in any row it draws. The more link sets it and the collapse link clears it.
     */
    private boolean expanded;

    // 根据此值获取评论，每次网络请求之前需要叠加此值
    private int pageLimit = 20;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_comment_list, container,false);
        // Read before loadComments runs below, because the request sends it as relevance_id.
        relevanceId = getActivity().getIntent().getStringExtra(extraKey);

        setupTitleBar();
        setupSendButton();

        // Must run before loadComments, because it creates the adapter that the load callback
        // notifies.
        setupRefreshAndList();
        loadComments(pageLimit);

        return rootView;
    }

    /**
     * The list is rebuilt from scratch each time. It is emptied and filled in the callback, and
     * the adapter is notified once at the end, so overlapping loads do not add up.
     */
    private void loadComments(int pageLimit) {
        // Paired with showLoading(false, false) at the end of onResult, which runs whether or not
        // the request succeeded and also after a caught JSONException.
        this.showLoading(true, false);

        String url = String.format("%s/currencyMarket/comment/get_comment", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(url, 1);
        request.addParam("relevance_id", relevanceId);
        // The whole list is fetched again rather than the next page: start stays empty and limit
        // carries the running total. For example, it is 20 on first load and 40 after one
        // increase.
        request.addParam("limit", String.valueOf(pageLimit));
        request.addParam("start", "");

        //回调接口
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return CommentListFragment.this.isAlive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject response_json, boolean bSuccess) {
                // The list is cleared before the success check, so a failed request also empties
                // it, and the notify at the end then shows no rows.
                comments.clear();
                if (bSuccess) {
                    try {
                        // If getJSONObject throws on a later item, the catch below ends the loop
                        // there, and the comments added before that item stay in the list.
                        JSONArray json_items = (JSONArray)response_json.get("items");
                        // A missing or empty items array leaves the list empty, because it was
                        // cleared above.
                        if (json_items != null && json_items.length() > 0) {
                            for (int i = 0; i < json_items.length(); i++) {
                                CommentItem c = new CommentItem();
                                JSONObject json_item = json_items.getJSONObject(i);
                                // Each value is read by JsonUtil.getString under the server's key,
                                // which differs from the field name in places, e.g. createdate is
                                // stored in createDate.
                                c.type = JsonUtil.getString(json_item, "type");
                                c.relevanceId = JsonUtil.getString(json_item, "relevance_id");
                                c.title = JsonUtil.getString(json_item, "title");
                                c.comment = JsonUtil.getString(json_item, "comment");
                                c.phone = JsonUtil.getString(json_item, "phone");
                                c.name = JsonUtil.getString(json_item, "name");
                                c.avatarUrl = JsonUtil.getString(json_item, "avatarUrl");
                                c.createDate = JsonUtil.getString(json_item, "createdate");
                                // optJSONArray gives null when replys is missing or not an array
                                // (JSON null). In that case c.replies stays null, and bindHolder
                                // treats that the same as an empty list.
                                JSONArray internal_json_items = json_item.optJSONArray("replys");
                                if (internal_json_items != null) {
                                    // An empty replys array gives an empty, non-null list;
                                    // bindHolder hides the reply area for it exactly as it does
                                    // for null.
                                    c.replies = new ArrayList<>();
                                    if (internal_json_items != null && internal_json_items.length() > 0) {
                                        for (int j = 0; j < internal_json_items.length(); j++) {
                                            JSONObject json_reply = (JSONObject)internal_json_items.get(j);
                                            CommentItem.ReplyItem r = new CommentItem.ReplyItem();
                                            r.content = JsonUtil.getString(json_reply, "content");
                                            r.receiveName = JsonUtil.getString(json_reply, "receive_name");

                                            // pjno, type and id are not displayed; they are kept
                                            // so that tapping this reply can send them back
                                            // through replyComment.
                                            r.pjno = JsonUtil.getString(json_reply, "pjno");
                                            r.type = JsonUtil.getString(json_reply, "type");
                                            r.avatarUrl = JsonUtil.getString(json_reply, "avatarUrl");
                                            r.id = JsonUtil.getString(json_reply, "id");
                                            c.replies.add(r);
                                        }
                                    }
                                }
                                comments.add(c);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                CommentListFragment.this.showLoading(false, false);
                // A single notify after the full rebuild redraws every row, so bindHolder runs
                // again and renderReplies rebuilds each visible row's reply views.
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void setupRefreshAndList() {
        RefreshLayout smartRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        smartRefreshLayout.B(false);
        smartRefreshLayout.w(false);
        // Each time this callback fires, pageLimit rises by 20 (20 to 40, then 60) and
        // loadComments fetches from the start again with the larger limit.
        smartRefreshLayout.b(new com.scwang.smartrefresh.layout.d.b() {
            @Override
            public void a(RefreshLayout refreshlayout) {
                pageLimit += 20;
                loadComments(pageLimit);
                refreshlayout.k(2000);
            }
        });


        RecyclerView commentListView = (RecyclerView) rootView.findViewById(R.id.rvComment);
        // Vertical list with a divider between comment rows; the adapter is stored in the field
        // here, before any load callback can use it.
        commentListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new CommentAdapter();
        commentListView.setAdapter(adapter);
        commentListView.addItemDecoration(new DividerItemDecoration(this.getActivity(),DividerItemDecoration.VERTICAL));
    }

    private void setupTitleBar() {
        // Configures the activity's title bar with a fixed title, a back button and no right
        // button.
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("全部评论");
        title.showBackButton();
        title.setRightButtonVisible(false);
    }

    private void setupSendButton() {
        final EditText inputText = (EditText) rootView.findViewById(R.id.et_inputCommentContent);
        Button sendButton = (Button) rootView.findViewById(R.id.send_msg_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input made only of spaces counts as empty and
                // shows the prompt toast instead of posting.
                String msg = inputText.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtil.show(CommentListFragment.this.getActivity(),"请输入内容");
                    return;
                }
                sendComment(msg);
            }
        });
    }

    /**
     * Posts content under the fragment's relevanceId. On success, the limit grows by 20 and the
     * list reloads so that the new comment can appear; on failure, nothing is shown.
     */
    private void sendComment(String content) {
        String url = String.format("%s/currencyMarket/comment/write_comment", ApiRequest.BASE_URL);
        final ApiRequest request2 = new ApiRequest(url, 1);
        request2.addParam("relevance_id", relevanceId);
        request2.addParam("content", content);
        //回调接口
        request2.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return CommentListFragment.this.isAlive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject response_json, boolean bSuccess) {
                if (bSuccess) {
                    pageLimit += 20;
                    loadComments(pageLimit);
                }
            }
        });
    }

    @Override
    public void onPageSelected(int requestCode) {}

    /**
     * Adapter over the fragment's comments list. Every row uses one layout, so viewType is ignored
     * and every holder is a CommentViewHolder.
     */
    class CommentAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns only holders made by createHolder.
            bindHolder((CommentViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public CommentViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment_list, parent, false);
            return new CommentViewHolder(view);
        }

        /**
         * Rows of type my, new or hot act as section headers: they show only the title layout and
         * hide the comment body, while any other type does the reverse. Avatar, phone, text and
         * date are set on every row either way, so a reused holder never keeps another row's
         * values.
         */
        public void bindHolder(CommentViewHolder holder, int position) {
            CommentItem comment = comments.get(position);
            String type = comment.type;
            if (type.equals("my") || type.equals("new") || type.equals("hot")) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.GONE);
                holder.titleView.setText(comment.title);
            } else {
                holder.titleLayout.setVisibility(View.GONE);
                holder.contentLayout.setVisibility(View.VISIBLE);
            }

            ImageLoader.load(comment.avatarUrl, holder.picView, true);
            holder.phoneView.setText(comment.phone);
            holder.contentView.setText(comment.comment);
            holder.dateView.setText(comment.createDate);

            // The row's own relevanceId, not the fragment's field, is what replies made under this
            // comment send as relevance_id.
            final String relevanceId = comment.relevanceId;

            // 评论
            final List<CommentItem.ReplyItem> replies = comment.replies;
            // Both branches set the visibility of replyLayout and moreView, because a recycled
            // holder may still carry another row's state.
            if (replies != null && replies.size() > 0) {
                holder.replyLayout.setVisibility(View.VISIBLE);
                renderReplies(holder.replyLayout, replies, holder.moreView, relevanceId);
            } else {
                holder.replyLayout.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return comments == null ? 0 : comments.size();
        }
    }

    /**
     * Caches the views of one list_item_comment_list row, so bindHolder does no findViewById
     * lookups.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView picView;
        private TextView phoneView;
        private TextView contentView;
        private TextView dateView;
        private TextView titleView;

        private TextView moreView;
        private final LinearLayout titleLayout;
        private final LinearLayout contentLayout;

        private final LinearLayout replyLayout;

        public CommentViewHolder(View itemView) {
            super(itemView);
            this.picView = (RoundImageView)itemView.findViewById(R.id.iv_commentPic);
            this.phoneView = (TextView)itemView.findViewById(R.id.tv_commentPhoneNum);
            this.contentView = (TextView)itemView.findViewById(R.id.tv_commentContent);
            this.dateView = (TextView)itemView.findViewById(R.id.tv_commentDate);
            this.titleView = (TextView)itemView.findViewById(R.id.tv_title);

            this.moreView = (TextView)itemView.findViewById(R.id.tv_more);

            this.titleLayout = (LinearLayout)itemView.findViewById(R.id.ll_commentTitle);
            this.contentLayout = (LinearLayout)itemView.findViewById(R.id.ll_commentContent);

            // Container that renderReplies and renderAllReplies fill with one inflated view per
            // reply.
            this.replyLayout = (LinearLayout)itemView.findViewById(R.id.ll_addReplay);
        }
    }

    /**
     * Draws a comment's replies into parentView. Unless expanded is set, only indices 0 to 4 stay
     * visible: with 8 replies, rows 5, 6 and 7 are added but hidden, and the more link appears.
     * Tapping any reply row opens a reply dialog.
     */
    private void renderReplies(final LinearLayout parentView, final List<CommentItem.ReplyItem> replies, final TextView moreView, final String relevanceId) {
        // The holder may be recycled from another row, so old reply views and its more link are
        // cleared before new ones are added.
        parentView.removeAllViews();
        moreView.setVisibility(View.GONE);

        for (int i = 0; i < replies.size(); i++) {
            final CommentItem.ReplyItem reply = replies.get(i);
            View replyItemView = inflater.inflate(R.layout.add_comment_view, null);
            RoundImageView head = (RoundImageView)replyItemView.findViewById(R.id.iv_head);
            TextView userNameView = (TextView) replyItemView.findViewById(R.id.tv_name);
            TextView replayContentView = (TextView) replyItemView.findViewById(R.id.tv_replayContent);

            ImageLoader.load(reply.avatarUrl, head, true);
            // The receive name is shown with a trailing colon before the content, e.g. a name of
            // abc is shown as abc:.
            userNameView.setText(reply.receiveName + ":");
            replayContentView.setText(reply.content);
            parentView.addView(replyItemView);

            // i > 4 keeps the first five replies visible. Every hidden row sets the same more-link
            // listener again.
            if (!expanded && i > 4) {
                replyItemView.setVisibility(View.GONE);

                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Because expanded is fragment-wide, rows drawn after this also show all
                        // their replies until the collapse link clears the flag.
                        expanded = true;
                        renderAllReplies(parentView, replies, moreView, relevanceId);
                    }
                });
            }


            replyItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These values are copied when the row is tapped, so confirm sends this
                    // reply's pjno, type, receive name and id to replyComment.
                    final String pjno = reply.pjno;
                    final String type = reply.type;
                    final String receiveName = reply.receiveName;
                    final String id = reply.id;


                    inputDialog = new CommentInputDialog(CommentListFragment.this.getActivity(), "", new CommentInputDialog.InputDialogListener() {
                        @Override
                        public void onConfirm() {
                            String msg = inputDialog.getInputText();
                            // Empty input only shows the prompt toast and returns, so no reply
                            // request is sent.
                            if (TextUtils.isEmpty(msg)) {
                                ToastUtil.show(CommentListFragment.this.getActivity(),"请输入内容");
                                return;
                            }
                            replyComment(pjno, type, receiveName, id, msg, relevanceId );
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    inputDialog.show(rootView);
                }
            });
        }
    }

    /**
     * Builds the rows the same way as renderReplies but hides none of them. The more link becomes
     * a collapse link: its tap clears expanded, redraws through renderReplies and restores the
     * more text.
     */
    private void renderAllReplies(final LinearLayout parentView, final List<CommentItem.ReplyItem> replies, final TextView moreView, final String relevanceId) {
        parentView.removeAllViews();

        for (int i = 0; i < replies.size(); i++) {
            final CommentItem.ReplyItem reply = replies.get(i);
            View replyItemView = inflater.inflate(R.layout.add_comment_view, null);
            RoundImageView head = (RoundImageView)replyItemView.findViewById(R.id.iv_head);
            TextView userNameView = (TextView) replyItemView.findViewById(R.id.tv_name);
            TextView replayContentView = (TextView) replyItemView.findViewById(R.id.tv_replayContent);

            ImageLoader.load(reply.avatarUrl, head, true);
            userNameView.setText(reply.receiveName + ":");
            replayContentView.setText(reply.content);
            parentView.addView(replyItemView);

            moreView.setText("收起");
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expanded = false;
                    renderReplies(parentView, replies, moreView, relevanceId);
                    moreView.setText("查看更多");
                }
            });

            replyItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String pjno = reply.pjno;
                    final String type = reply.type;
                    final String receiveName = reply.receiveName;
                    final String id = reply.id;


                    inputDialog = new CommentInputDialog(CommentListFragment.this.getActivity(), "", new CommentInputDialog.InputDialogListener() {
                        @Override
                        public void onConfirm() {
                            String msg = inputDialog.getInputText();
                            if (TextUtils.isEmpty(msg)) {
                                ToastUtil.show(CommentListFragment.this.getActivity(),"请输入内容");
                                return;
                            }
                            replyComment(pjno, type, receiveName, id, msg, relevanceId );
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    inputDialog.show(rootView);
                }
            });
        }
    }

    /**
     * Answers one reply. pjno, type, id and receive_name come from the tapped reply, and
     * relevanceId comes from its comment row. Success shows a toast, raises the limit by 20 and
     * reloads; failure shows the text from ApiRequest.getErrorMessage, built from msg with a
     * default.
     */
    private void replyComment(String pjno, String type, String receiveName, String replyId, String msg, String relevanceId) {
        String url = String.format("%s/currencyMarket/comment/reply_comment", ApiRequest.BASE_URL);
        final ApiRequest request2 = new ApiRequest(url, 1);
        request2.addParam("pjno", pjno);
        request2.addParam("type", type);
        request2.addParam("receive_name", receiveName);
        request2.addParam("relevance_id", relevanceId);
        request2.addParam("id", replyId);
        request2.addParam("content", msg);
        //回调接口
        request2.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return CommentListFragment.this.isAlive();
            }

            @Override
            public void onResult(Object obj, String msg, JSONObject response_json, boolean bSuccess) {
                if (bSuccess) {
                    ToastUtil.show(CommentListFragment.this.getActivity(), "您已回复！！！！");
                    pageLimit += 20;
                    loadComments(pageLimit);

                } else {
                    String error_msg = ApiRequest.getErrorMessage(null, msg, "回复失败");
                    ToastUtil.show(CommentListFragment.this.getActivity(), error_msg);
                }
            }
        });
    }
}
