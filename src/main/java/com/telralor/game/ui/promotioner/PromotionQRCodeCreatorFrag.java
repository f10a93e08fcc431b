/*
 * Builds a promotion QR code from a type and an id, saves it as a PNG and shows it in the page.
 * The caller sets the type, id and buy info through the setters before the view is created,
 * because onCreateContentView generates the code at once. buildQRContent turns those fields into
 * pairs, serialises them to JSON and appends them to URL_PREFIX. generateQRCode encodes that text
 * to a per-type file under the storage QRCode directory and loads it into the image view, and
 * updateQRCodeView picks the hint picture or a failure text from the outcome. scanQRCodeFile reads
 * such a file back, decodes it asynchronously and shows the text in a toast.
 */
package com.telralor.game.ui.promotioner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.share.ImageLoader;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.qrcode.common.LuminanceSourceBuffer;
import com.telralor.game.qrcode.decode.DecodeError;
import com.telralor.game.qrcode.decode.DecodeListener;
import com.telralor.game.qrcode.decode.PixelLuminanceSource;
import com.telralor.game.qrcode.decode.QRCodeDecodeTask;
import com.telralor.game.qrcode.encode.QRCodeEncoder;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.File;

public class PromotionQRCodeCreatorFrag extends FragmentRoot {
    /**
     * Extra purchase data; it is added to the code only for the buy type, and only when it is
     * non-null.
     */
    private NamePairsList buyInfo = null;

    public static final String URL_PREFIX = "http://promo.example/tg/index.html?json_data=";

    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_BUY = 2;

    /**
     * Any value other than TYPE_REGISTER is handled as a buy code by both buildQRContent and
     * generateQRCode.
     */
    int type = TYPE_REGISTER;
    /**
     * Encoded as tg_id even when it is left empty; QRCodeScan rejects codes whose tg_id is empty.
     */
    String tgId = "";

    View rootView;
    ImageView qrCodeImage;


    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.promotion_qrcode_creat_fgt, null);
        showTitle();
        // Generates the code now, so setTypeAndTgId and setBuyInfo must be called before the view
        // is created; later calls do not redraw it.
        updateQRCodeView();
        return rootView;
    }

    public void setTypeAndTgId(int searchType, String searchTgId)
    {
        this.type = searchType;
        this.tgId = searchTgId;
    }

    public void setBuyInfo(NamePairsList info)
    {
        this.buyInfo = info;
    }

    private void showTitle() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("扫此二维码");
        titleBar.showBackButton();
        titleBar.setRightButtonVisible(false);
    }

    @Override
    public void onPageSelected(int state) {

    }

    /**
     * Example: tgId "42" with TYPE_REGISTER gives the pairs tg_id=42 and type=register, serialised
     * and appended to URL_PREFIX.
     */
    private String buildQRContent()
    {
        NamePairsList npl = new NamePairsList();
        npl.add("tg_id", this.tgId);
        if (this.type == TYPE_REGISTER) {
            npl.add("type", "register");
        }
        else {
            npl.add("type", "buy");
            if (this.buyInfo != null) {
                // The buy info is nested as its own JSON string under the "buy" key.
                npl.add("buy", JsonUtil.toJson(this.buyInfo));
            }
        }

        // The JSON is appended as it is, without URL encoding; QRCodeScan strips this same prefix
        // to get the JSON back.
        return String.format("%s%s", URL_PREFIX, JsonUtil.toJson(npl));
    }

    /**
     * 根据type, tgId, buyinfo 生成二维码
     */
    boolean generateQRCode() {
        String content = buildQRContent();
        String fileFullPath = "";
        // One fixed file per type, so each generation overwrites the previous code of that type.
        if (this.type == TYPE_REGISTER) {
            fileFullPath = getQRCodeFilePath("qr_register");
        } else {
            fileFullPath = getQRCodeFilePath("qr_buy");
        }
        Bitmap res = null;
        // Encodes a 280x280 pixel image straight to the PNG path; the returned flag decides
        // whether the image is shown.
        boolean bRtn = QRCodeEncoder.encodeToFile(content, 280, 280, null, fileFullPath);

        if (res != null) {
            res.recycle();
        }

        if (bRtn) {
            // qrCodeImage must already be bound; updateQRCodeView assigns it before calling this
            // method.
            ImageLoader.load("file://" + fileFullPath, this.qrCodeImage, false);
        }

        return bRtn;
    }

    private void updateQRCodeView() {
        // Bound first because generateQRCode loads the finished file into this view.
        this.qrCodeImage = (ImageView)this.rootView.findViewById(R.id.qrcode_img);
        ImageView tipImage = (ImageView)this.rootView.findViewById(R.id.top_hint_img);
        TextView tipText = (TextView)this.rootView.findViewById(R.id.hint_text);
        tipText.setText("请使用[帮你练App]扫描二维码");
        // The hint picture is chosen only when encoding succeeded; on failure the hint text is
        // replaced instead.
        if (generateQRCode()) {
            if (this.type == TYPE_REGISTER) {
                ImageLoader.load("drawable://"+ R.drawable.top_hint_register_img, tipImage, false);
            }
            else {
                ImageLoader.load("drawable://"+ R.drawable.top_hint_buy_img, tipImage, false);
            }
        }
        else {
            tipText.setText("唉呀, 二维码生成失败了:(");
        }
    }

    public static String getQRCodeDir() {
        return GameApp.getStoragePath("/QRCode/", null);
    }

    public static String getQRCodeFilePath(String fileName)
    {
        String dir = getQRCodeDir();
        // Example: fileName "qr_buy" gives the QRCode directory path followed by "qr_buy.png"; the
        // inner format only passes the name through.
        String path = String.format("%s%s.png", dir, String.format("%s", fileName));

        return path;
    }

    void scanQRCodeFile(String fileFullPath)
    {
        File file = new File(fileFullPath);
        // A missing file is reported in a toast and nothing is decoded.
        if (!file.exists()) {
            ToastUtil.show(getContext(), "file: " + fileFullPath + " not exist!");
            return;
        }
        Bitmap bmp = BitmapFactory.decodeFile(fileFullPath);
        // The buffer holds one ARGB int per pixel, read row by row with the bitmap width as the
        // stride.
        int len = bmp.getWidth() * bmp.getHeight();
        int[] pixels = new int[len];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());

        LuminanceSourceBuffer ls = new LuminanceSourceBuffer(bmp.getWidth(), bmp.getHeight());
        PixelLuminanceSource pls = new PixelLuminanceSource(pixels, ls);
        // Decoding runs as a task started by execute(), and each outcome is reported through a
        // toast from these callbacks.
        QRCodeDecodeTask task = new QRCodeDecodeTask(pls, new DecodeListener() {
            @Override
            public void onPointFound(ResultPoint point) {

            }

            @Override
            public void onDecodeSucceeded(Result result, DecodeError decodeError, Bitmap bitmap) {
                // The listener recycles the bitmap it receives once the text has been read.
                bitmap.recycle();
                ToastUtil.show(getContext(), "扫描结果 : " + result.getText());
            }

            @Override
            public void onDecodeFailed(DecodeError decodeError) {
                ToastUtil.show(getContext(), "onDecodeFailed!");
            }
        });

        task.execute();
    }

}
