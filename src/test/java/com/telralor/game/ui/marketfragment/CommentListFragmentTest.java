/*
 * Tests the comment list opened with a relevance id. It covers the sectioned rows and their nested
 * replies, a second load-more started while the first is unanswered, posting a comment, and
 * replying until the thread's collapse toggle appears. Rows are found by their visible comment
 * text rather than by position. replies(comment) looks the row up again on every call, so it
 * follows the row after the list rebinds. QUESTION is a comment in the BTC list that starts with
 * two replies.
 */
package com.telralor.game.ui.marketfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.telralor.game.AppTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.Waiter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class CommentListFragmentTest extends AppTestCase {

    private static final String QUESTION = "比特币这波能到7万吗？";

    private CommentListFragment page;

    private void openComments(String relevanceId) {
        page = open(CommentListFragment.class, new Intent().putExtra(CommentListFragment.extraKey, relevanceId));
    }

    /** The first shown row whose comment is text. */
    private View row(String text) {
        RecyclerView rows = (RecyclerView) page.getView().findViewById(R.id.rvComment);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView content = (TextView) rows.getChildAt(i).findViewById(R.id.tv_commentContent);
            // isShown skips content views that are hidden or inside a hidden parent. When nothing
            // matches, the method returns null and the callers that dereference it throw
            // NullPointerException.
            if (content.isShown() && content.getText().toString().equals(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private ViewGroup replies(String comment) {
        return (ViewGroup) row(comment).findViewById(R.id.ll_addReplay);
    }

    /**
     * Counts only the VISIBLE children of ll_addReplay, because the container can hold more
     * replies than a collapsed thread shows.
     */
    private int shownReplies(String comment) {
        int shown = 0;
        for (int i = 0; i < replies(comment).getChildCount(); i++) {
            shown += replies(comment).getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    private void reply(String comment, String text) {
        // Clicking child 0 of the reply container opens the reply sheet, which is the latest
        // PopupWindow; the input is filled and sent from that sheet.
        replies(comment).getChildAt(0).performClick();
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) sheet.findViewById(R.id.comment_input_text)).setText(text);
        sheet.findViewById(R.id.comment_input_send).performClick();
        Waiter.settle();
    }

    private void send(String text) {
        ((EditText) page.getView().findViewById(R.id.et_inputCommentContent)).setText(text);
        page.getView().findViewById(R.id.send_msg_btn).performClick();
        Waiter.settle();
    }

    @Test
    public void commentsShowInSectionsWithTheirReplies() {
        openComments("BTC");
        RecyclerView rows = (RecyclerView) page.getView().findViewById(R.id.rvComment);
        // Five items, counting the section header rows; row 0 is a header with a section title.
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("热门评论", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, shownReplies(QUESTION));
        // Reply child 1 shows the replier's name followed by a colon.
        assertEquals("韭菜花:", ((TextView) replies(QUESTION).getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aPullUpBeforeTheLastLoadAnswersShowsEachCommentOnce() {
        openComments("BTC");
        SmartRefreshLayout refresh = (SmartRefreshLayout) page.getView().findViewById(R.id.refreshLayout);
        // The first pull-up starts a load. Clearing the private loading field by reflection lets a
        // second pull-up start before the first has answered, and the list must still hold five
        // items, each comment once.
        refresh.pullUp();
        ReflectionHelpers.setField(refresh, "loading", false); // its 2 s are over, no reply yet
        refresh.pullUp();
        Waiter.settle();
        assertEquals(5, ((RecyclerView) page.getView().findViewById(R.id.rvComment)).getAdapter().getItemCount());
    }

    @Test
    public void writeAComment() {
        login();
        openComments("102");
        send("矿工真的在囤币");
        assertNotNull(row("矿工真的在囤币"));
        // Input of only spaces is refused with the empty-input toast, the same as no text.
        send("  ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyThenExpandAndCollapseLongThreads() {
        login();
        openComments("BTC");
        reply(QUESTION, "回复一");
        assertEquals("您已回复！！！！", ShadowToast.getTextOfLatestToast());
        // One added reply makes three in the thread, still too few for the more-toggle.
        assertEquals(3, shownReplies(QUESTION));
        TextView more = (TextView) row(QUESTION).findViewById(R.id.tv_more);
        assertEquals(View.GONE, more.getVisibility());
        for (String text : new String[]{"回复二", "回复三", "回复四"}) {
            reply(QUESTION, text);
        }
        more = (TextView) row(QUESTION).findViewById(R.id.tv_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        // With six replies only five show. The toggle expands the thread to six and changes its
        // label, and a second tap collapses it to five again.
        assertEquals(5, shownReplies(QUESTION));
        more.performClick();
        assertEquals(6, shownReplies(QUESTION));
        assertEquals("收起", more.getText().toString());
        more.performClick();
        assertEquals(5, shownReplies(QUESTION));
        assertEquals("查看更多", more.getText().toString());
        // The row's holder rebound to the header above it, which has no replies.
        RecyclerView rows = (RecyclerView) page.getView().findViewById(R.id.rvComment);
        // Binding position 0 into the same holder must hide its more-toggle, so a reused row does
        // not keep the previous thread's toggle.
        rows.getAdapter().onBindViewHolder(rows.getChildViewHolder(row(QUESTION)), 0);
        assertEquals(View.GONE, more.getVisibility());
    }
}
