package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.d.b;
import com.scwang.smartrefresh.layout.d.d;

/**
 * Stand-in for the refresh library's layout type (not the library's code), written from its
 * callers. SmartRefreshLayout is the one implementation.
 */
public interface RefreshLayout {

    /** Switches the pull-down gesture on or off (on by default). */
    void B(boolean enabled);

    /** Switches the pull-up gesture on or off (on by default). */
    void C(boolean enabled);

    /** Switches loading more on its own when the content is scrolled to its end (on by default). */
    void w(boolean enabled);

    /** Registers the pull-down listener. */
    void b(d listener);

    /** Registers the pull-up listener. */
    void b(b listener);

    /** Ends the pull-down after delay ms; until then no new pull-down is reported. */
    void l(int delay);

    /** Ends the pull-up after delay ms; until then no new pull-up is reported. */
    void k(int delay);
}
