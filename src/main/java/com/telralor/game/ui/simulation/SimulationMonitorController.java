/*
 * Fetches the simulated account balance and the user's price-monitor list from the server and
 * shows them in views owned by a host fragment. The owner calls loadSimulationInfo and
 * loadMonitorList; each sends an ApiRequest carrying the current user's token as sid, with an
 * isValid check on fragment.isAlive(). The list reply fills monitorList, which the adapter, the
 * swipe-menu handlers and the row click handler all read by position. The RecyclerView gets its
 * layout manager, swipe menu and adapter on the first successful list load, not in the
 * constructor. Swiping a row offers pause and resume, each posting that row's monitor_id, and
 * tapping a row opens UpDateMonitorFragment for it.
 */
package com.telralor.game.ui.simulation;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.account.UserManager;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//模拟账户信息与价格监控列表
public class SimulationMonitorController {
    /**
     * Keeps the fragment and views passed in by the owner. Every network callback here checks
     * fragment.isAlive() and writes only through rootView or recyclerView.
     */
    private final FragmentRoot fragment;
    private final View rootView;
    /**
     * Set up lazily by initRecyclerView, so until a monitor list has loaded it has no adapter or
     * layout manager from this class.
     */
    private SwipeMenuRecyclerView recyclerView;
    /**
     * Shared by position: adapter rows, swipe-menu clicks and row clicks all index into it, so its
     * order must match what the adapter last bound.
     */
    private ArrayList<MonitorItem> monitorList = new ArrayList<MonitorItem>();

