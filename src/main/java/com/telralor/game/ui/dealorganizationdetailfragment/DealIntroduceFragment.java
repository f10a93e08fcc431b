/*
 * Shows one exchange's icon, name, website and introduction, fetched from the get_exchange_info
 * endpoint for the bid given at construction. onCreateContentView binds the views first and then
 * calls loadData, whose reply writes into them, so that order must hold. A loading indicator is
 * switched on before the request and switched off once the reply arrives.
 */
package com.telralor.game.ui.dealorganizationdetailfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.account.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DealIntroduceFragment extends FragmentRoot {
    private View rootView;
    private RoundImageView coinIcon;
    private TextView coinName;
    private TextView coinUrl;
    private TextView coinContent;
    private String bid;

    public DealIntroduceFragment() {

    }

    public DealIntroduceFragment(String bid) {
        this.bid = bid;
        // Kept in the arguments too, which a re-created fragment gets back.
        setArguments(new Bundle());
        getArguments().putString("bid", bid);
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deal_introduce, container, false);
        if (getArguments() != null) {
            // Restores bid when the fragment was recreated through the no-arg constructor; it must
            // run before loadData, which sends bid.
            bid = getArguments().getString("bid");
        }
        initViews();

        loadData();

        return rootView;
    }

    private void initViews() {
        coinIcon = (RoundImageView) rootView.findViewById(R.id.iv_coinIcon);
        coinName = (TextView) rootView.findViewById(R.id.tv_coinName);
        coinUrl = (TextView) rootView.findViewById(R.id.tv_coinUrl);
        coinContent = (TextView) rootView.findViewById(R.id.tv_coinContent);
    }

    private void loadData() {
        showLoading(true, false);
        String requestUrl = String.format("%s/currencyMarket/exchange/get_exchange_info", ApiRequest.BASE_URL);
        ApiRequest apiRequest = new ApiRequest(requestUrl, 0);
        // The current user's token goes as sid alongside bid, so UserManager must already hold a
        // user when this runs.
        apiRequest.addParam("sid", UserManager.getInstance().getUser().getToken());
        apiRequest.addParam("bid", bid);
        apiRequest.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String error, JSONObject joResult, boolean success) {
                if (success) {

                    try {
                        // get throws JSONException when the reply has no info key, and the catch
                        // below absorbs it, leaving the views as they were.
                        JSONObject info = (JSONObject) joResult.get("info");
                        // An empty info object leaves every view untouched.
                        if (info != null && info.length() > 0) {
                            String id = JsonUtil.getString(info, "bid");
                            String name = JsonUtil.getString(info, "name");
                            String completeName = JsonUtil.getString(info, "complete_name");
                            String websiteAddress = JsonUtil.getString(info, "website_address");
                            String coinLogoUrl = JsonUtil.getString(info, "logo_url");
                            String intro = JsonUtil.getString(info, "intro");

                            ImageLoader.load(coinLogoUrl, coinIcon, true);
                            coinName.setText(name);
                            coinUrl.setText(websiteAddress);
                            coinContent.setText(intro);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Runs after success, after a failed reply and after a caught JSONException alike,
                // so the indicator goes off in each of those cases.
                showLoading(false, false);
            }
        });
    }

    @Override
    public void onPageSelected(int position) {

    }
}
