/*
 * Opens finance and information pages through AppTestCase.open and checks what they list, what a
 * tap starts, and that screens with no navigation still show their layouts. page holds the
 * fragment a test opened. The flash-info test builds its host activity directly, so that it can
 * run that setup and the first main-looper idle together under the Backend class lock.
 */
package com.telralor.game.ui.financefragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.game.AppTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.host.BannerListHost;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.infomationfragment.DailyFlashFragment;
import com.telralor.game.ui.infomationfragment.NewsFlashDetailFragment;
import com.telralor.game.ui.infomationfragment.TopDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Backend;

public class FinancePagesTest extends AppTestCase {

    private FragmentRoot page;

    @Test
    public void headlinesRefreshInPlaceAndOpenAnArticle() {
        page = open(BriefFragment.class, null);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerViewInformation);
        // A pull-down refresh must leave seven rows, so it replaces the headlines rather than
        // adding to them.
        assertEquals(7, list.getAdapter().getItemCount());
        ((SmartRefreshLayout) page.getView().findViewById(R.id.refreshLayout)).pullDown();
        Waiter.settle();
        assertEquals(7, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // Tapping the first headline must start a screen with article id 101; the default of 0
        // makes a missing extra fail.
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(101, intent.getIntExtra(TopDetailFragment.EXTRA_ARTICLE_ID, 0));
    }

    @Test
    public void flashInfoShowsFlashesThatComeAfterItsListIsLaidOut() {
        Intent intent = intentFor(FlashInfoFragment.class);
        RecyclerView list;
        synchronized (Backend.class) { // the stand-in answers once the empty list is laid out
            // The empty list is laid out inside the block, before the lock is released; after
            // settling, all seven flashes must be present as laid-out children.
            list = (RecyclerView) Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get().findViewById(R.id.mRvSticky);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Waiter.settle();
        assertEquals(7, list.getChildCount());
    }

    @Test
    public void postedMessageConfirmsOrCloses() {
        page = open(PostedMessageFragment.class, null);
        page.getView().findViewById(R.id.tv_confirmPosted).performClick();
        // Confirming shows the toast, and cancelling finishes the activity.
        assertEquals("4545", ShadowToast.getTextOfLatestToast());
        page.getView().findViewById(R.id.tv_cancelPosted).performClick();
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void screensNothingOpensShowTheirLayouts() {
        // Each list must come up with its full count: twenty answers, twenty flash rows and thirty
        // banner entries.
        assertEquals(20, ((RecyclerView) open(QuestionsAnswerFragment.class, null).getView()
                .findViewById(R.id.mRvQuestionAnswer)).getAdapter().getItemCount());
        assertEquals(20, ((ListView) open(DailyFlashFragment.class, null).getView().findViewById(R.id.rvTrace)).getCount());
        assertEquals(30, ((RecyclerView) ((ViewGroup) open(BannerListHost.class, null).getView()).getChildAt(0))
                .getAdapter().getItemCount());
        // These pages are checked only for a shown view.
        for (Class<? extends FragmentRoot> type : Arrays.asList(FlashInfoFragment.class, NewsFlashDetailFragment.class,
                WealthFragment.class)) {
            assertTrue(open(type, null).getView().isShown());
        }
        // StrategyFragment is hosted by building CommonFragmentActivity directly from its intent,
        // and its content fragment must show.
        Intent intent = intentFor(StrategyFragment.class);
        CommonFragmentActivity host = Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup().get();
        assertTrue(host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().isShown());
    }
}
