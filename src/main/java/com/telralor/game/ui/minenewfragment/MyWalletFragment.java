/*
 * Shows the user's wallet entries, each a logo, title and gold amount, fetched from
 * user_all_finance into walletItems and drawn by an inner BaseAdapter into a ListViewVScrollView.
 * walletItems is shared by the request callback, the adapter and the item click listener. Tapping
 * a row hands the matching WalletItem to a new WalletDetailFragment and navigates to it. The list
 * is requested once from onCreateContentView after bindViews has created the adapter, and the
 * callback refreshes the adapter whether or not the request succeeded.
 */
package com.telralor.game.ui.minenewfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.share.ImageLoader;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ListViewVScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * The single list behind the adapter: it is cleared at the start of each load and appended to
     * in the response callback.
     */
    private ArrayList<WalletItem> walletItems = new ArrayList<>();
    private WalletAdapter adapter;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_wallet, null);
        }

        initTitle();
        // bindViews must come before loadWalletList, because the response callback calls
        // adapter.notifyDataSetChanged and the adapter is only created in bindViews.
        bindViews(rootView);

        // 初始化数据
        loadWalletList();

        return rootView;
    }

    private void loadWalletList() {
        // The list is cleared before sending so a reload does not append duplicates; the list
        // shows no rows until the response arrives.
        walletItems.clear();

        String url = String.format("%s/mining/user_all_finance", ApiRequest.BASE_URL);
        ApiRequest api = new ApiRequest(url, 1);
        api.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object obj, String value, JSONObject json, boolean bOk) {
                if (bOk == true) {
                    try {
                        // JSONObject.get throws JSONException when "items" is absent, which is
                        // caught, leaving the list empty. If a later element fails to parse, the
                        // items added before it are kept.
                        JSONArray jsItems = (JSONArray) json.get("items");
                        if (jsItems != null && jsItems.length() > 0) {
                            for (int i = 0; i < jsItems.length(); i++) {
                                JSONObject item = jsItems.getJSONObject(i);
                                WalletItem walletItem = new WalletItem();
                                walletItem.logo = JsonUtil.getString(item, "logo");
                                walletItem.title = JsonUtil.getString(item, "title");
                                walletItem.gold = JsonUtil.getString(item, "gold");
                                walletItems.add(walletItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String msg = ApiRequest.getErrorMessage(json, value, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }

                // This runs on both the success and failure paths, so after a failed load the list
                // redraws with no rows, since it was cleared beforehand.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void bindViews(View rootView) {
        ListViewVScrollView listv_allmoney = (ListViewVScrollView) rootView.findViewById(R.id.listv_allmoney);
        adapter = new WalletAdapter();
        listv_allmoney.setAdapter(adapter);
        listv_allmoney.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (walletItems.size() > 0) {
                    // The row position indexes walletItems directly rather than going through the
                    // adapter's getItem, which returns null.
                    WalletItem item = walletItems.get(i);
                    WalletDetailFragment detailFragment = new WalletDetailFragment();
                    detailFragment.setWalletItem(item);
                    FragmentNavigator.navigateTo(MyWalletFragment.this, detailFragment, 0, false);
                }
            }
        });
    }

    private void initTitle() {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("我的钱包");
        title.showBackButton();
        title.setRightButtonVisible(false);
    }

    @Override
    public void onPageSelected(int error_code) {
        initTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Holds a row's three child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    public class ViewHolder {
        public ImageView headImage;
        public TextView titleView;
        public TextView priceView;
    }

    public class WalletItem {
        public String logo;
        public String title;
        public String gold;
    }

    class WalletAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return walletItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A null convertView means a new row must be inflated and its holder created;
            // otherwise the holder is recovered from the recycled row's tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_all_money_info, null);
                viewHolder = new ViewHolder();
                viewHolder.headImage = (ImageView) convertView.findViewById(R.id.img_pic_head);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_show_title);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (walletItems.size() > 0) {
                WalletItem item = walletItems.get(position);
                // A null or empty logo shows the placeholder drawable instead; this branch also
                // replaces any image a recycled row was still showing.
                if (item.logo != null && item.logo.length() > 0) {
                    ImageLoader.load(item.logo, viewHolder.headImage, false);
                } else {
                    viewHolder.headImage.setImageResource(R.drawable.pictures_no);
                }
                viewHolder.titleView.setText(item.title);
                viewHolder.priceView.setText(item.gold);
            }

            return convertView;
        }
    }
}
