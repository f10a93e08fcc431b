package com.wordplat.ikvstockchart.d;

/**
 * Stand-in for the chart library's colour set (not the library's code): the colours of the three
 * lines of each indicator, first to third, the same for every indicator.
 */
public class d {

    private static final int FIRST = 0xFFFFA000;
    private static final int SECOND = 0xFF2196F3;
    private static final int THIRD = 0xFFE040FB;

    /** MA (and volume): g(), h(), i(). */
    public int I() { return FIRST; }
    public int J() { return SECOND; }
    public int K() { return THIRD; }

    /** MACD: m(), l(), n(). */
    public int W() { return FIRST; }
    public int V() { return SECOND; }
    public int U() { return THIRD; }

    /** KDJ: o(), p(), q(). */
    public int Q() { return FIRST; }
    public int R() { return SECOND; }
    public int S() { return THIRD; }

    /** RSI: r(), s(), t(). */
    public int Y() { return FIRST; }
    public int Z() { return SECOND; }
    public int aa() { return THIRD; }

    /** BOLL: v(), u(), w(). */
    public int M() { return FIRST; }
    public int N() { return SECOND; }
    public int O() { return THIRD; }
}
