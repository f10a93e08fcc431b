/*
 * Keeps name/value strings in a LinkedHashMap, so JsonUtil.toJson writes them in the order they
 * were added.
 */
package com.telralor.game.chongnengbase.ext_basic;

import java.util.LinkedHashMap;

/**
 * Name/value pairs in the order added, turned into a JSON object by JsonUtil.toJson.
 */
public class NamePairsList extends LinkedHashMap<String, String> {

    public void add(String name, String value) {
        // Adding a name again replaces its value but keeps its first position.
        put(name, value);
    }
}
