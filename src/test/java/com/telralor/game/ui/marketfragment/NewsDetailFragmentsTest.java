/*
 * Drives the channel news list and the article detail screen through Robolectric, opening each
 * fragment with open() from AppTestCase and reading the resulting views. The page field holds
 * whichever screen the current step opened, and tap and firstTitle read from it, so each test
 * assigns it before using them. Taps are followed by Waiter.settle so the work a tap starts has
 * finished before the next assertion. Started activities are read from the activity's shadow to
 * check which fragment class and article id the next screen is given.
 */
package com.telralor.game.ui.marketfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telralor.game.AppTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.Waiter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A channel's news and a coin article (HotAndBestNewsFragment, MarketNewsDetailFragment). */
public class NewsDetailFragmentsTest extends AppTestCase {

    /**
     * Screen opened by the most recent open call; every helper below reads from it, so it must be
     * set before they are used.
     */
    private FragmentRoot page;

    private TextView textView(View in, int id) {
        return (TextView) in.findViewById(id);
    }

    /**
     * Clicks and then waits with Waiter.settle, so an assertion right after sees the rows or text
     * the click led to; a bare performClick, as in the last step of the first test, skips that
     * wait.
     */
    private void tap(int id) {
        page.getView().findViewById(id).performClick();
        Waiter.settle();
    }

    /**
     * collectStatus is passed through as given; the third test shows that 1 keeps the collect row
     * and 500 hides it.
     */
    private void openArticle(String id, int collectStatus) {
        page = open(MarketNewsDetailFragment.class, new Intent().putExtra(MarketNewsDetailFragment.ARTICLE_ID_KEY, id)
                .putExtra(MarketNewsDetailFragment.COLLECT_STATUS_KEY, collectStatus));
    }

    /**
     * Reads row 0 of the laid-out list, so it reflects the current sort only once settle has
     * applied the reply.
     */
    private String firstTitle() {
        RecyclerView rows = (RecyclerView) page.getView().findViewById(R.id.recyclerViewHotBest);
        return textView(rows.getChildAt(0), R.id.tv_title).getText().toString();
    }

    @Test
    public void channelNewsSortsByDateOrReadingAndOpensAnArticle() {
        page = open(HotAndBestNewsFragment.class, new Intent().putExtra(HotAndBestNewsFragment.BID_EXTRA_KEY, "BTC")
                .putExtra(HotAndBestNewsFragment.PIC_EXTRA_KEY, ""));
        RecyclerView rows = (RecyclerView) page.getView().findViewById(R.id.recyclerViewHotBest);
        assertEquals(2, rows.getAdapter().getItemCount());
        // In the default order this article comes first, and its row carries the pinned label
        // checked next.
        assertEquals("比特币重回6.7万美元，市场情绪回暖", firstTitle());
        assertEquals("置顶", textView(rows.getChildAt(0), R.id.tv_top).getText().toString());
        tap(R.id.tv_newsHot);
        assertEquals("矿工持币量创年内新高", firstTitle());
        tap(R.id.tv_newsBest);
        assertEquals("比特币重回6.7万美元，市场情绪回暖", firstTitle());
        // Clicking a row starts a new activity hosting MarketNewsDetailFragment, with that row's
        // id, 101, as the article id.
        rows.getChildAt(0).performClick();
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(MarketNewsDetailFragment.class.getName(), intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("101", intent.getStringExtra(MarketNewsDetailFragment.ARTICLE_ID_KEY));
        // Both tabs tapped before either reply: the rows of one sort, each once.
        page.getView().findViewById(R.id.tv_newsHot).performClick();
        tap(R.id.tv_newsBest);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void articleIsShownWithItsReadingsAndComments() {
        openArticle("102", 1);
        WebView web = (WebView) page.getView().findViewById(R.id.webViewInfomationDetail);
        // The article body is handed to the WebView through loadDataWithBaseURL, so the title is
        // looked for in the data of the last such call.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("矿工持币量创年内新高"));
        // Checked as a lower bound, so the test holds whether or not opening the article adds to
        // the reading count.
        assertTrue(Integer.parseInt(textView(page.getView(), R.id.tv_readNum).getText().toString()) >= 1530);
        // The comment row opens CommentListFragment keyed by the article id under its extraKey.
        tap(R.id.ll_message);
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(CommentListFragment.class.getName(), intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("102", intent.getStringExtra(CommentListFragment.extraKey));
    }

    @Test
    public void collectShareAndTheHiddenCollectRow() {
        login();
        openArticle("102", 1);
        assertEquals("收藏", textView(page.getView(), R.id.tv_noCollect).getText().toString());
        tap(R.id.ll_collect);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // Reopening with the same status 1 now shows the collected label, so that label does not
        // come only from the status extra, which is unchanged.
        openArticle("102", 1);
        assertEquals("已收藏", textView(page.getView(), R.id.tv_noCollect).getText().toString());
        tap(R.id.ll_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page.getActivity()).getNextStartedActivity().getAction());
        // 500 is the status MyCollectFragment passes when it opens an article from the collection
        // list; with it the collect row is GONE.
        openArticle("102", 500);
        assertEquals(View.GONE, page.getView().findViewById(R.id.ll_collect).getVisibility());
    }
}
