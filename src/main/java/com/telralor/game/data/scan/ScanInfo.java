/*
 * Holds the ScanResultType enum, which declares no constants.
 */
package com.telralor.game.data.scan;

/**
 * A scan in progress; QRCodeScan keeps its kind while it waits.
 */
public class ScanInfo {

    public enum ScanResultType {
    }
}
