package com.wordplat.ikvstockchart.d;

/**
 * Stand-in for the chart library's K-line entry (not the library's code): one bar, with the
 * indicator values its entry set (c.k()) computes from the bars before it.
 */
public class a_2 {

    public final float open;
    public final float high;
    public final float low;
    public final float close;
    public final int volume;
    public final String date;
    float ma5, ma10, ma20, volumeMa5, volumeMa10;
    float dif, dea, macd, kdjK, kdjD, kdjJ, rsi6, rsi12, rsi24, bollMid, bollUpper, bollLower;

    public a_2(float open, float high, float low, float close, int volume, String date) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
        this.date = date;
    }

    /** MA5, MA10, MA20 of the close. */
    public float g() { return ma5; }
    public float h() { return ma10; }
    public float i() { return ma20; }

    /** MA5, MA10 of the volume. */
    public float j() { return volumeMa5; }
    public float k() { return volumeMa10; }

    /** MACD (12, 26, 9): DIF, DEA and the bar 2 x (DIF - DEA). */
    public float m() { return dif; }
    public float l() { return dea; }
    public float n() { return macd; }

    /** KDJ (9, 3, 3). */
    public float o() { return kdjK; }
    public float p() { return kdjD; }
    public float q() { return kdjJ; }

    /** RSI 6, 12, 24. */
    public float r() { return rsi6; }
    public float s() { return rsi12; }
    public float t() { return rsi24; }

    /** BOLL (20, 2): middle, upper, lower band. */
    public float v() { return bollMid; }
    public float u() { return bollUpper; }
    public float w() { return bollLower; }
}
