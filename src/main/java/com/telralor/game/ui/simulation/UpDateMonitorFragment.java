package com.telralor.game.ui.simulation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.account.UserManager;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.LineLinearLayout;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.simulationofcoin.SearchCoinFragment;

import org.json.JSONObject;

/**
 * Edits an existing price monitor. The monitor id comes from the host activity's intent, and
 * loadMonitorInfo fetches the monitor to fill the coin, price, duration and comparison fields.
 * Tapping the coin row opens SearchCoinFragment for a result, which stores the chosen bid and
 * shows the coin name. Save reads the fields and posts them to update_monitor; on success the host
 * activity finishes, otherwise the server's error message is shown in a toast.
 */
public class UpDateMonitorFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;    //创建根节点
    /**
     * Key of the activity intent extra read in onCreateContentView; the field is public and not
     * final.
     */
    public static String EXTRA_MONITOR_ID_KEY = "UpDateMonitorFragment_Key";   //意图传值+跳转使用的Key 串
    /**
     * Null when the intent lacks the extra; it is sent as it is in both requests.
     */
    private String monitorId;
    //选择币种的请求码
    public  static final int REQUEST_SELECT_COIN = 10;   //请求码
    /**
     * Passed to SearchCoinFragment under its SELECT_MONITOR_TYPES_KEY extra.
     */
    public  static final String EXTRA_SELECT_TYPES_KEY ="SelectMonitorTypes_Key";   //意图传值+跳转使用的Key 串

    //币种类型的选择框  /控件
    private TextView coinTypeView;

    private EditText priceInput;
    private EditText timeInput;
    private SuperAutoComplete monitorTypeInput;
    /**
     * Null until a coin is picked; submitUpdate then falls back to the coin field text.
     */
    private String selectedCoinId;
    /**
     * Order matters only as labels; submitUpdate maps the first label to type "1" and any other
     * text to "2".
     */
    private String[] typeOptions = new String[] {"大于或等于", "小于或等于"};
    // 大于或等于 1     小于或等于 2

    //重写OnCreateView  ,  在这里绘制自己的页面
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载页面  , 使用 inflate  ()  , 使用到了加载布局的意图    //执行结果就是  view  ,  赋值给根节点
        rootView = inflater.inflate(R.layout.fragment_up_date_monitor, container, false);
        //接收 上一个页面的 意图对象   获取保存的意图    //从意图传值携带的  Key  里面 ,  得到 之前传过来的  monitorId
        monitorId = getActivity().getIntent().getStringExtra(EXTRA_MONITOR_ID_KEY);

        showTitle();
        initViews();
        //加载 监控信息 ()
        loadMonitorInfo();
        return rootView;
    }

    private void initViews() {
        coinTypeView = (TextView) rootView.findViewById(R.id.tv_coinTypes);   //币  类型
        priceInput = (EditText) rootView.findViewById(R.id.et_price);     //监控　价格
        timeInput = (EditText) rootView.findViewById(R.id.et_time);    //监控时长

        //保存按钮   ,绑定点击事件
        TextView saveButton = (TextView) rootView.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);
        //监控  类型
        monitorTypeInput = (SuperAutoComplete) rootView.findViewById(R.id.sc_monitorType);
        //清空默认显示的数据
        monitorTypeInput.refresh();  //清空功能

        // Not focusable, so the value comes from the item list instead of typing.
        monitorTypeInput.setFocusable(false);
        // No item is preselected here; loadMonitorInfo writes the label once the monitor arrives.
        monitorTypeInput.setItems(typeOptions, null);

        monitorTypeInput.setShowAllListAlways(true);   //让他永远默认显示
        //选择币种  ll    //布局的点击事件
        LineLinearLayout cointypesLayout = (LineLinearLayout) rootView.findViewById(R.id.ll_monitorTypes);
        cointypesLayout.setOnClickListener(this);

    }

    private void loadMonitorInfo() {
        String url = String.format("%s/currencyMarket/monitor/get_monitor_info",
                ApiRequest.BASE_URL);
        ApiRequest requestData = new ApiRequest(url, 1);    //创建请求
        requestData.addParam("sid", UserManager.getInstance().getUser().getToken());
        requestData.addParam("monitor_id", monitorId);   //拼接  键值对

        //异步返回结果
        requestData.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {  //判断当前页面  是否存在
                // The callback's validity follows isAlive(), tying the request to this fragment's
                // lifetime.
                return isAlive();
            }

            @Override
            public void onResult(Object result, String resultString, JSONObject json, boolean bNecessaryData) {//参数1， result  ,参数2，resultString    , 参数3，json   ,  参数4 ，bNecessaryData  是否  有必要运行下面的页面
                //判断一下  , 是否有必要运行下面的代码
                if(bNecessaryData){
                    String monitorId = JsonUtil.getString(json, "monitor_id");
                    String monitorState = JsonUtil.getString(json, "state");
                    String coinType = JsonUtil.getString(json, "bid");
                    //1 大于或等于   否则 小于或等于
                    String monitorType = JsonUtil.getString(json, "type");
                    String price = JsonUtil.getString(json, "price");
                    String dateString = JsonUtil.getString(json, "enddate");
                    // The server's day value is shown plus one; for example day 6 appears as 7.
                    int time = JsonUtil.getInt(json, "day") + 1;
                    //把值   赋值给输入框    coinTypeView  币种类型
                    coinTypeView.setText(coinType);
                    //价格
                    priceInput.setText(price);
                    //监控时长
                    timeInput.setText(time + "");
                    //监控 类型     大于和小于
                    if(monitorType.equals("1")) {
                        monitorTypeInput.setText("大于或等于");
                    } else {
                        monitorTypeInput.setText("小于或等于");
                    }
                }
            }
        });
    }

    private void showTitle() {
        //在 titlebar 中创建导航栏
        TitleBar titleBar = new TitleBar(getActivity());
        //设置左侧的标题文字
        titleBar.setTitle("更新监控");    //创建 导航栏   并且 设置左侧导航标题
        titleBar.showBackButton();
    }

    @Override
    public void onPageSelected(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_monitorTypes:   //选择币种
                //点击页面上的选择币种跳转到   币种的选择页面
                Intent intentCoinType = CommonFragmentActivity.createIntent(getActivity(), SearchCoinFragment.class.getName());//页面获取
                intentCoinType.putExtra(SearchCoinFragment.SELECT_MONITOR_TYPES_KEY, EXTRA_SELECT_TYPES_KEY);//意图传值把EXTRA_SELECT_TYPES_KEY  这个值拿到下一个页面以后进行判断
                startActivityForResult(intentCoinType, REQUEST_SELECT_COIN);  //开启意图
                break;
            case R.id.tv_save:   //保存按钮

                // Unlike the add page, these values go to submitUpdate without checks, so empty
                // strings are sent as they are.
                String coinId = coinTypeView.getText().toString().trim();  //getText  获取保存的数据  ,  trim() 去除空格
                String monitorType = monitorTypeInput.getText().toString().trim();  //获取监控类型
                String price = priceInput.getText().toString().trim();   //价格
                String time = timeInput.getText().toString().trim();   //获取监控时长

                //根据输入框里面输入的内容   上传到后台
                submitUpdate(coinId, monitorType, price, time);
                break;
            default:
                break;
        }
    }

    //提交更新
    private void submitUpdate(String coinId, String monitorType, String price, String time) {
        String url = String.format("%s/currencyMarket/monitor/update_monitor",
                ApiRequest.BASE_URL);
        ApiRequest requestData = new ApiRequest(url, 1);
        requestData.addParam("sid", UserManager.getInstance().getUser().getToken());
        requestData.addParam("monitor_id", monitorId);
        // The coin picked in the search, else the one loaded, which the coin field shows as its bid.
        requestData.addParam("bid", selectedCoinId != null ? selectedCoinId : coinId);
        // The label is mapped back to the server code; any other text, including empty, becomes
        // "2".
        if(monitorType.equals("大于或等于")) {
            requestData.addParam("type", "1");
        } else {     //目前只有两个选项   后台 用的是1和2
            requestData.addParam("type", "2");
        }
        requestData.addParam("price", price);
        // The duration is sent as typed. Example: a loaded day of 6 shows as 7, and saving without
        // editing sends 7.
        requestData.addParam("day", time);

        requestData.send(new ApiRequest.ApiCallback() {
            @Override
            public boolean isValid() {
                return isAlive();
            }

            @Override
            public void onResult(Object result, String resultString, JSONObject json, boolean bNecessaryData) {
                if(bNecessaryData) {
                    // Success closes the host activity and returns to the previous screen.
                    getActivity().finish();
                } else {
                    // The server message is used when there is one, otherwise the fixed
                    // unknown-error text.
                    String errorMsg = ApiRequest.getErrorMessage(json, resultString, "未知错误");
                    ToastUtil.show(getActivity(), errorMsg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, such as from a picker closed without a choice, is ignored.
        if(data != null) {
            //请求码是     这个请求码
            if(requestCode == REQUEST_SELECT_COIN &&  resultCode == Activity.RESULT_OK) {
                // The bid is kept apart from the field, which shows the coin name instead.
                selectedCoinId = data.getStringExtra(SearchCoinFragment.MONITOR_BID_KEY);
                //上一个页面返回值   币种名字  取出来
                String coinName = data.getStringExtra(SearchCoinFragment.MONITOR_NAME_KEY);
                coinTypeView.setText(coinName);
            }
        }

    }
}
