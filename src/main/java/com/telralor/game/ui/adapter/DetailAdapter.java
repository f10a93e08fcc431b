/*
 * Binds one RecyclerView list on a coin's detail tab; the mode is fixed at construction and
 * decides which of three lists feeds the rows. Every mode inflates the same row layout with title,
 * text and info views, and getItemCount and onBindViewHolder switch on the mode to pick the list
 * and the fields shown. The lists are held by reference, so the fragment changes them and then
 * calls a notify method for the rows to follow. Only news rows get a click handler, which forwards
 * the adapter position to the news listener.
 */
package com.telralor.game.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.coinmarket.R;
import com.telralor.game.ui.marketdetailfragment.NewsTabFragment;
import com.telralor.game.ui.model.CommentItem;

import java.util.ArrayList;

/**
 * The list of a coin's sub-page (NewsTabFragment): the coin's introduction, its news or its
 * comments, by mode (TYPE_PRIMARY, TYPE_NEWS, TYPE_CHAT). It shows the fragment's own lists,
 * which the fragment fills and then notifies.
 */
public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.RowHolder> {

    /** A tap on a news row; position indexes the articles list. */
    public interface OnNewsClickListener {
        void onNewsClick(int position);
    }

    private Activity activity;
    private int mode;
    /**
     * These lists are the fragment's own, not copies. Only the one for the mode is read, so that
     * one must be non-null.
     */
    private ArrayList<CommentItem> comments;
    private ArrayList<NewsTabFragment.CoinInfo> coinInfos;
    private ArrayList<NewsTabFragment.Article> articles;
    /**
     * May stay null, in which case news taps are ignored.
     */
    private OnNewsClickListener newsClickListener;

    public DetailAdapter(NewsTabFragment fragment, View rootView, Activity activity, int mode,
                         ArrayList<CommentItem> comments, ArrayList<NewsTabFragment.CoinInfo> coinInfos,
                         ArrayList<NewsTabFragment.Article> articles, String bid) {
        this.activity = activity;
        this.mode = mode;
        this.comments = comments;
        this.coinInfos = coinInfos;
        this.articles = articles;
    }

    public void setNewsClickListener(OnNewsClickListener listener) {
        this.newsClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (mode == NewsTabFragment.TYPE_PRIMARY) {
            return coinInfos.size();
        } else if (mode == NewsTabFragment.TYPE_NEWS) {
            return articles.size();
        }
        // Any mode other than primary and news counts as comments.
        return comments.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_detail_row, parent, false);
        final RowHolder holder = new RowHolder(view);
        // The handler is set once per inflated view and asks the holder for its position at tap
        // time, so the position stays right after rows move. It is -1 (NO_POSITION) while the row
        // is being removed.
        if (mode == NewsTabFragment.TYPE_NEWS) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (newsClickListener != null) {
                        newsClickListener.onNewsClick(holder.getAdapterPosition());
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        if (mode == NewsTabFragment.TYPE_PRIMARY) {
            NewsTabFragment.CoinInfo info = coinInfos.get(position);
            // Symbol and full name on one line, separated by two spaces.
            holder.titleView.setText(info.name + "  " + info.completeName);
            holder.textView.setText(info.intro);
            holder.infoView.setText(info.officialWebsite);
        } else if (mode == NewsTabFragment.TYPE_NEWS) {
            NewsTabFragment.Article article = articles.get(position);
            holder.titleView.setText(article.title);
            // News rows have no body text, so the middle view is emptied.
            holder.textView.setText("");
            // Source, date and reading count are joined by two spaces, with the count after a
            // fixed label.
            holder.infoView.setText(article.source + "  " + article.hdate + "  阅读 " + article.reading);
        } else {
            // Section heads ("热门评论", ...) carry only a title; comments carry the writer's phone.
            CommentItem comment = comments.get(position);
            // The title must be non-null; an empty title falls back to the phone.
            holder.titleView.setText(comment.title.length() > 0 ? comment.title : comment.phone);
            holder.textView.setText(comment.comment);
            holder.infoView.setText(comment.createDate);
        }
    }

    /**
     * Keeps the three text views of item_detail_row so binding does no view lookups.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView textView;
        TextView infoView;

        RowHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.tv_row_title);
            textView = (TextView) v.findViewById(R.id.tv_row_text);
            infoView = (TextView) v.findViewById(R.id.tv_row_info);
        }
    }
}
