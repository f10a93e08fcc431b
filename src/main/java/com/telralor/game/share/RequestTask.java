package com.telralor.game.share;

/**
 * The type of a field CandyDetailFragment declares and never uses.
 */
public class RequestTask {
}
