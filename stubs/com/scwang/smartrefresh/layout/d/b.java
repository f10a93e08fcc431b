package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

/** Stand-in for the refresh library's pull-up (load more) listener (not the library's code). */
public interface b {

    void a(h refreshLayout);
}
