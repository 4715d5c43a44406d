/*
 * Holds one grid item: its type, path, file and modification time in whole seconds, which the
 * activity sorts on.
 */
package com.norlario.cherongyi.active.pub.selectimage;

import java.io.File;

public class ImageSelectBean {
    private int type = 0;
    private int time = Integer.MAX_VALUE;
    private String path;
    private File file;

    /**
     * Yields type 0 with no path or file, and time stays at Integer.MAX_VALUE.
     */
    public ImageSelectBean() {
    }

    public ImageSelectBean(int type, String path) {
        this.type = type;
        this.path = path;
        file = new File(path);
        // lastModified is in milliseconds. Dividing by 1000 gives seconds, so 1,234,567 ms becomes
        // 1234.
        time = (int)(file.lastModified()/1000);
    }

    public ImageSelectBean(int type, File f) {
        this.type = type;
        this.path = f.getAbsolutePath();
        this.file = f;
        time = (int)(file.lastModified()/1000);
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public int getTime() {
        return time;
    }
}
