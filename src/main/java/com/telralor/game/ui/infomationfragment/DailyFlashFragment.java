/*
 * Shows a list of twenty identical rows inflated from item_trace. onCreateContentView stores the
 * inflater in a field, inflates the page, then setupList attaches a TraceAdapter. The adapter's
 * getView reads that field, so the inflater must be stored before any row is built.
 */
package com.telralor.game.ui.infomationfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;

/**
 * Description :实时追踪
 */

public class DailyFlashFragment extends FragmentRoot {

    private View rootView;
    private LayoutInflater inflater;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_daily_flash, container, false);

        setupList();

        return rootView;
    }

    private void setupList() {

        ListView traceListView = (ListView) rootView.findViewById(R.id.rvTrace);
        traceListView.setAdapter(new TraceAdapter());
    }

    @Override
    public void onPageSelected(int position) {

    }

    class TraceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is fixed at 20 and does not depend on any data; getItem and getItemId
            // give null and 0 for every position.
            return 20;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TraceHolder tmpHolder;
            // A new row gets a TraceHolder kept in its tag; a recycled convertView already carries
            // one, so the tag lookup returns it instead of inflating again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_trace, null);
                tmpHolder = new TraceHolder();
                convertView.setTag(tmpHolder);
            } else {
                tmpHolder = (TraceHolder) convertView.getTag();
            }
            return convertView;
        }

    }

    class TraceHolder {
        TextView label;

    }
}
