package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.h;

/** Stand-in for the refresh library's pull-down listener (not the library's code). */
public interface d {

    void a_(h refreshLayout);
}
