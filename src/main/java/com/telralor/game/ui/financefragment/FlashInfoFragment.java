/*
 * Fetches the news flash list from the get_news_flash_list endpoint with an empty start parameter
 * and keeps the parsed entries in flashItems for a vertical RecyclerView. onCreateContentView sets
 * up the list and its adapter before sending the request, because the reply handler reaches the
 * adapter through recyclerView.getAdapter. FlashInfoAdapter takes its row count from flashItems.
 * The reply handler notifies the adapter once parsing ends, whether or not the request succeeded.
 */
package com.telralor.game.ui.financefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快报
 */
public class FlashInfoFragment extends FragmentRoot {
    public final static int TYPE_1 = 1;
    public final static int TYPE_2 = 2;
    public final static int TYPE_3 = 3;

    private RecyclerView recyclerView;
    private View rootView;
    private ArrayList<FlashInfo> flashItems = new ArrayList<>();

    /**
     * One parsed entry. The reply's hdate goes to date and its date goes to publishDate, so these
     * are two distinct fields.
     */
    class FlashInfo {
        private String date;
        private String title;
        private String content;
        private String topTag;
        private String publishDate;
    }

    @Nullable
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_flash_info, container, false);
        initViews();

        loadFlashList();

        return rootView;
    }

    private void loadFlashList() {
        String requestUrl = String.format("%s/currencyMarket/News/get_news_flash_list", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(requestUrl, 0);
        request.addParam("start", "");
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object tag, String error, JSONObject joResult, boolean success) {
                if (success) {
                    try {
                        // get throws JSONException when items is missing, and the catch leaves
                        // flashItems as it was.
                        JSONArray array = (JSONArray) joResult.get("items");
                        if (array != null && array.length() > 0) {
                            // Entries are appended and flashItems is not cleared in this method,
                            // so a second reply adds to the earlier entries.
                            for (int i = 0; i < array.length(); i++) {
                                FlashInfo flashInfo = new FlashInfo();
                                JSONObject obj = array.getJSONObject(i);
                                flashInfo.date = JsonUtil.getString(obj, "hdate");
                                flashInfo.title = JsonUtil.getString(obj, "title");
                                flashInfo.content = JsonUtil.getString(obj, "content");
                                flashInfo.topTag = JsonUtil.getString(obj, "top");
                                flashInfo.publishDate = JsonUtil.getString(obj, "date");
                                flashItems.add(flashInfo);
                            }
                        }

                    } catch (JSONException e) {
                        // If getJSONObject fails partway through, the entries added before it
                        // remain.
                        e.printStackTrace();
                    }
                }
                // Runs after every reply, so the row count is read again from flashItems even when
                // the request failed.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRvSticky);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads flashItems directly; the reply tells it when that list has grown.
        FlashInfoAdapter adapter = new FlashInfoAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * The row count follows flashItems; each row uses the list_item_flash_info layout, and its
     * holder keeps the tv_head view.
     */
    class FlashInfoAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FlashInfoViewHolder flashInfoViewHolder = (FlashInfoViewHolder) holder;
            bindFlashInfo(flashInfoViewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItemView(parent, viewType);
        }

        public FlashInfoViewHolder inflateItemView(ViewGroup parent, int viewType) {
            // parent is passed with attachToRoot false, so the RecyclerView adds the row itself
            // and the row's layout params come from parent.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_flash_info, parent, false);
            return new FlashInfoViewHolder(v);
        }

        public void bindFlashInfo(FlashInfoViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return flashItems.size();
        }
    }

    class FlashInfoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder from the row layout.
         */
        private final TextView headView;


        public FlashInfoViewHolder(View itemView) {
            super(itemView);
            headView = (TextView) itemView.findViewById(R.id.tv_head);
        }
    }
}
