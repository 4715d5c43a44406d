/*
 * Receives a downloaded file and download progress from Http3, which sets the public fields before
 * posting each message.
 */
package com.norlario.cherongyi.ext.net;

import java.io.File;

public abstract class FileCallback extends ResultCallback {

    public File file;

    public long len;

    public long now;

    public abstract void response(File file) throws Exception;

    public abstract void onChange(long len, long now);

    @Override
    public void response(String result) {
    }
}
