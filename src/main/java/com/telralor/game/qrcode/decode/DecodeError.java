/*
 * The outcome code a decode listener receives along with a success or a failure.
 */
package com.telralor.game.qrcode.decode;

/** The outcome passed with a decode: NONE on success, FAILED when no QR code could be read. */
public enum DecodeError {
    NONE, FAILED
}
