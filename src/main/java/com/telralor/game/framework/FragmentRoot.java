/*
 * Base class for the app's fragments. onCreateView is final: it wraps the subclass's content in a
 * FrameLayout with a hidden spinner on top, and showLoading toggles that spinner. isAlive is the
 * check request callbacks use before touching views. onActivityResult forwards to one optional
 * ResultListener.
 */
package com.telralor.game.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base of every screen and page: the subclass builds its content view, the page hook refreshes
 * it, requests ask isAlive before they deliver, and showLoading lays a spinner over the content.
 */
public abstract class FragmentRoot extends Fragment {

    /** Gets the activity results of requests this fragment started. */
    public interface ResultListener {
        boolean onResult(int requestCode, int resultCode, Intent data);
    }

    /** The click listener type, in scope for subclasses under its short name. */
    public interface OnClickListener extends View.OnClickListener {
    }

    /**
     * Only one at a time; setting another replaces it.
     */
    private ResultListener resultListener;
    /**
     * Null until onCreateView runs, so showLoading is ignored before then.
     */
    private ProgressBar loadingView;

    protected abstract View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                @Nullable Bundle savedInstanceState);

    /** The page hook: the host calls it when the page is shown again or asked to refresh. */
    public void onPageSelected(int position) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // The subclass may return null, and then the frame holds only the spinner.
        View content = onCreateContentView(inflater, container, savedInstanceState);
        FrameLayout frame = new FrameLayout(inflater.getContext());
        if (content != null) {
            frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingView = new ProgressBar(inflater.getContext());
        loadingView.setVisibility(View.GONE);
        // Added after the content, so it draws above it, centred.
        frame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    /** True while the fragment is added to a running activity and has its view. */
    public boolean isAlive() {
        // getActivity is checked before isFinishing is called, so a detached fragment gives false
        // rather than a crash.
        return isAdded() && getView() != null && getActivity() != null && !getActivity().isFinishing();
    }

    public void showLoading(boolean show, boolean cancelable) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the support library's own handling happens before the listener.
        // Forwarding happens only when a listener is set.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultListener != null) {
            resultListener.onResult(requestCode, resultCode, data);
        }
    }
}
