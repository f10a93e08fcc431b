/*
 * Starts the camera scanner as soon as the page is created, then shows the decoded text with copy
 * and open actions. onCreateContentView binds the views with the action buttons hidden, then
 * startScan registers a result listener and launches CaptureActivity with request code 1000. A
 * successful result goes to showScanResult; any other result leaves the page. Text that begins
 * with the promotion URL prefix is treated as this app's own code: its JSON is checked, and a
 * register code opens RegisterActivity with the promoter id before the page closes.
 */
package com.telralor.game.ui.promotioner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.data.scan.ScanInfo.ScanResultType;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.qrcode.CaptureActivity;
import com.telralor.game.share.ShareUtils;
import com.telralor.game.ui.login.RegisterActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScan extends FragmentRoot {
    View rootView;
    TextView resultText;
    Button copyButton;
    Button visitButton;

    ScanResultType pendingScan = null;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.qrcode_scan_result, null);
        showScanTitle();
        bindViews();
        // The scanner is launched right away, so this page mostly serves to hold the scan result.
        startScan();
        return rootView;
    }

    private void showScanTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("扫一扫");
        titleBar.showBackButton();
        titleBar.setRightButtonVisible(false);
    }

    @Override
    public void onPageSelected(int state) {
        // The title bar is rebuilt each time the page is selected again.
        showScanTitle();
    }

    private void bindViews()
    {
        this.resultText = (TextView) rootView.findViewById(R.id.scan_result_tv);
        this.copyButton = (Button)rootView.findViewById(R.id.copy_btn);
        this.visitButton = (Button)rootView.findViewById(R.id.visit_btn);
        // Both buttons stay hidden until showScanResult receives non-empty text.
        this.copyButton.setVisibility(View.GONE);
        this.visitButton.setVisibility(View.GONE);
        this.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty result text is not copied.
                if (QRCodeScan.this.resultText.getText().length() > 0) {
                    ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(QRCodeScan.this.resultText.getText().toString());
                    ToastUtil.show(getActivity(), "已复制到剪切板");
                }
            }
        });

        this.visitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QRCodeScan.this.resultText.getText().length() > 0) {
                    // Opens the scanned text as a URL; the button is shown only for http and https
                    // text.
                    ShareUtils.openUrl(getActivity(), QRCodeScan.this, QRCodeScan.this.resultText.getText().toString());
                }
            }
        });

        rootView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishScan();
            }
        });
    }

    private void startScan() {
        // The listener is registered before the scanner starts, so the result of request 1000 is
        // caught here.
        setResultListener(new ResultListener() {
            @Override
            public boolean onResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 1000) {
                    // Any other result, including a cancelled scan, leaves this page.
                    if (resultCode == Activity.RESULT_OK) {
                        // The scanner returns the decoded text in the "result" extra.
                        String resultStr = data.getStringExtra("result");
                        QRCodeScan.this.showScanResult(resultStr);
                    } else {
                        QRCodeScan.this.getActivity().onBackPressed();
                    }
                }
                return false;
            }
        });

        Intent intent = new Intent();
        intent.setClass(getActivity(), CaptureActivity.class);
        startActivityForResult(intent, 1000);
    }


    private void showScanResult(String content) {
        // For empty or null text the field is cleared and both buttons and both result layouts are
        // left as they were.
        if (content == null || content.length() == 0) {
            this.resultText.setText("");
        }
        else {
            this.resultText.setText(content);
            this.copyButton.setVisibility(View.VISIBLE);
            if (content.startsWith("http://") || content.startsWith("https://")) {
                this.visitButton.setVisibility(View.VISIBLE);
            }
            String jsonStr = "";
            String prefixStr = PromotionQRCodeCreatorFrag.URL_PREFIX;
            // indexOf == 0 means the text starts with the prefix. Example: prefix + "{...}" yields
            // jsonStr "{...}", while a foreign code keeps jsonStr empty.
            if (content.indexOf(prefixStr) == 0) {
                jsonStr = content.substring(prefixStr.length());
            }

            // Text equal to the bare prefix also yields an empty jsonStr, so it is shown as a
            // foreign code.
            if (jsonStr.length() > 0) {
                rootView.findViewById(R.id.other_qrcode_ll).setVisibility(View.GONE);
                rootView.findViewById(R.id.telralor_qrcode_ll).setVisibility(View.VISIBLE);
                checkQRCodeJson(jsonStr);
            }
            else {
                rootView.findViewById(R.id.telralor_qrcode_ll).setVisibility(View.GONE);
                rootView.findViewById(R.id.other_qrcode_ll).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * check json: {"tg_id":'xxx', "type":"register", "buy":{}}
     */
    private void checkQRCodeJson(String jsonStr)
    {
        try {
            // Malformed JSON throws JSONException, which is caught below and only printed, so no
            // hint is shown.
            JSONObject json = new JSONObject(jsonStr);
            String tgId = JsonUtil.getString(json, "tg_id", "");
            // A missing or empty tg_id marks the code as invalid.
            if (tgId.length() == 0) {
                this.showInvalidHint();
            }
            else {
                String type = JsonUtil.getString(json, "type", "");
                if (type.equals("register")) {
                    this.openRegister(tgId);
                }
                else if(type.equals("buy")) {
                    // json.get throws JSONException when "buy" is absent, and the catch below
                    // handles it.
                    JSONObject buyJson = (JSONObject) json.get("buy");
                }
                else {
                    this.showInvalidHint();
                }
            }
        } catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void showInvalidHint()
    {
        // The invalid hint is written into the buy hint text view.
        TextView tv = (TextView) rootView.findViewById(R.id.buy_hint_text);
        tv.setText("无效的二维码!");
    }

    private void finishScan()
    {
        if (this.pendingScan != null) {
        }
        // Leaves the page through the activity's back handling.
        getActivity().onBackPressed();
    }

    private void openRegister(String promotioner)
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(), RegisterActivity.class);
        // The register type 1 and the promoter id are passed as extras to RegisterActivity.
        intent.putExtra("regtype_key", 1);
        intent.putExtra("register_promotionid", promotioner);
        startActivity(intent);

        // The scan page closes right after registration is launched.
        getActivity().onBackPressed();
    }


}
