/*
 * Shows an image page; tapping the image opens a bottom sheet with save and cancel rows. Saving
 * takes the bitmap from the image view and writes it as a JPEG into a folder under external
 * storage. It then broadcasts a media scan so the file appears in the gallery, and a toast reports
 * success or failure. saveDialog is rebuilt on each tap and kept in a field so onClick can dismiss
 * it.
 */
package com.telralor.game.ui.minenewfragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.LineLinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonalShowZxingFragment extends FragmentRoot implements View.OnClickListener{

    private ImageView qrImage;
    private Dialog saveDialog;
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_personal_show_zxing, null);
        }
        initViews(rootView);
        showTitleBar();
        return rootView;
    }

    private void showTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("微信公众号");
        titleBar.show();
        titleBar.setBackVisible(false);
    }

    private void initViews(View rootView) {
        qrImage = (ImageView)rootView.findViewById(R.id.bigImage);
        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSaveDialog();
            }
        });
    }

    private void showSaveDialog() {
        // A new dialog is built on every image tap and replaces the field; both rows route to this
        // fragment's onClick.
        saveDialog = new Dialog(getContext(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_zxing_save2, null);
        LineLinearLayout savePicLayout = (LineLinearLayout) contentView.findViewById(R.id.ll_save_pic);
        LineLinearLayout cancelLayout = (LineLinearLayout) contentView.findViewById(R.id.ll_cancle);
        cancelLayout.setOnClickListener(this);
        savePicLayout.setOnClickListener(this);
        saveDialog.setContentView(contentView);
        // The content view has layout params only after setContentView, so the width is set
        // afterwards, stretching the sheet to the full screen width.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        saveDialog.getWindow().setGravity(Gravity.BOTTOM);
        saveDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        saveDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_save_pic:
                // Assumes the image view holds a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();
                // Save and cancel both close the dialog; save first writes the image and toasts
                // the outcome.
                ToastUtil.show(getContext(), saveBitmap(getContext(), bitmap) ? "保存成功" : "保存失败");
                saveDialog.dismiss();
                break;
            case R.id.ll_cancle:
                saveDialog.dismiss();
                break;
            default:
                break;
        }
    }

    //保存图片到本地，并通知图库更新
    public static boolean saveBitmap(Context context, Bitmap bitmap){

        //指定我们想要存储文件的地址
        File targetDir = new File(Environment.getExternalStorageDirectory(), "WaKuangBaoApp");

        //指定文件夹不存在时先创建
        if(!targetDir.exists())
        {
            // The result of mkdirs is not checked. If the folder cannot be made, opening the
            // stream below throws FileNotFoundException and the method returns false.
            targetDir.mkdirs();
        }

        // Names the file after the current time in milliseconds, for example 12345.jpg, so saves
        // made in different milliseconds do not overwrite each other.
        String fileName = System.currentTimeMillis()+ ".jpg";
        File file = new File(targetDir, fileName);

        try (FileOutputStream fos = new FileOutputStream(file)) {

            // Quality 100 is the highest JPEG setting; the try-with-resources block closes the
            // stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return false;

        } catch (IOException e) {

            e.printStackTrace();
            return false;
        }

        //保存图片之后，通知相册更新
        notifyMediaScan(file, context);
        return true;
    }

    /**
     * 通知用户刷新相册
     *
     */
    private static void notifyMediaScan(File file, Context context) {

        // Asks the media scanner to index the file so it appears in the gallery.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }
    @Override
    public void onPageSelected(int messageId) {
        // Restores this page's title each time it becomes selected again.
        showTitleBar();
    }

}
