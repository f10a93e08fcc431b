package com.wordplat.ikvstockchart.d;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the chart library's entry set (not the library's code): the bars, oldest first. */
public class c {

    private final List<a_2> entries = new ArrayList<>();

    public void a(a_2 entry) {
        entries.add(entry);
    }

    public List<a_2> entries() {
        return entries;
    }

    /** Computes every bar's indicators; called once all bars are added. */
    public void k() {
        float ema12 = 0, ema26 = 0, dea = 0, kdjK = 50, kdjD = 50;
        for (int n = 0; n < entries.size(); n++) {
            a_2 e = entries.get(n);
            e.ma5 = average(n, 5, false);
            e.ma10 = average(n, 10, false);
            e.ma20 = average(n, 20, false);
            e.volumeMa5 = average(n, 5, true);
            e.volumeMa10 = average(n, 10, true);
            ema12 = n == 0 ? e.close : ema12 + (e.close - ema12) * 2 / 13;
            ema26 = n == 0 ? e.close : ema26 + (e.close - ema26) * 2 / 27;
            e.dif = ema12 - ema26;
            dea = n == 0 ? e.dif : dea + (e.dif - dea) * 2 / 10;
            e.dea = dea;
            e.macd = 2 * (e.dif - dea);
            float high = e.high, low = e.low;
            for (int m = Math.max(0, n - 8); m < n; m++) {
                high = Math.max(high, entries.get(m).high);
                low = Math.min(low, entries.get(m).low);
            }
            float rsv = high == low ? 50 : (e.close - low) / (high - low) * 100;
            kdjK = (2 * kdjK + rsv) / 3;
            kdjD = (2 * kdjD + kdjK) / 3;
            e.kdjK = kdjK;
            e.kdjD = kdjD;
            e.kdjJ = 3 * kdjK - 2 * kdjD;
            e.rsi6 = rsi(n, 6);
            e.rsi12 = rsi(n, 12);
            e.rsi24 = rsi(n, 24);
            float variance = 0;
            int from = Math.max(0, n - 19);
            for (int m = from; m <= n; m++) {
                variance += (entries.get(m).close - e.ma20) * (entries.get(m).close - e.ma20);
            }
            float deviation = (float) Math.sqrt(variance / (n - from + 1));
            e.bollMid = e.ma20;
            e.bollUpper = e.ma20 + 2 * deviation;
            e.bollLower = e.ma20 - 2 * deviation;
        }
    }

    /** The mean close (or volume) of the bars up to n, over count bars or as many as there are. */
    private float average(int n, int count, boolean volume) {
        int from = Math.max(0, n - count + 1);
        float sum = 0;
        for (int m = from; m <= n; m++) {
            sum += volume ? entries.get(m).volume : entries.get(m).close;
        }
        return sum / (n - from + 1);
    }

    /** Rises as a share of all moves of the close over the last count changes up to n, in %. */
    private float rsi(int n, int count) {
        float rise = 0, fall = 0;
        for (int m = Math.max(1, n - count + 1); m <= n; m++) {
            float change = entries.get(m).close - entries.get(m - 1).close;
            rise += Math.max(0, change);
            fall += Math.max(0, -change);
        }
        return rise + fall == 0 ? 50 : rise / (rise + fall) * 100;
    }
}
