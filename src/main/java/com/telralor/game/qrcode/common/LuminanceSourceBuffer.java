/*
 * Holds a picture's grey values, one byte per pixel row after row, so pixel (x, y) sits at index y
 * * width + x. The array is sized once in the constructor.
 */
package com.telralor.game.qrcode.common;

/**
 * The grey values of a width by height picture, one byte a pixel, row after row: what the decoder
 * reads.
 */
public class LuminanceSourceBuffer {

    public final int width;
    public final int height;
    public final byte[] luminances;

    public LuminanceSourceBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        this.luminances = new byte[width * height];
    }
}
