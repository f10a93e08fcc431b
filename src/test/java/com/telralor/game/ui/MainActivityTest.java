/*
 * Runs MainActivity under Robolectric's own runner, without the AppTestCase setup. It checks the
 * tab host: MainFragment sits in the content container, the five tab titles come in order, and
 * tapping a tab shows its page and hides the one before. The pages are children of main_pages in
 * the same order as the tabs, so index 2 names both the Finance tab and its page.
 */
package com.telralor.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.coinmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheTabHost() {
        // setupActivity drives the activity through create, start and resume, so the fragment and
        // the tabs exist when they are checked.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MainFragment);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("行情", "资讯", "财经", "模拟", "我的"), titles);
        ViewGroup pages = (ViewGroup) activity.findViewById(R.id.main_pages);
        assertEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick(); // tap the Finance tab
        // The click on the tab's own view must move the selection and also swap which page is
        // visible.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, pages.getChildAt(2).getVisibility());
        assertEquals(View.GONE, pages.getChildAt(0).getVisibility());
    }
}
