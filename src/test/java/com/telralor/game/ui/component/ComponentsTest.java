/*
 * Tests two widgets on a bare Robolectric Activity, recording listener calls in lists.
 * SuperAutoComplete.selectItem must show the chosen entry and report its position once, even when
 * the listener calls selectItem again, and must ignore a position past the loaded items. A
 * SwitchView click only asks the listener; the state changes only through setState.
 */
package com.telralor.game.ui.component;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.telralor.game.chongnengbase.ui.SwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void selectItemShowsTheEntryAndReportsItsPositionOnce() {
        final SuperAutoComplete complete = new SuperAutoComplete(activity, null);
        final List<Integer> reported = new ArrayList<>();
        complete.setItems(new String[]{"CNY", "USD", "EUR"}, null);
        complete.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reported.add(position);
                // Re-entering selectItem from the listener is the case under test; reported
                // holding a single 1 shows that the widget did not notify again.
                complete.selectItem(position); // as the pages do
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        complete.selectItem(1);
        // Three items are loaded, so position 7 must change neither the text nor the reports.
        complete.selectItem(7); // not loaded: nothing happens
        assertEquals("USD", complete.getText().toString());
        assertEquals(Arrays.asList(1), reported);
    }

    @Test
    public void tapAsksTheListenerWhichSetsTheState() {
        final SwitchView switchView = new SwitchView(activity, null);
        final List<String> calls = new ArrayList<>();
        switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                calls.add("on");
                switchView.setState(true);
            }

            @Override
            public void toggleToOff(View view) {
                calls.add("off");
            }
        });
        switchView.performClick();
        switchView.performClick();
        // toggleToOff sets no state, so the switch stays on and would ask for off again; resetting
        // it here makes the third click ask for on, giving on, off, on.
        switchView.setState(false);
        switchView.performClick();
        assertEquals(Arrays.asList("on", "off", "on"), calls);
    }
}
