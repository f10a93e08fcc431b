/*
 * A page object that is not itself a Fragment: it keeps the FragmentRoot that hosts it for views
 * and requests. rootView and initialized are for subclasses to track the view built once in
 * createView. lazyLoad and refreshData do nothing by default.
 */
package com.telralor.game.framework;

import android.view.View;

/**
 * A tab page that borrows its host FragmentRoot for the Fragment API. The host builds it, shows
 * its view and calls lazyLoad each time the page is shown.
 */
public abstract class BaseFragment {

    protected FragmentRoot root;
    protected View rootView;
    protected boolean initialized;

    public BaseFragment(FragmentRoot root) {
        this.root = root;
    }

    /** Builds (once) and returns the page's view. */
    public abstract View createView();

    /** Called on every show: the first call loads the page, later ones refresh it. */
    public void lazyLoad() {
    }

    public void refreshData(int flag) {
    }
}
