/*
 * A bottom sheet for typing a comment. createView builds the field and wires both buttons to
 * onClick. onClick reports send or cancel to the listener and then closes the sheet. Because
 * BasePopup keeps the window, the text stays in the field for the next show.
 */
package com.telralor.game.ui.component;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.telralor.game.coinmarket.R;

/**
 * A bottom sheet with one text field and send/cancel buttons. Either button tells the listener,
 * then closes the sheet; the listener reads the text with getInputText.
 */
public class CommentInputDialog extends BasePopup implements View.OnClickListener {

    public interface InputDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final String hint;
    private final InputDialogListener listener;
    /**
     * Set only in createView, so it exists only after the first show; getInputText needs that to
     * have happened.
     */
    private EditText input;

    public CommentInputDialog(Activity activity, String hint, InputDialogListener listener) {
        super(activity);
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.dialog_comment_input, null, false);
        input = (EditText) root.findViewById(R.id.comment_input_text);
        input.setHint(hint);
        root.findViewById(R.id.comment_input_send).setOnClickListener(this);
        root.findViewById(R.id.comment_input_cancel).setOnClickListener(this);
        return root;
    }

    public String getInputText() {
        return input.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Any click that is not send, that is the cancel button, counts as a cancel.
        if (v.getId() == R.id.comment_input_send) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
        // Closing after the listener has been told lets the listener still read the text with
        // getInputText.
        close();
    }
}
