/*
 * Gives the current year as the default Calendar sees it, in the device's time zone.
 */
package com.norlario.cherongyi.util;

import java.util.Calendar;

public class TimeUtil {

    public static int getNowYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
