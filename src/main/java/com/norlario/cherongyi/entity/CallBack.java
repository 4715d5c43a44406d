/*
 * Single no-argument action that Async runs when a delay or timer fires.
 */
package com.norlario.cherongyi.entity;

public interface CallBack {
    abstract void logic();
}
