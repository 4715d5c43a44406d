package com.norlario.cherongyi.entity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current date, as shown on screens.
 */
public class NetTime {

    /**
     * Today as yyyy{sep}MM{sep}dd, e.g. 2024.03.09 for ".".
     */
    public String formatDate(String sep) {
        return new SimpleDateFormat("yyyy'" + sep + "'MM'" + sep + "'dd", Locale.CHINA).format(new Date());
    }
}
