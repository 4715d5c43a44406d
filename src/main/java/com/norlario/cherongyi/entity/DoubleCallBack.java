/*
 * Pair of hooks that report success through ok or failure through error.
 */
package com.norlario.cherongyi.entity;

public interface DoubleCallBack {
    abstract void ok();
    abstract void error();
}
