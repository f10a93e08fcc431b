/*
 * Fetches market banner entries from the server and lays them out as pages of a ViewPager, three
 * entries per page, with one dot indicator per page. start() sends the request and then looks up
 * the pager and the dot container. The reply callback parses items into the shared banners list
 * and calls showPages, which reads the viewPager and pointsLayout that findViews set. showPages
 * builds one GridView per page, installs the pager adapter, rebuilds the dots and keeps the
 * highlighted dot in step with the selected page. A Runnable that posts itself again can move the
 * pager forward every two seconds.
 */
package com.telralor.game.ui.marketfragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.adapter.MarketItemAdapter;
import com.telralor.game.ui.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBannerLoader {

    // the fragment where the banners are placed
    private FragmentRoot fragment;

    // root view
    private View rootView;

    /**
     * Passed unchanged to each MarketItemAdapter; nothing else here reads it.
     */
    private int type;
    private android.support.v4.view.ViewPager viewPager;
    /**
     * Set in showPages; it also bounds the loop over the dots in the page-change listener.
     */
    private int pageCount;
    // page indicator points
    private ImageView[] pointViews;
    /**
     * Holds one inflated GridView per page and is rebuilt on every showPages call.
     */
    private List<View> pages; // corresponding to each page, fixed number of items
    private LinearLayout pointsLayout;
    private Runnable scrollRunnable;
    /**
     * Read by the scroll Runnable; while it is true the pager stays put, but the Runnable keeps
     * rescheduling itself.
     */
    private boolean paused;

    /**
     * Divisor for pageCount and the per-page item count handed to each grid adapter.
     */
    private int columns = 3; // each page showing 3 items

    private int currentPage = 0; // holds the current viewing page


    public MarketBannerLoader(FragmentRoot fragment, View rootView, int type) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.type = type;

    }

    /**
     * The request is only sent here; showPages needs both viewPager and pointsLayout to be
     * non-null by the time the reply is handled.
     */
    public void start() {
        loadBanners(); // requests the banners
        findViews(); // finds the view pager and the points layout
    }

    // banner list item
    public class BannerItem {
        public String price;
        public String bid;
        public String name;
        public String marketImg;
        public String image; // image url
        public float rose;
        public float roseprice;
        private String title;
    }

    // holds the parsed banners
    private List<MarketBannerLoader.BannerItem> banners = new ArrayList<MarketBannerLoader.BannerItem>();

    private void loadBanners() {

        // Emptied before sending, so a repeated load starts from no banners instead of adding to
        // the earlier set.
        banners.clear();

        String urlStr;
        ApiRequest apiReq;
        String url = "%s/currencyMarket/market/market_banner";
        urlStr = String.format(url, ApiRequest.BASE_URL);
        apiReq = new ApiRequest(urlStr, 0);
        apiReq.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject resultObject,
                          boolean noError) {
                if (noError) {

                    try {
                        // A missing "items" key throws JSONException, which is caught below;
                        // banners parsed before a failure stay in the list.
                        JSONArray objList = (JSONArray) resultObject.get("items");

                        if (objList != null && objList.length() > 0) {
                            for (int i = 0; i != objList.length(); i++) {
                                JSONObject obj = objList.getJSONObject(i);

                                MarketBannerLoader.BannerItem banner = new BannerItem();


                                banner.price = JsonUtil.getString(obj, "price");
                                banner.bid = JsonUtil.getString(obj, "bid");
                                banner.name = JsonUtil.getString(obj, "name");
                                banner.marketImg = JsonUtil.getString(obj, "market_img");
                                banner.image = JsonUtil.getString(obj, "image");
                                // rose and roseprice are read as floats, while the other fields
                                // stay strings.
                                banner.rose = JsonUtil.getFloat(obj, "rose");
                                banner.roseprice = JsonUtil.getFloat(obj, "roseprice");

                                banners.add(banner);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Runs on success and on failure alike, so an error still rebuilds the pager, with
                // an empty or partial list.
                showPages();

            }
        });
    }

    // create pages and show them
    private void showPages() {

        // total page
        pageCount = (int) Math.ceil(banners.size()*1.0/columns);

        // create pages and adapt items
        this.pages = new ArrayList<>();


        // pageCount is ceil(size / columns). For example, 7 banners with 3 columns gives
        // ceil(2.33) = 3 pages, and the last page holds one item; no banners gives 0 pages, so
        // there are no grids and no dots.
        for(int i=0;i<pageCount;i++) {
            GridView gridView = (GridView) View.inflate(fragment.getActivity(),R.layout.item_gridview,null);
            // Every page adapter gets the same banners list together with its page index i and the
            // column count.
            gridView.setAdapter(new MarketItemAdapter(fragment.getActivity(), this.banners,i,columns, this.type ));
            this.pages.add(gridView); // pages define detail of items
        }

        // viewpager/indicator setup
        viewPager.setAdapter( new MyViewPagerAdapter(pages)); // load the corresponding gridivews
        // The dot array is resized to the new pageCount and the container emptied, so a reload
        // never leaves dots from an earlier result.
        this.pointViews = new ImageView[pageCount];
        pointsLayout.removeAllViews(); // clear pointer layout

        for(int i = 0; i<pageCount;i++) {
            pointViews[i] = new ImageView(fragment.getActivity());

            // highlight the current pointer
            if(i == 0) {
                // Dot 0 starts highlighted to match the pager's first page.
                pointViews[i].setImageResource(R.drawable.page_focuese);
            }
            else {
                pointViews[i].setImageResource(R.drawable.page_unfocused);
            }

            // Padding is given in pixels and spaces the dots apart.
            pointViews[i].setPadding(8, 8, 8, 8);

            // add the indicator
            pointsLayout.addView(pointViews[i]);
        }

        // add pageChangeListener
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Every dot is reset on each selection, so only the one at position stays
                // highlighted; selecting position 1 of 3 pages highlights dot 1 and clears dots 0
                // and 2.
                for(int i=0; i<pageCount;i++) {
                    if (i == position) {
                        pointViews[i].setImageResource(R.drawable.page_focuese);
                    } else {
                        pointViews[i].setImageResource(R.drawable.page_unfocused);
                    }
                }
            }
        });


    }

    /**
     * Both views come from rootView and must be set before showPages runs.
     */
    private void findViews() {
        viewPager = (android.support.v4.view.ViewPager) rootView.findViewById(R.id.viewpager);
        pointsLayout =  (LinearLayout) rootView.findViewById(R.id.points);
    }

    // scrolls to the next page every two seconds unless paused
    private void startAutoScroll() {
        // Each run moves the pager forward one page unless paused, then posts itself again with a
        // 2000 ms delay. On the last page ViewPager clamps setCurrentItem(current + 1), so the
        // pager stays there.
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    int currentItem = viewPager.getCurrentItem();

                    viewPager.setCurrentItem(currentItem + 1);
                }
                viewPager.postDelayed(this,2*1000);
            }
        };
        // The first run is scheduled 2000 ms ahead instead of running at once.
        viewPager.postDelayed(scrollRunnable, 2*1000);
    }

}
