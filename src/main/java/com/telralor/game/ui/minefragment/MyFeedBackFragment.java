/*
 * Collects free-text feedback and posts it to the server. A text watcher keeps the
 * remaining-characters hint in step with the input. The submit button goes through onClick, which
 * rejects blank input, and submitFeedback sends the trimmed text. On success it closes the host
 * activity; otherwise it shows the error as a toast.
 */
package com.telralor.game.ui.minefragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.ApiRequest;

import org.json.JSONObject;

public class MyFeedBackFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;
    /**
     * Read at submit time by onClick.
     */
    private EditText inputEditText;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ){
        rootView = inflater.inflate(R.layout.fragment_my_feed_back, container, false);
        setupToolbar();
        setupInput();

        return rootView;
    }

    @Override
    public void onPageSelected(int id) {

    }

    private void setupToolbar() {
        TitleBar titleBar = new TitleBar(getActivity());
        // The title reads "意见反馈" (feedback).
        titleBar.setTitle("意见反馈");
        titleBar.show();
        titleBar.setRightButtonVisible(false);
    }

    private void setupInput() {

        final TextView numText = (TextView) rootView.findViewById(R.id.tv_mind);
        Button button = (Button) rootView.findViewById(R.id.mBtnSubmitInfo);
        button.setOnClickListener(this);

        inputEditText = (EditText) rootView.findViewById(R.id.et_inputSuggestion);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts what remains of a 200-character budget and is recomputed on each edit;
                // typing 35 characters shows "还可以输入165字" (165 more characters allowed).
                int num = 200 - s.length();

                numText.setText("还可以输入" + num + "字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mBtnSubmitInfo:
                // Trimmed first, so input of only spaces or newlines counts as empty and shows the
                // prompt instead of sending a request.
                String content = inputEditText.getText().toString().trim();
                if (content.isEmpty()){

                    ToastUtil.show(this.getActivity(),"请输入您的建议或意见！！！");
                }else{
                    submitFeedback(content);
                }
                break;
        }
    }

    private void submitFeedback(String content) {
        String urlStr;
        ApiRequest apiReq;
        String url = "%s/currencyMarket/user/sava_user_opinion";
        urlStr = String.format(url, ApiRequest.BASE_URL);
        apiReq = new ApiRequest(urlStr, 1);

        // The trimmed text is sent as the "content" parameter.
        apiReq.addParam("content", content);

        apiReq.send(new ApiRequest.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject resultObject,
                          boolean noError) {
                if (noError) {

                    ToastUtil.show(getActivity(),"提交成功");
                    // The activity closes only after a successful submit; on failure the typed
                    // text stays so the user can try again.
                    getActivity().finish();
                } else {
                    // The result object is passed in along with msg and "提交失败" (submit failed) as
                    // the default text.
                    ToastUtil.show(getActivity(), ApiRequest.getErrorMessage(resultObject, msg, "提交失败"));
                }

            }
            // Declared without @Override, yet it still implements the callback's isValid and
            // reports whether the fragment is alive.
            public boolean isValid() {
                return isAlive();
            }

        });
    }


}
