package com.norlario.cherongyi.ext.net;

/**
 * Answer of an Http3 request, delivered on the main thread. Http3 stores the body in
 * {@link #result} before handing it to {@link #response}; a throw there leads to {@link #error()}.
 */
public abstract class ResultCallback {

    public String result;

    public abstract void response(String result) throws Exception;

    public abstract void error();
}
