/*
 * Single action that takes one string, for code that reports a text result.
 */
package com.norlario.cherongyi.entity;

public interface StringCallBack {
    abstract void logic(String s);
}
