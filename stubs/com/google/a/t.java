package com.google.a;

import com.google.zxing.ResultPoint;

/** Stand-in for the QR decoder's found-point type (not the library's code): wraps a zxing ResultPoint. */
public class t {

    private final ResultPoint point;

    public t(ResultPoint point) {
        this.point = point;
    }
}
