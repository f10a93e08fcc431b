/*
 * Holds only the nested PopupCallback, a callback with two outcomes and no state.
 */
package com.telralor.game.ui.component;

/** The listener types the popups take. */
public class PopupListeners {

    /** The popup's outcome: confirmed or cancelled. */
    public interface PopupCallback {
        void onConfirm();

        void onCancel();
    }
}
