package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for the refresh library's pull-down listener (not the library's code). */
public interface d {

    void a_(RefreshLayout refreshLayout);
}
