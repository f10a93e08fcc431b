/*
 * Shows one page of a shared list of BannerItem rows, where page and pageSize pick the slice and
 * every local position is offset by page * pageSize before the list is indexed. getView reuses
 * rows through an ItemHolder kept as the view's tag. It then writes the bid, name and price,
 * formats the change and change amount to two decimals, and colours them by sign and by mode.
 */
package com.telralor.game.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.coinmarket.R;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.ui.marketfragment.MarketBannerLoader;

import java.util.Formatter;
import java.util.List;

/**
 * 成交数据适配器
 */

public class MarketItemAdapter extends BaseAdapter {
    /**
     * The full list; this adapter reads only the indices from page * pageSize to the end of that
     * page.
     */
    private List<MarketBannerLoader.BannerItem> items;
    private Context context;
    private int page;
    private int pageSize;
    //显示两个grid的递增递减模式，1表示红涨绿跌，其他值表示绿涨红跌
    private int mode;


    public MarketItemAdapter(Context context,List<MarketBannerLoader.BannerItem> items, int page, int pageSize, int mode) {
        this.context = context;
        this.items = items;
        this.page = page;
        this.pageSize = pageSize;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Items left from the start of this page, used only when the list ends inside this page.
        int realitySize = items.size() - page * pageSize;
        // A full page unless the list ends inside it. With 10 items and pageSize 4, page 1 gives
        // 10 > 8, so 4, and page 2 gives 10 > 12 false, so 10 - 8 = 2. With exactly 8 items, page
        // 1 gives 8 - 4 = 4.
        int totalSize = items.size()> (page + 1) * pageSize ? pageSize :realitySize;
        return totalSize;
    }

    public MarketBannerLoader.BannerItem getItemAt(int position) {
        int realPosition = page * pageSize + position;
        return items.get(realPosition);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the index in the full list, not the position within the page, so ids stay
        // distinct across pages.
        return page * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        if (convertView == null) {
            holder = new ItemHolder();
            // Inflated with no parent, so the layout_ attributes on the root of item_view are not
            // applied here.
            convertView = View.inflate(context, R.layout.item_view, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.item_price);
            holder.roseView = (TextView) convertView.findViewById(R.id.item_rose);
            holder.risePriceView = (TextView) convertView.findViewById(R.id.item_risePrice);
            holder.bidView = (TextView) convertView.findViewById(R.id.item_bid);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder, so the findViewById lookups run only
            // once per inflated row.
            holder = (ItemHolder) convertView.getTag();
        }

        int realPosition = page * pageSize + position;
        MarketBannerLoader.BannerItem item = items.get(realPosition);
        holder.bidView.setText(item.bid + "-");
        holder.nameView.setText(item.name);
        holder.priceView.setText(item.price);

        float rose = item.rose;
        float roseprice = item.roseprice;
        // 格式化为保留两位小数的字符串
        String percent = "%.2f";


        // Each value gets a new Formatter that uses the default locale. For example, rose 1.234
        // gives "1.23" and rose -0.5 gives "-0.50".
        String roseText = new Formatter().format(percent, rose).toString();
        String rosePriceText = new Formatter().format(percent, roseprice).toString();


        // Every branch sets the text and all three colours, so a recycled row never keeps the
        // previous row's colour. A rose of exactly 0 takes the down branch with no "+". Negative
        // values already carry "-" from the formatter. The sign of roseprice follows rose, not its
        // own value.
        if (mode == 1) {
            if (rose > 0) {
                holder.roseView.setText("+" + roseText + "%");
                holder.roseView.setTextColor(Color.RED);

                holder.risePriceView.setTextColor(Color.RED);
                holder.priceView.setTextColor(Color.RED);

                holder.risePriceView.setText("+" + rosePriceText);
            } else {
                holder.roseView.setText(roseText + "%");
                holder.roseView.setTextColor(0xFF008B00);

                holder.risePriceView.setTextColor(0xFF008B00);
                holder.priceView.setTextColor(0xFF008B00);

                holder.risePriceView.setText(rosePriceText);
            }
        } else {
            if (rose > 0) {
                holder.roseView.setText("+" + roseText + "%");
                holder.roseView.setTextColor(0xFF008B00);

                holder.risePriceView.setTextColor(0xFF008B00);
                holder.priceView.setTextColor(0xFF008B00);

                holder.risePriceView.setText("+" + rosePriceText);
            } else {
                holder.roseView.setText(roseText + "%");
                holder.roseView.setTextColor(Color.RED);

                holder.risePriceView.setTextColor(Color.RED);
                holder.priceView.setTextColor(Color.RED);

                holder.risePriceView.setText(rosePriceText);
            }
        }

        // The image load is issued on every bind, after the text and colours are set, so a
        // recycled row asks for the new item's image.
        ImageLoader.load(item.image, holder.imageView, true);
        return convertView;
    }

    /**
     * Caches the six child views of one row so that rebinding skips findViewById.
     */
    static class ItemHolder {
        private TextView nameView;
        private TextView priceView;
        private TextView roseView;
        private TextView risePriceView;
        private TextView bidView;
        private ImageView imageView;
    }
}
