/*
 * Turns views that are never attached to a window into PNG files. layoutView must run first to
 * give the view a size; saveViewToFile then paints it onto a bitmap of that size and writes it to
 * the app's external pictures folder.
 */
package com.telralor.game.ui.component;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws views that are never shown (share cards) to image files. */
public class PopupHelper {

    /** Measures and lays out a detached view at width by height pixels, so it can be drawn. */
    public static void layoutView(View view, int width, int height) {
        // EXACTLY on both axes forces width by height pixels whatever the view's own layout params
        // ask for, and layout then places it at 0,0 with that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Draws the laid-out layout on white to name.png in the app's picture storage and returns the
     * file's path, or null when it could not be written.
     */
    public static String saveViewToFile(LinearLayout layout, String name) {
        // Takes the size from the last layout, so the layout must already be laid out; a width or
        // height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill keeps transparent areas of the view from staying transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        File file = new File(layout.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            // Runs on success and on failure alike; the bitmap is never returned, so its memory is
            // freed here once it is written.
            bitmap.recycle();
        }
    }
}
