package com.telralor.game.ui.simulation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.account.UserManager;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.simulationofcoin.SearchCoinFragment;

import org.json.JSONObject;

/**
 * Creates a new price monitor. The coin is chosen on SearchCoinFragment, whose result stores the
 * bid and shows the coin name. The comparison list starts on its first item. Save reads the four
 * fields, validates them in order, and only then posts them to add_monitor. On success the host
 * activity finishes; otherwise the server's error message is shown in a toast.
 */
public class VirtualAnalyzeFragment extends FragmentRoot implements View.OnClickListener {
    //选择币种的请求码
    public  static final int REQUEST_SELECT_COIN = 10;  //请求码意思是  , 当前   请求 选择币种  的请求码    , 当前页面  跳转和接受结果的通道
    /**
     * Passed to SearchCoinFragment under its SELECT_MONITOR_TYPES_KEY extra.
     */
    public  static final String EXTRA_SELECT_TYPES_KEY ="SelectMonitorTypes_Key";   //意图跳转传值使用的  Key 串      ,  这是一个肯定的  固定了的数据
    private View rootView;  //根节点
    //币种类型的选择框  /控件
    private TextView coinTypeView;
    private EditText priceInput;   //监控价格
    private EditText timeInput;  //监控时间
    private SuperAutoComplete monitorTypeInput;  //大于小于
    private String[] typeOptions = new String[] {"大于或等于", "小于或等于"};  //大于或等于     小于或等于