    /**
     * Only stores references; nothing is requested or configured until the owner calls one of the
     * load methods.
     */
    public SimulationMonitorController(FragmentRoot fragment, View rootView, SwipeMenuRecyclerView recyclerView) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    /**
     * Requests the balance for the current user's token and writes it into tv_simulationAccount.
     */
    public void loadSimulationInfo() {
        String command = String.format("%s/currencyMarket/simulate/simulate_info", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(command, 1);
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean stateOK) {
                // Only the balance reaches the screen on success; activate_state is read from the
                // same reply but not shown.
                if (stateOK) {
                    String balance = JsonUtil.getString(jsonData, "balance");//模拟账户余额
                    String activateState = JsonUtil.getString(jsonData, "activate_state");//账户激活状态
                    TextView simulationAccount = (TextView) rootView.findViewById(R.id.tv_simulationAccount);
                    simulationAccount.setText(balance);
                } else {
                    // Uses the server's error text when it can find one, falling back to "未知错误",
                    // and shows it as a toast.
                    String errInfo = ApiRequest.getErrorMessage(jsonData, msg, "未知错误");
                    ToastUtil.show(fragment.getActivity(), errInfo);
                }
            }
        });
    }

    /**
     * Rebuilds the monitor list from the server on each call. Entries are replaced, never merged
     * with earlier ones; the old entries stay until a reply replaces them, as the rows still show
     * them.
     */
    public void loadMonitorList() {
        String command = String.format("%s/currencyMarket/monitor/get_monitor_list", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(command, 1);
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean stateOK) {
                if (stateOK) {
                    // Cleared only after a successful reply, so a failed request leaves the
                    // previous rows in place and shows no message.
                    monitorList.clear();
                    try {
                        // A missing "items" key throws JSONException, which is caught below,
                        // leaving the list empty; an item that fails mid-loop keeps the ones added
                        // before it.
                        JSONArray monitorItems = (JSONArray) jsonData.get("items");
                        if (monitorItems != null && monitorItems.length() > 0) {
                            for (int i = 0; i < monitorItems.length(); i++) {
                                JSONObject item = monitorItems.getJSONObject(i);
                                MonitorItem model = new MonitorItem();
                                model.bid = JsonUtil.getString(item, "bid");
                                model.monitorId = JsonUtil.getString(item, "monitor_id");//监控id
                                model.uuid = JsonUtil.getString(item, "uuid");
                                model.type = JsonUtil.getString(item, "type");//监控类型（1:大于，其他：小于）
                                model.price = JsonUtil.getString(item, "price");//监控价格
                                model.beginDate = JsonUtil.getString(item, "begindate");//监控开始时间
                                model.endDate = JsonUtil.getString(item, "enddate");//监控结束时间
                                model.state = JsonUtil.getInt(item, "state");//监控状态1（监控中）-1（监控到期）0（监控完成）2（已暂停监控）
                                monitorList.add(model);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Must run before notifyDataSetChanged, because on the first load adapter is
                    // still null and this call creates it.
                    initRecyclerView();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    //侧滑菜单
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Runs for every row whatever its state, so each row gets both items; the pause item is
        // added first and the resume item second.
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // 右滑菜单
            swipeRightMenu.a(new SwipeMenuItem(fragment.getActivity())
                    .a("暂停监控")
                    .h(16)
                    .g(Color.WHITE)
                    .j(200)
                    .a(R.drawable.circle_shape3)
                    .k(-1)
            );
            swipeRightMenu.a(new SwipeMenuItem(fragment.getActivity())
                    .a("恢复监控")
                    .g(Color.WHITE)
                    .h(16)
                    .j(200)
                    .a(R.drawable.circle_shape2)
                    .k(-1)
            );
        }
    };


    /**
     * Package-private and null until the first successful list load; initRecyclerView uses null
     * here as its "not yet set up" test.
     */
    MonitorAdapter adapter = null;

    /**
     * Everything inside the null check runs once per controller; later list loads only refresh the
     * existing adapter.
     */
    private void initRecyclerView() {
        if (adapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setSwipeMenuCreator(swipeMenuCreator);
            // One listener serves every row; it reads the row position from the bridge when the
            // click happens, not when the row was bound.
            recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() { // 菜单点击监听。
                @Override
                public void onItemClick(SwipeMenuBridge bridge) {
                    int adapterPosition = bridge.c();
                    bridge.d();
                    // A result of 0 goes to pauseMonitor and any other value to recoverMonitor,
                    // matching the order the two items were added in swipeMenuCreator.
                    if (bridge.b() == 0) {
                        // 暂停监控
                        pauseMonitor(adapterPosition);
                    } else {
                        recoverMonitor(adapterPosition);
                    }
                }
            });

            adapter = new MonitorAdapter();
            recyclerView.setAdapter(adapter);
            //DividerItemDecoration: 定义两个item之间的分隔空间
            if (recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0)) != 0) {
                recyclerView.addItemDecoration(new DividerItemDecoration(fragment.getActivity(), DividerItemDecoration.VERTICAL));
            }
        }
    }


    //恢复监控
    private void recoverMonitor(int adapterPosition) {
        // Posts the row's monitor_id to the resume endpoint; on success nothing local changes, so
        // the row keeps its old state label until loadMonitorList runs again.
        MonitorItem model = monitorList.get(adapterPosition);

        String command = String.format("%s/currencyMarket/monitor/recover_monitor", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(command, 1);
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        request.addParam("monitor_id", model.monitorId);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean stateOK) {
                // Only a failure is reported, as a toast with the server's message or "未知错误".
                if (!stateOK) {
                    String errInfo = ApiRequest.getErrorMessage(jsonData, msg, "未知错误");
                    ToastUtil.show(fragment.getActivity(), errInfo);
                }
            }
        });
    }

    //暂停監控
    private void pauseMonitor(int adapterPosition) {
        // Same flow as recoverMonitor but against the pause endpoint; success leaves monitorList
        // and the row untouched.
        MonitorItem model = monitorList.get(adapterPosition);

        String command = String.format("%s/currencyMarket/monitor/pause_monitor", ApiRequest.BASE_URL);
        ApiRequest request = new ApiRequest(command, 1);
        request.addParam("sid", UserManager.getInstance().getUser().getToken());
        request.addParam("monitor_id", model.monitorId);
        request.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragment.isAlive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean stateOK) {
                if (!stateOK) {
                    String errInfo = ApiRequest.getErrorMessage(jsonData, msg, "未知错误");
                    ToastUtil.show(fragment.getActivity(), errInfo);
                }
            }
        });
    }

    /**
     * Plain holder filled only by loadMonitorList; every field is kept as the server's string
     * except state, read as an int.
     */
    class MonitorItem {
        private String monitorId;//监控id
        private String uuid;
        private int state;//监控状态1（监控中）2（已暂停监控）0（监控完成）-1（监控到期）
        private String bid;
        private String type;//类型（1:大于，其他：小于）
        private String price;//监控价格
        private String beginDate;//开始时间
        private String endDate;//结束时间
    }


    //Adapter
    class MonitorAdapter extends RecyclerView.Adapter {

        /**
         * Casting is safe here only because onCreateViewHolder always returns a MonitorViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMonitorViewHolder((MonitorViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMonitorViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // monitorList is created with the controller and never set to null in this class, so
            // the count is simply its size.
            return monitorList == null ? 0 : monitorList.size();
        }

        public MonitorViewHolder createMonitorViewHolder(ViewGroup parent, int viewType) {
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_monitor, parent, false);
            return new MonitorViewHolder(viewItem);
        }

        public void bindMonitorViewHolder(MonitorViewHolder holder, int position) {
            final MonitorItem item = monitorList.get(position);

            holder.nameView.setText(item.bid);

            // Any type other than "1" shows "<"; for example type "1" with price "9000" gives
            // "当前参考价格 > 9000", while type "2" gives "当前参考价格 < 9000".
            if (item.type.equals("1")) {//1:大于
                holder.priceView.setText("当前参考价格 > " + item.price);
            } else {
                holder.priceView.setText("当前参考价格 < " + item.price);
            }

            // Both dates must match "yyyy-MM-dd HH:mm:ss". If either fails to parse, the exception
            // is swallowed and timeView is emptied, so a recycled row drops the days it showed.
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date endDate = simpleFormat.parse(item.endDate);
                Date beginDate = simpleFormat.parse(item.beginDate);
                // Whole days by integer division, truncated: begin and end 36 hours apart give
                // 129600000 / 86400000 = 1, shown as " (1天)".
                long days = (endDate.getTime() - beginDate.getTime()) / (24 * 60 * 60 * 1000);
                holder.timeView.setText(" (" + days + "天)");

            } catch (Exception e) {
                holder.timeView.setText("");
            }

            //1（监控中）-1（监控到期）0（监控完成）2（已暂停监控）
            int state = item.state;
            // A state outside 1, 2, 0 and -1 sets nothing, so a reused row keeps the label and
            // color of whatever it showed before.
            if (state == 1) {
                holder.stateView.setText("监控中");
                holder.stateView.setTextColor(0xFFFF475F);
            } else if (state == 2) {
                holder.stateView.setText("已暂停监控");
                holder.stateView.setTextColor(0xFFFF475F);
            } else if (state == 0) {
                holder.stateView.setText("监控完成");
                holder.stateView.setTextColor(0xFF4284FE);
            } else if (state == -1) {
                holder.stateView.setText("监控到期");
                holder.stateView.setTextColor(0xFFFF0000);
            }


            // Set on every bind so a reused row view opens the monitor of its current item; item
            // is final so the listener captures this row's entry.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The monitor id travels as an intent extra under
                    // UpDateMonitorFragment.EXTRA_MONITOR_ID_KEY.
                    Intent intent = CommonFragmentActivity.createIntent(fragment.getActivity(), UpDateMonitorFragment.class.getName());
                    intent.putExtra(UpDateMonitorFragment.EXTRA_MONITOR_ID_KEY, item.monitorId);//monitorid
                    fragment.startActivity(intent);
                }
            });
        }

    }

    /**
     * Looks up the four text views once per inflated row so binding does not search the layout
     * again.
     */
    class MonitorViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView priceView;
        private final TextView timeView;
        private final TextView stateView;

        public MonitorViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_monitorName);
            priceView = (TextView) itemView.findViewById(R.id.tv_monitorPrice);
            timeView = (TextView) itemView.findViewById(R.id.tv_monitorTime);
            stateView = (TextView) itemView.findViewById(R.id.tv_monitorState);
        }
    }
}
