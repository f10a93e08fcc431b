package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for the refresh library's pull-up (load more) listener (not the library's code). */
public interface b {

    void a(RefreshLayout refreshLayout);
}
