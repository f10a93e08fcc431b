/*
 * A picker over the public Pictures folder. The folder tree is walked once when the view is made,
 * filling two parallel lists: the files, and the names shown as rows. A row's position is used as
 * the index into the files, and its absolute path is returned to the calling activity, which then
 * finishes.
 */
package com.telralor.game.ui.snapshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pictures in the device's picture storage and its folders by name. A tap returns RESULT_OK with the
 * picture's path in the "SelectPicKey" extra and closes the screen.
 */
public class PictureSelectFragment extends FragmentRoot {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_picture_select, container, false);
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("选择图片");
        titleBar.showBackButton();

        // Parallel to names: collect adds to both at once, so row i of the list is
        // pictures.get(i).
        final List<File> pictures = new ArrayList<>();
        List<String> names = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), pictures, names);
        ListView list = (ListView) rootView.findViewById(R.id.picture_list);
        // With no pictures found, the picture_empty view shows instead of the list.
        list.setEmptyView(rootView.findViewById(R.id.picture_empty));
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Valid because the adapter shows names in the same order as pictures.
                data.putExtra("SelectPicKey", pictures.get(position).getAbsolutePath());
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        return rootView;
    }

    /** The pictures in dir and its folders (the app keeps its QR codes in Pictures/QRCode). */
    private static void collect(File dir, List<File> pictures, List<String> names) {
        // listFiles gives null for a folder it cannot read, which is then skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Lowercasing the name lets ".JPG" or ".Png" match: "IMG.JPEG" becomes "img.jpeg"
                // and is kept.
                String name = f.getName().toLowerCase();
                // Folders are walked depth first, in the order listFiles returns them; only file
                // names are shown, so files with the same name in different folders look alike.
                if (f.isDirectory()) {
                    collect(f, pictures, names);
                } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    pictures.add(f);
                    names.add(f.getName());
                }
            }
        }
    }
}
