/*
 * Shows each profile, settings, feedback, message and collection screen with show() from
 * ScreenTestCase, types into fields, taps buttons and checks toasts, texts and whether the
 * activity finishes. screen is the root view of the shown fragment and is read by type, text, list
 * and the swipe-delete helper. Steps that wait on a reply are followed by Waiter.settle. The two
 * list tests also lay the RecyclerView out by hand, so they can see it empty before the reload's
 * reply arrives. The internal-test case sets a static flag on GameApp by reflection and advances
 * the main looper clock to reach the delayed logout.
 */
package com.telralor.game.ui.minefragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.telralor.game.GameApp;
import com.telralor.game.ScreenTestCase;
import com.telralor.game.account.UserManager;
import com.telralor.game.coinmarket.R;
import com.telralor.game.net.ApiRequest;
import com.telralor.game.net.Waiter;
import com.telralor.game.ui.MainActivity;
import com.telralor.game.ui.marketfragment.CommentListFragment;
import com.telralor.game.ui.marketfragment.MarketNewsDetailFragment;
import com.telralor.game.ui.snapshot.PictureSelectFragment;
import com.telralor.game.ui.userdata.CoinPrefs;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

public class MineScreensTest extends ScreenTestCase {

    /**
     * setText still fires the field's text watchers, which the remaining-characters check in the
     * feedback test relies on.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aboutShowsTheServersTextOrThatItFailed() {
        show(MyAboutUSFragment.class, null);
        assertTrue(text(R.id.tv_usContent).contains("币市行情"));
        // Pointing BASE_URL at a closed local port makes the request fail, so the second show ends
        // in the failure toast with the root's second child GONE.
        ApiRequest.BASE_URL = "http://localhost:1";
        show(MyAboutUSFragment.class, null);
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((ViewGroup) screen).getChildAt(1).getVisibility());
    }

    @Test
    public void messageTypeScreenShows() {
        show(MyMessageTypeFragment.class, null);
        assertTrue(screen.isShown());
    }

    @Test
    public void feedbackCountsDownRefusesEmptyTextAndSubmits() {
        show(MyFeedBackFragment.class, null);
        // Text made only of spaces counts as empty, so the submit is refused with the please-enter
        // toast.
        type(R.id.et_inputSuggestion, "   ");
        tap(R.id.mBtnSubmitInfo);
        assertEquals("请输入您的建议或意见！！！", ShadowToast.getTextOfLatestToast());
        type(R.id.et_inputSuggestion, "行情很好用");
        // Five characters leave 195, so the counter counts down from 200.
        assertEquals("还可以输入195字", text(R.id.tv_mind));
        tap(R.id.mBtnSubmitInfo);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity().isFinishing());
    }

    @Test
    public void profileEditSavesTheNicknameAndUploadsThePickedAvatar() throws Exception {
        login();
        show(UserInfoFragment.class, null);
        assertEquals("币圈小白", text(R.id.et_nickName));
        assertEquals("13800138000", text(R.id.et_phoneNum));
        // Choosing an avatar starts PictureSelectFragment for a result with a limit of one
        // picture; the chosen path comes back under SelectPicKey.
        tap(R.id.ll_selectHeadPic);
        Intent pick = shadowOf(activity()).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectFragment.class.getName(), pick.getStringExtra("CommonFragmentActivity_Fragment"));
        assertEquals(1, pick.getIntExtra("SelectPicLimitKey", 0));
        // An 8x8 PNG written to the cache gives a real image file, while the zero-length empty.png
        // is handed back first to reach the refusal branch.
        File picture = new File(activity().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File empty = new File(activity().getCacheDir(), "empty.png");
        assertTrue(empty.createNewFile());
        shadowOf(activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SelectPicKey", empty.getPath()));
        tap(R.id.tv_saveInfo);
        // The empty file leads to the choose-a-picture toast, and the root's second child stays
        // GONE.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((ViewGroup) screen).getChildAt(1).getVisibility());
        tap(R.id.ll_selectHeadPic);
        pick = shadowOf(activity()).getNextStartedActivityForResult().intent;
        shadowOf(activity()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("SelectPicKey", picture.getPath()));
        type(R.id.et_nickName, "老韭菜");
        tap(R.id.tv_saveInfo);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Success finishes the activity and updates the user held by UserManager: the new name and
        // an image URL ending in .png.
        assertTrue(activity().isFinishing());
        assertEquals("老韭菜", UserManager.getInstance().getUser().getName());
        assertTrue(UserManager.getInstance().getUser().getImageUrl().endsWith(".png"));
    }

    @Test
    public void profileWithAnEmptyNicknameIsRefusedThenANicknameAloneIsSaved() {
        login();
        show(UserInfoFragment.class, null);
        // A single space counts as an empty nickname, so the save is refused and the screen stays
        // open; a nickname with no new picture is then saved on its own.
        type(R.id.et_nickName, " ");
        tap(R.id.tv_saveInfo);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity().isFinishing());
        type(R.id.et_nickName, "老韭菜");
        tap(R.id.tv_saveInfo);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity().isFinishing());
        assertEquals("老韭菜", UserManager.getInstance().getUser().getName());
        assertEquals(View.GONE, ((ViewGroup) screen).getChildAt(1).getVisibility());
    }

    @Test
    public void settingsChooseTheCurrencyShowVersionAndClearTheCache() {
        login();
        show(MySettingFragment.class, null);
        assertEquals("1.0", text(R.id.tv_currentVersion));
        tap(R.id.ll_coinType);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not really shown, so its click listener is called directly with the dollar
        // item, and settle lets the choice be applied; both the label and CoinPrefs read 美元
        // afterwards.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.dollor));
        Waiter.settle();
        assertEquals("美元", text(R.id.et_coinTypes));
        assertEquals("美元", CoinPrefs.getCoinType());
        // After clearing, the size label reads (0KB) and a success toast appears.
        tap(R.id.ll_clearCache);
        assertEquals("(0KB)", text(R.id.tv_cacheSize));
        assertEquals("缓存清除成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void internalTestSettingsSwitchOfflineThenLogOutAndRestart() {
        // internalTest is set by reflection before the screen is shown; with it on, the
        // online-mode switch row is visible.
        ReflectionHelpers.setStaticField(GameApp.class, "internalTest", true);
        login();
        show(MySettingFragment.class, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.switch_online_mode_ll).getVisibility());
        assertEquals("线上模式[已开启]", text(R.id.online_mode_des));
        tap(R.id.online_mode_switch_btn);
        assertEquals("线上模式[已关闭]", text(R.id.online_mode_des));
        assertTrue(GameApp.isOfflineMode());
        // After 2 seconds of idling nothing has started yet; after 5 more, 7 in all, the user is
        // logged out, MainActivity is started exactly once and the settings activity finishes, so
        // the restart comes after more than 2 and at most 7 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertNull(started());
        assertTrue(activity().isFinishing());
    }

    private RecyclerView list(int id) {
        return (RecyclerView) screen.findViewById(id);
    }

    /** Lays the list out, as the next frame does. */
    private static void frame(RecyclerView list) {
        // Measures at the list's current size with EXACTLY and lays it out at the same bounds, so
        // the children reflect the adapter's data at once rather than on the next frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Taps the swipe menu's 删除 in row n. */
    private void delete(RecyclerView list, int n) {
        ArrayList<View> found = new ArrayList<>();
        // Looks for the delete button by its visible text inside row n's view, then clicks the
        // first match and waits for the delete to finish.
        list.getChildAt(n).findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Waiter.settle();
    }

    @Test
    public void messagesOpenACommentReplySwipeDeleteAndReloadOnPull() {
        login();
        show(MyMessageFragment.class, null);
        RecyclerView messages = list(R.id.listview);
        assertEquals(2, messages.getAdapter().getItemCount());
        ((ViewGroup) messages.getChildAt(0)).getChildAt(0).performClick();
        Intent comments = started();
        assertEquals(CommentListFragment.class.getName(), comments.getStringExtra("CommonFragmentActivity_Fragment"));
        assertEquals("BTC", comments.getStringExtra(CommentListFragment.extraKey));
        delete(messages, 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, messages.getAdapter().getItemCount());
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).pullUp();
        frame(messages);
        assertEquals(0, messages.getChildCount());
        Waiter.settle();
        assertEquals(1, messages.getAdapter().getItemCount());
    }

    @Test
    public void collectionOpensAnArticleAndSwipeDeletesTillEmpty() {
        login();
        MyCollectFragment page = show(MyCollectFragment.class, null);
        RecyclerView collects = list(R.id.rvCollect);
        // loadCollects is called by reflection to start a load after show; laying the list out
        // straight away shows it empty until settle applies the reply with two items.
        ReflectionHelpers.callInstanceMethod(page, "loadCollects");
        frame(collects);
        assertEquals(0, collects.getChildCount());
        Waiter.settle();
        assertEquals(2, collects.getAdapter().getItemCount());
        ((ViewGroup) collects.getChildAt(0)).getChildAt(0).performClick();
        Intent article = started();
        assertEquals(MarketNewsDetailFragment.class.getName(), article.getStringExtra("CommonFragmentActivity_Fragment"));
        // Articles opened from the collection carry collect status 500, which the detail screen
        // takes as a reason to hide its collect row.
        assertEquals(500, article.getIntExtra(MarketNewsDetailFragment.COLLECT_STATUS_KEY, 0));
        delete(collects, 0);
        // Deleting row 0 twice empties the two-item list, after which the empty-list prompt
        // becomes visible.
        delete(collects, 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_warm_prompt).getVisibility());
    }
}
