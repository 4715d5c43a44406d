/*
 * HashMap with a chainable add that drops null values.
 */
package com.norlario.cherongyi.entity;

import java.util.HashMap;

public class MapBuilder extends HashMap<String, Object> {
    public MapBuilder() {
    }

    public MapBuilder(String key, Object value) {
        add(key, value);
    }

    /**
     * Skipping null leaves the key absent; plain put can still store null.
     */
    public MapBuilder add(String key, Object value) {
        if (value != null)
            put(key, value);
        return this;
    }
}
