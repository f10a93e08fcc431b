package com.google.a;

import com.google.zxing.Result;

/** Stand-in for the QR decoder's result type (not the library's code): wraps a zxing Result. */
public class r {

    private final Result result;

    public r(Result result) {
        this.result = result;
    }

    /** The decoded text. */
    public String a() {
        return result.getText();
    }
}
