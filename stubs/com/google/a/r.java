package com.google.a;

import com.google.zxing.Result;

/**
 * Stand-in for the scanner library's result type (not the library's code): wraps a zxing Result;
 * a() gives the decoded text.
 */
public class r {

    private final Result result;

    public r(Result result) {
        this.result = result;
    }

    public String a() {
        return result.getText();
    }
}
