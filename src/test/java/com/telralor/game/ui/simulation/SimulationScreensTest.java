/*
 * Tests the monitor screens of the simulation section: the logged-out prompt, adding a price
 * monitor from VirtualAnalyzeFragment and editing one in UpDateMonitorFragment. The coin is picked
 * through SearchCoinFragment started for a result, which the tests answer with a bid and a name;
 * the condition is chosen on the SuperAutoComplete by index, and price and time are typed in.
 * After each save the same monitor is reopened by id to check that the values were kept.
 */
package com.telralor.game.ui.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telralor.game.ScreenTestCase;
import com.telralor.game.coinmarket.R;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.ui.NewLoginFragment;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.simulationofcoin.SearchCoinFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SimulationScreensTest extends ScreenTestCase {

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void showMonitor(String id) {
        // Opens the edit screen for the monitor with this id.
        show(UpDateMonitorFragment.class, new Intent().putExtra(UpDateMonitorFragment.EXTRA_MONITOR_ID_KEY, id));
    }

    @Test
    public void loggedOutPromptOpensLoginOrCloses() {
        show(SimulationIsLoginFragment.class, null);
        tap(R.id.confirm_ok);
        assertEquals(NewLoginFragment.class.getName(), started().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS));
        tap(R.id.confirm_cancel);
        assertTrue(activity().isFinishing());
    }

    @Test
    public void virtualAnalysisAddsAMonitorForThePickedCoin() {
        login();
        show(VirtualAnalyzeFragment.class, null);
        tap(R.id.tv_save);
        // Saving before a coin is picked is refused with a toast.
        assertEquals("请选择币种!", ShadowToast.getTextOfLatestToast());

        tap(R.id.ll_monitorTypes);
        ShadowActivity.IntentForResult search = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals("SelectMonitorTypes_Key", search.intent.getStringExtra(SearchCoinFragment.SELECT_MONITOR_TYPES_KEY));
        shadowOf(activity()).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra(SearchCoinFragment.MONITOR_BID_KEY, "ETH").putExtra(SearchCoinFragment.MONITOR_NAME_KEY, "以太坊"));
        assertEquals("以太坊", text(R.id.tv_coinTypes));
        ((SuperAutoComplete) screen.findViewById(R.id.sc_monitorType)).selectItem(1);
        type(R.id.et_price, "0");
        type(R.id.et_time, "5");
        tap(R.id.tv_save);
        // A price of 0 is refused and the screen stays open; 20000 is then accepted and the screen
        // finishes.
        assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
        assertFalse(activity().isFinishing());

        type(R.id.et_price, "20000");
        tap(R.id.tv_save);
        assertTrue(activity().isFinishing());
        // The new monitor is reopened under id 1000, where the saved bid ETH, the condition, the
        // price and the time read back.
        showMonitor("1000");
        assertEquals("ETH", text(R.id.tv_coinTypes));
        assertEquals("小于或等于", text(R.id.sc_monitorType));
        assertEquals("20000", text(R.id.et_price));
        assertEquals("5", text(R.id.et_time));
    }

    @Test
    public void editingAMonitorShowsItAndSavesTheChanges() {
        login();
        showMonitor("1");
        assertEquals("BTC", text(R.id.tv_coinTypes));
        assertEquals("大于或等于", text(R.id.sc_monitorType));
        assertEquals("500000", text(R.id.et_price));
        assertEquals("30", text(R.id.et_time));
        ((SuperAutoComplete) screen.findViewById(R.id.sc_monitorType)).selectItem(1);
        type(R.id.et_price, "450000");
        tap(R.id.ll_monitorTypes);
        shadowOf(activity()).receiveResult(shadowOf(activity()).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(SearchCoinFragment.MONITOR_BID_KEY, "ETH").putExtra(SearchCoinFragment.MONITOR_NAME_KEY, "以太坊"));
        tap(R.id.tv_save);
        assertTrue(activity().isFinishing());

        showMonitor("1");
        assertEquals("ETH", text(R.id.tv_coinTypes));
        assertEquals("小于或等于", text(R.id.sc_monitorType));
        assertEquals("450000", text(R.id.et_price));
        // The time, untouched, stays 30, while the coin, condition and price show the edited
        // values.
        assertEquals("30", text(R.id.et_time));
    }
}
