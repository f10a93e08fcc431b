/*
 * Tests the Finance tab of the main screen. Each test starts MainActivity, picks the tab by its
 * title and then works on the page view, which is the grandparent of the post button. Every tap
 * and tab switch is followed by Waiter.settle, so pending requests answer before anything is read.
 * Screens opened from the page are checked by the fragment class name carried in the next started
 * intent. showFinance sets the shared fields main and page, so it must run before tap or opened;
 * the recreation test is the exception and drives its own activity controller.
 */
package com.telralor.game.ui;

import static com.telralor.game.ui.Shows.shows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.AppTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.financefragment.PostedMessageFragment;
import com.telralor.game.ui.minefragment.MyMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The Finance tab: the news hub, its message badge, post and messages. */
public class FinanceTabTest extends AppTestCase {

    private MainActivity main;
    /**
     * Root of the Finance page. Lookups such as R.id.tv_message_tips go through it so they stay
     * inside this tab; findViewById on the activity would return the first view with that id
     * anywhere in the window.
     */
    private View page;

    private void showFinance() {
        main = startMain();
        selectTab("财经");
        page = (View) main.findViewById(R.id.tv_postedMessage).getParent().getParent();
    }

    /**
     * Selects every tab whose text equals title, and a title with no match leaves the selection as
     * it was. The settle afterwards lets the newly shown tab finish loading.
     */
    private void selectTab(String title) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.equals(tabs.getTabAt(i).getText().toString())) {
                tabs.getTabAt(i).select();
            }
        }
        Waiter.settle();
    }

    /**
     * Reads the next intent Robolectric recorded for main. It is null when nothing was started,
     * and the getStringExtra call then throws NullPointerException.
     */
    private String opened() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS);
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
        Waiter.settle();
    }

    @Test
    public void newsHubHasFourPagesOnTabs() {
        showFinance();
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tabLayouts);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.getTabAt(i).getText().toString();
        }
        assertEquals(Arrays.asList("快讯", "要闻", "交易所公告", "交易所推特"), Arrays.asList(titles));
        // Index 2 is the third title in the list checked above, so the pager has to follow the tab
        // to page 2. shows polls because the pager may move after the settle.
        tabs.getTabAt(2).select();
        Waiter.settle();
        shows(2, () -> ((ViewPager) page.findViewById(R.id.mViewPager)).getCurrentItem());
    }

    @Test
    public void badgeCountsUnreadAndIsReloadedOnReShow() {
        login();
        showFinance();
        TextView badge = (TextView) page.findViewById(R.id.tv_message_tips);
        shows(View.VISIBLE, () -> badge.getVisibility());
        shows("1", () -> badge.getText().toString());
        tap(R.id.tv_message);
        assertEquals(MyMessageFragment.class.getName(), opened());
        // The message list is requested directly with a null callback, and the badge is then
        // expected to become invisible, so this request is what changes the unread count the page
        // must pick up.
        new ApiRequest(ApiRequest.BASE_URL + "/currencyMarket/user/get_msg_list", 1).send((ApiRequest.ApiCallback) null);
        Waiter.settle();
        // Switching away and back is the re-show that has to reload the badge. The badge reference
        // taken earlier is checked again, so the page must reuse its view rather than inflate a
        // new one.
        selectTab("行情");
        selectTab("财经");
        shows(View.INVISIBLE, () -> badge.getVisibility());
    }

    @Test
    public void postOpensThePostScreen() {
        showFinance();
        tap(R.id.tv_postedMessage);
        assertEquals(PostedMessageFragment.class.getName(), opened());
    }

    @Test
    public void flashPricesKeepTheRiseColourWhenTheScreenIsRecreated() {
        // The controller is kept so that recreate can run a full destroy-and-create cycle.
        // Afterwards main must be fetched again, because screen.get then returns the new activity.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        selectTab("财经");
        screen.recreate();
        main = screen.get();
        selectTab("财经");
        // The rise colour must survive the rebuild; the view checked is the first R.id.item_rose
        // found in the window.
        shows(Color.RED, () -> ((TextView) main.findViewById(R.id.item_rose)).getCurrentTextColor());
    }
}
