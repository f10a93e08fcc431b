/*
 * Computes the MD5 of a string's UTF-8 bytes as lowercase hex, the form the server compares
 * against.
 */
package com.telralor.game.chongnengbase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash the server expects for signs, account ids and passwords: MD5 of the UTF-8 text, as 32
 * lowercase hex digits.
 */
public class HashUtil {

    public static String hash(String text) {
        try {
            // UTF-8 is fixed, so the same text hashes the same on any device default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives exactly two digits, e.g. 10 gives "0a", so the 16-byte digest
                // always becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on Java platforms, so it is wrapped unchecked and
            // callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
