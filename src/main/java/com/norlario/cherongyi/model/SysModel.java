/*
 * Reads and writes a single boolean flag in SharedManager under the key isLocation; nothing else
 * is stored here.
 */
package com.norlario.cherongyi.model;

import com.norlario.cherongyi.entity.SharedManager;

public class SysModel {
    public static boolean isLocation() {
        return SharedManager.getBoolean("isLocation");
    }

    public static void setIsLocation(boolean isLocation) {
        SharedManager.putBoolean("isLocation",isLocation);
    }
}
