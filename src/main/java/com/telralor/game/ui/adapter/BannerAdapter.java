/*
 * Feeds a RecyclerView a fixed run of 30 banner rows built from the list_item_banner_pager layout.
 * onCreateViewHolder and onBindViewHolder hand off to inflateHolder and bind. bind fills each
 * row's title and image and attaches a click handler that passes the row position to the listener
 * given at construction. Position 0 has its own text and image, and every other position shows the
 * same second text and image.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.coinmarket.R;

public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Receives the adapter position of each clicked row, as captured when that row was bound.
     */
    private BannerAdapter.OnItemClickListener listener;

    //静态接口
    public interface OnItemClickListener{
        void onItemClick(int i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates a BannerViewHolder, whatever
        // the viewType.
        bind((BannerViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent,viewType);
    }

    public BannerAdapter(Context context,BannerAdapter.OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public BannerViewHolder inflateHolder(ViewGroup parent,int viewType){
        // The parent is passed with attachToRoot false, so the row gets the parent's layout params
        // while RecyclerView itself does the attaching.
        return new BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_banner_pager, parent, false));
    }

    public void bind(BannerViewHolder holder, int position)
    {
        // Only position 0 differs, and the early return keeps it from also running the shared
        // branch below.
        if(position ==  0){
            holder.title.setText("二号机你打开四大皆空");
            holder.banner.setImageResource(R.drawable.coin_market_log2);
            //设置点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            return;
        }

        holder.title.setText("san号机你打开四大皆空");
        holder.banner.setImageResource(R.drawable.coin_market_log1);
        //设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count does not depend on any data, so bind sees positions 0 to 29.
        return 30;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView banner;


        public BannerViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            banner = (ImageView) view.findViewById(R.id.iv_banner);
        }
    }
}
