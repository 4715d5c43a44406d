/*
 * Converts loosely typed values to Boolean, Double, Integer, Long or String, returning null when
 * no conversion applies. It also rejects doubles that are NaN or infinite.
 */
package com.fennetra.json;

/**
 * Coercions shared by {@link Json} and {@link JsonArray}. Each returns null when the value
 * cannot be coerced. Numeric strings count as numbers, since database rows store every column
 * as text.
 */
class JsonUtil {

    /**
     * Returns d unchanged, so a caller can check a value and use it in one expression.
     */
    static double checkDouble(double d) {
        if (Double.isInfinite(d) || Double.isNaN(d)) {
            throw new JsonException("Forbidden numeric value: " + d);
        }
        return d;
    }

    static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String string = (String) value;
            // Only true and false count, in any case; 1, yes or text padded with spaces give null.
            if ("true".equalsIgnoreCase(string)) {
                return true;
            }
            if ("false".equalsIgnoreCase(string)) {
                return false;
            }
        }
        return null;
    }

    static Double toDouble(Object value) {
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                // Surrounding whitespace is trimmed first, so " 2.5 " gives 2.5 while "abc" gives
                // null.
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    static Integer toInteger(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            // Other number types are truncated: 2.9 gives 2.
            return ((Number) value).intValue();
        }
        Double number = value instanceof String ? toDouble(value) : null;
        return number == null ? null : number.intValue();
    }

    static Long toLong(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                Double number = toDouble(value);
                return number == null ? null : number.longValue();
            }
        }
        return null;
    }

    static String toString(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
