/*
 * Tests the article detail page, which is opened with an article id and a flag. It covers the HTML
 * loaded into its WebView, the activity title chosen by the flag, the read counter, comments,
 * collecting, sharing, login prompts and a failed load. openArticle replaces page on every call,
 * so a second call reopens the same article and shows what the first visit changed. The helpers
 * read from the latest page, and tap settles after each click.
 */
package com.telralor.game.ui.infomationfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telralor.game.AppTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.marketfragment.CommentListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TopDetailFragmentTest extends AppTestCase {

    private TopDetailFragment page;

    /**
     * Both extras are needed: EXTRA_ARTICLE_ID picks the article and EXTRA_FLAG the kind of page.
     * In the tests below, flag 1 and flag 100 give different activity titles.
     */
    private void openArticle(int id, int flag) {
        page = open(TopDetailFragment.class, new Intent().putExtra(TopDetailFragment.EXTRA_ARTICLE_ID, id)
                .putExtra(TopDetailFragment.EXTRA_FLAG, flag));
    }

    private String text(int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        page.getView().findViewById(id).performClick();
        Waiter.settle();
    }

    /**
     * Reads the data of the last loadDataWithBaseURL call recorded by the Robolectric WebView
     * shadow, which is the HTML the page rendered.
     */
    private String shownHtml() {
        return shadowOf((WebView) page.getView().findViewById(R.id.webViewHotDetail)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Takes the next started intent from the activity's shadow and consumes it; it returns null
     * when nothing was started.
     */
    private Intent opened() {
        return shadowOf(page.getActivity()).getNextStartedActivity();
    }

    @Test
    public void articleIsShownAndCountedAsRead() {
        openArticle(101, 1);
        assertTrue(shownHtml().contains("比特币重回6.7万美元，市场情绪回暖"));
        assertEquals("资讯详情", page.getActivity().getTitle().toString());
        openArticle(101, 1);
        // The second open reads the counter after the first visit's read was counted, so the shown
        // number must be above 1280.
        assertTrue(Integer.parseInt(text(R.id.tv_readNum)) > 1280);
    }

    @Test
    public void strategyListOpensAStrategy() {
        DailyStrategyFragment list = open(DailyStrategyFragment.class, null);
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.recyclerViewStrategy);
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        // Robolectric only records a started intent and does not launch it, so the test reopens
        // the article itself with the id and flag 100 taken from that intent.
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(100, intent.getIntExtra(TopDetailFragment.EXTRA_FLAG, 0));
        openArticle(intent.getIntExtra(TopDetailFragment.EXTRA_ARTICLE_ID, 0), 100);
        assertTrue(shownHtml().contains("每日策略：比特币关注6.8万阻力"));
        assertEquals("攻略详情", page.getActivity().getTitle().toString());
    }

    @Test
    public void commentsOpenWithTheArticleId() {
        openArticle(101, 1);
        tap(R.id.ll_message);
        Intent intent = opened();
        // Comments open in CommonFragmentActivity with the fragment class in EXTRA_FRAGMENT_CLASS,
        // and the article id is passed as a String although the page was given an int.
        assertEquals(CommentListFragment.class.getName(), intent.getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("101", intent.getStringExtra(CommentListFragment.extraKey));
    }

    @Test
    public void collectAndUncollectFollowTheUsersCollection() {
        login();
        openArticle(101, 1);
        // The logged-in user starts with this article collected. Each tap toggles it, and each
        // reopen shows that the toggled state was kept.
        assertEquals("已收藏", text(R.id.tv_noCollect));
        tap(R.id.ll_collect);
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        openArticle(101, 1);
        assertEquals("收藏", text(R.id.tv_noCollect));
        tap(R.id.ll_collect);
        openArticle(101, 1);
        assertEquals("已收藏", text(R.id.tv_noCollect));
    }

    @Test
    public void shareGoesToTheChooser() {
        login();
        openArticle(101, 1);
        tap(R.id.ll_share);
        // Sharing starts an ACTION_CHOOSER intent and still shows the success toast.
        assertEquals(Intent.ACTION_CHOOSER, opened().getAction());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginOnlyActionsAskForALogin() {
        openArticle(101, 1);
        // Each of these ids needs a login, so a logged-out tap shows an AlertDialog. Dismissing it
        // before the next tap makes the latest dialog always the one just shown.
        for (int id : new int[]{R.id.ll_collect, R.id.ll_share, R.id.et_newsComment}) {
            tap(id);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            prompt.dismiss();
        }
        // After the prompts are dismissed, the collect label is unchanged and no activity was
        // started.
        assertEquals("收藏", text(R.id.tv_noCollect));
        assertEquals(null, opened());
    }

    @Test
    public void aFailedLoadEndsTheSpinner() {
        openArticle(999, 1);
        ViewGroup frame = (ViewGroup) page.getView();
        // The spinner is taken as the last child of the fragment's root ViewGroup, so this breaks
        // if the layout adds a view after it.
        ProgressBar spinner = (ProgressBar) frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
