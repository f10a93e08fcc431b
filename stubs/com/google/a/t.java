package com.google.a;

import com.google.zxing.ResultPoint;

/**
 * Stand-in for the scanner library's point type (not the library's code): a finder point zxing
 * reported while decoding.
 */
public class t {

    private final ResultPoint point;

    public t(ResultPoint point) {
        this.point = point;
    }
}