    /**
     * Set only from the picker result and sent as bid; the coin field itself shows the name.
     */
    private String selectedCoinId;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //加载页面
        rootView = inflater.inflate(R.layout.fragment_virtual_analyze, container, false);
        showTitle();
        initViews();
        return rootView;
    }

    private void initViews() {
        //选择  币种布局
        LinearLayout cointypesLayout = (LinearLayout) rootView.findViewById(R.id.ll_monitorTypes);
        //点击事件
        cointypesLayout.setOnClickListener(this);
        //前两个框空的   后面两个框 输入以后  可以赋值的
        coinTypeView = (TextView) rootView.findViewById(R.id.tv_coinTypes);
        priceInput = (EditText) rootView.findViewById(R.id.et_price);
        timeInput = (EditText) rootView.findViewById(R.id.et_time);

        //保存按钮     一共是两个点击事件  ,  一个是 保存  一个是  监控币种事件   的点击事件
        //点击 保存  和   点击选择币种  跳转到 检索  两个 点击事件   Listener
        TextView saveButton = (TextView) rootView.findViewById(R.id.tv_save);
        //保存
        saveButton.setOnClickListener(this);
        //监控  大于小于  编号  文本框
        monitorTypeInput = (SuperAutoComplete) rootView.findViewById(R.id.sc_monitorType);
        //清空   多余预存数据的功能就是靠这个进行清空
        monitorTypeInput.refresh();
        //这个方法是显示数据的方法
        monitorTypeInput.setItems(typeOptions, null);
        //设置为 false , 我们不让他响应点击事件,自己做一个栏目让点击事件固定在这个里面
        monitorTypeInput.setFocusable(false);
        //总是显示全部列表
        monitorTypeInput.setShowAllListAlways(true);
        //默认选中第一项
        monitorTypeInput.selectItem(0);


    }
    //添加虚拟监控   //给后台发送数据
    private void submitAdd(String coinType, String monitorType, String price, String time) {
        String url = String.format("%s/currencyMarket/monitor/add_monitor",
                ApiRequest.BASE_URL);
        ApiRequest requestData = new ApiRequest(url, 1);
        requestData.addParam("sid", UserManager.getInstance().getUser().getToken());
        // The bid comes from selectedCoinId; the coinType argument, which holds the displayed
        // name, is used only in validation.
        requestData.addParam("bid", selectedCoinId);
        // The label is mapped to the server code; any other text becomes "2".
        if(monitorType.equals("大于或等于")) {
            requestData.addParam("type", "1");
        } else {     //目前只有两个选项    后台 拼接的是1和2
            requestData.addParam("type", "2");
        }
        requestData.addParam("price", price);
        // The duration is sent exactly as typed, with no day offset.
        requestData.addParam("day", time);
        requestData.send(new ApiRequest.ApiCallback() {  //接口监听器
            @Override
            public boolean isValid() {
                return isAlive();   //判断当前页面  是否存在
            }

            @Override   // 有了返回值以后会调用
            public void onResult(Object result, String resultString, JSONObject json, boolean bNecessaryData) {  //页面上进行必要的刷新
                if(bNecessaryData) {     //是否有必要的数据
                    // Success closes the host activity and returns to the previous screen.
                    getActivity().finish();
                } else {    ///没有数据 就获取  错误信息
                    // The server message is used when there is one, otherwise the fixed
                    // unknown-error text.
                    String errorMsg = ApiRequest.getErrorMessage(json, resultString, "未知错误");
                    //提示错误信息
                    ToastUtil.show(getActivity(), errorMsg);
                }
            }
        });

    }

    private void showTitle() {
        //在 titlebar 中创建导航栏
        TitleBar titleBar = new TitleBar(getActivity());
        //设置左侧的标题文字
        titleBar.setTitle("添加虚拟提醒");
        titleBar.showBackButton();
    }

    @Override
    public void onPageSelected(int state) {

    }

    @Override
    public void onClick(View v) {   //点击事件是直接给一个button, 上面绑定了一个  onClick
        switch (v.getId()) {  //1 点击选择币种跳转到检索页面, 2  点击保存获取的三个数据和价格发送给后台
            case R.id.ll_monitorTypes:   //选择币种
                //点击页面上的选择币种跳转到   币种的选择页面
                Intent intentCoinType = CommonFragmentActivity.createIntent(getActivity(), SearchCoinFragment.class.getName());//页面获取
                intentCoinType.putExtra(SearchCoinFragment.SELECT_MONITOR_TYPES_KEY, EXTRA_SELECT_TYPES_KEY);//意图传值把EXTRA_SELECT_TYPES_KEY  这个值拿到下一个页面以后进行判断
                // The picked coin comes back through onActivityResult under REQUEST_SELECT_COIN.
                startActivityForResult(intentCoinType, REQUEST_SELECT_COIN);  //开启意图
                break;
            case R.id.tv_save:   //保存按钮  ,判断 然后提示错误

                //1 获取所有的输入参数
                String coinType = coinTypeView.getText().toString().trim();

                String monitorType = monitorTypeInput.getText().toString().trim();
                String price = priceInput.getText().toString().trim();
                String time = timeInput.getText().toString().trim();
                //2 校验输入的参数
                if (validateInputs(coinType, monitorType, price, time)) {
                    //3 上传服务器
                    submitAdd(coinType, monitorType, price, time);
                }
                break;
            default:
                break;
        }
    }

    //校验用户输入
    private boolean validateInputs(String coinType, String monitorType, String price, String time) {
        // The "请选择" placeholder counts as no coin chosen. Checks run in order, and the first
        // failure shows one toast and returns false; for example, with a coin chosen but no price,
        // only the price message appears and the duration is not checked.
        if(coinType.equals("请选择")  || (coinType.length() == 0)) {
            ToastUtil.show(getContext(), "请选择币种!");
        } else if(monitorType.length() == 0) {
            ToastUtil.show(getContext(), "请选择监控类型!");
        } else if(price.length() == 0) {
            ToastUtil.show(getContext(), "请输入监控价格!");
        } else if(time.length() == 0) {
            ToastUtil.show(getContext(), "请输入监控时长!");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is ignored, so the previous choice stays.
        if(data != null) {
            //请求码是     这个请求码
            if (requestCode == REQUEST_SELECT_COIN && resultCode == Activity.RESULT_OK) {
                // The bid is stored for submitAdd, and the field shows the returned coin name.
                this.selectedCoinId = data.getStringExtra(SearchCoinFragment.MONITOR_BID_KEY);
                //上一个页面返回值   币种名字  取出来
                String coinName = data.getStringExtra(SearchCoinFragment.MONITOR_NAME_KEY);
                this.coinTypeView.setText(coinName);
            }
        }

    }
}
