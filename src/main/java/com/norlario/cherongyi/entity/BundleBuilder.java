/*
 * Fills one Bundle through chained put calls and hands it out with build.
 */
package com.norlario.cherongyi.entity;

import android.os.Bundle;

public class BundleBuilder {
    private Bundle bundle = new Bundle();

    public BundleBuilder() {
    }

    public BundleBuilder(String key, String value) {
        bundle.putString(key, value);
    }

    public BundleBuilder(String key, int value) {
        bundle.putInt(key, value);
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    /**
     * Returns the same Bundle every time, so later puts through this builder still change it; a
     * repeated key keeps its last value.
     */
    public Bundle build() {
        return bundle;
    }
}
