/*
 * Checks exchange notices, their detail page and exchange tweets, with each fragment opened
 * through AppTestCase.open and kept in page. rows counts a list's adapter items. pull drives the
 * page's SmartRefreshLayout, pulling up to load the next page or down to reload, then settles. The
 * tests check paging counts, the detail reached from a notice, lists scrolled during a pending
 * refresh, the prompt for an exchange with no notices, and the tweet translation.
 */
package com.telralor.game.ui.infomationfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.game.AppTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.Waiter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Exchange notices, their detail and exchange tweets. */
public class ExchangeNewsTest extends AppTestCase {

    private FragmentRoot page;

    private int rows(int listId) {
        return ((RecyclerView) page.getView().findViewById(listId)).getAdapter().getItemCount();
    }

    private void pull(boolean up) {
        SmartRefreshLayout layout = (SmartRefreshLayout) page.getView().findViewById(R.id.refreshLayout);
        if (up) {
            layout.pullUp();
        } else {
            layout.pullDown();
        }
        Waiter.settle();
    }

    @Test
    public void noticesPageOnAndOpenTheirDetail() {
        page = open(EXChangeNoticeFragment.class, null);
        // Four notices at first, six after loading more, and back to four after a reload, so a
        // reload replaces the extra page.
        assertEquals(4, rows(R.id.recyclerViewNotice));
        pull(true);
        assertEquals(6, rows(R.id.recyclerViewNotice));
        pull(false);
        assertEquals(4, rows(R.id.recyclerViewNotice));
        ((RecyclerView) page.getView().findViewById(R.id.recyclerViewNotice)).getChildAt(0).performClick();
        // The click starts the detail with article id 301, and that same intent opens
        // ExChangeDetailFragment; its WebView must load the notice body and its activity must take
        // the detail title.
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(301, intent.getIntExtra(ExChangeDetailFragment.KEY_ARTICLE_ID, 0));
        page = open(ExChangeDetailFragment.class, intent);
        WebView web = (WebView) page.getView().findViewById(R.id.webViewExChangeDetail);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("币安关于上线新交易对的公告"));
        assertEquals("资讯详情", page.getActivity().getTitle().toString());
    }

    @Test
    public void listsScrollWhileARefreshIsPending() {
        for (Class<? extends FragmentRoot> type : Arrays.asList(EXChangeNoticeFragment.class, EXChangeTwitterFragment.class)) {
            page = open(type, null);
            // Loads a second page first, then starts a reload and scrolls 2000 pixels before
            // settling; scrolling while the refresh is pending must still end with the reload's
            // four rows.
            pull(true);
            int listId = type == EXChangeNoticeFragment.class ? R.id.recyclerViewNotice : R.id.recyclerViewTwitter;
            ((SmartRefreshLayout) page.getView().findViewById(R.id.refreshLayout)).pullDown();
            page.getView().findViewById(listId).scrollBy(0, 2000);
            Waiter.settle();
            assertEquals(4, rows(listId));
        }
    }

    @Test
    public void anExchangeWithoutNoticesShowsThePrompt() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // Built with an exchange key that has no notices and attached to a bare FragmentActivity
        // with commitNow, so the view exists at once; the prompt must show and the list must be
        // hidden.
        page = new EXChangeNoticeFragment("nobody");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        Waiter.settle();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_warm_prompt).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.recyclerViewNotice).getVisibility());
    }

    @Test
    public void tweetsShowTheirTranslationAndPageOn() {
        page = open(EXChangeTwitterFragment.class, null);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerViewTwitter);
        assertEquals(4, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Binance", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // The translation text is trimmed before it is compared.
        assertEquals("新币已上线！", ((TextView) first.findViewById(R.id.tv_contentTranslate)).getText().toString().trim());
        // Loading more adds one tweet.
        pull(true);
        assertEquals(5, rows(R.id.recyclerViewTwitter));
    }
}
