/*
 * Shows the activity-rules screen: it sets up a title bar, inflates a layout holding one large
 * image, and tapping that image opens a bottom-anchored dialog offering to save the picture or
 * cancel. Saving takes the bitmap the image view is showing, writes it as a JPEG into a folder
 * under external storage, and then broadcasts a media-scan request for the new file. A toast
 * reports whether the write succeeded. The dialog is kept in a field so the fragment's shared
 * click handler can dismiss it from either button.
 */
package com.telralor.game.ui.candy;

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

public class CandyActivityRulerFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * onClick casts this view's drawable to BitmapDrawable, so the layout must give it a bitmap
     * image.
     */
    private ImageView bigImageView;
    /**
     * Each tap on the image builds a new dialog and overwrites this field; both dialog buttons
     * dismiss whichever dialog is stored here.
     */
    private Dialog saveDialog;
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView=null;
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_candy_activity_ruler, null);
        }
        // onPageSelected calls this again, so the title bar is rebuilt whenever the page is
        // reselected.
        showActivityRules();
        initImageView(rootView);
        return rootView;
    }

    private void initImageView(View rootView) {
        bigImageView = (ImageView) rootView.findViewById(R.id.bigImage);
        bigImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveDialog();
            }
        });
    }

    private void showSaveDialog(){
        saveDialog=new Dialog(getContext(), R.style.BottomDialog);
        View rootView= LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_zxing_save2,null);
        LineLinearLayout llSave= (LineLinearLayout) rootView.findViewById(R.id.ll_save_pic);
        LineLinearLayout llCancle= (LineLinearLayout) rootView.findViewById(R.id.ll_cancle);
        llSave.setOnClickListener(this);
        llCancle.setOnClickListener(this);
        saveDialog.setContentView(rootView);
        // The inflated view has no layout params until setContentView attaches it, so they are
        // read afterwards; setting the width to widthPixels makes the sheet span the whole screen.
        ViewGroup.MarginLayoutParams layoutParams= (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        layoutParams.width=getResources().getDisplayMetrics().widthPixels;
        rootView.setLayoutParams(layoutParams);
        saveDialog.getWindow().setGravity(Gravity.BOTTOM);
        saveDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        saveDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_save_pic:
                // The bitmap is read from the view at tap time, so whatever image is displayed
                // then is what gets saved.
                BitmapDrawable bm= (BitmapDrawable) bigImageView.getDrawable();
                Bitmap bitmap=bm.getBitmap();
                ToastUtil.show(getContext(), CandyActivityRulerFragment.saveBitmap(getContext(),bitmap) ? "保存成功" : "保存失败");
                saveDialog.dismiss();
                break;
            case R.id.ll_cancle:
                saveDialog.dismiss();
                break;
        }
    }

    /**
     * Returns true only when the stream was opened and written without an exception. The name is
     * the current millisecond count plus ".jpg", so two calls in the same millisecond write the
     * same file, and the second replaces the first.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "WaKuangBaoApp");
        // The mkdirs result is not checked; if the folder still does not exist, FileOutputStream
        // throws FileNotFoundException and the method returns false.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting; the stream is closed by try-with-resources
            // after the flush.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // 最后通知图库更新
        notifyMediaScanner(file,context);
        // The scan broadcast is reached only on the success path, because both catch blocks return
        // first.
        return true;
    }

    /**
     * Asks the media scanner to index the file so it shows up in the gallery, once the write
     * succeeded.
     */
    private static void notifyMediaScanner(File file, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }


    /**
     * A new TitleBar is built and shown on each call, with the right-hand button hidden.
     */
    private void showActivityRules() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("活动规则");
        titleBar.showBackButton();
        titleBar.setRightButtonVisible(false);
        titleBar.show();
    }
    @Override
    public void onPageSelected(int msgWhat) {
        showActivityRules();
    }
}
