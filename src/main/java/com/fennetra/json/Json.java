package com.fennetra.json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A modifiable set of name/value mappings. Names are unique strings.
 * Values may be any mix of {@link JsonArray JsonArrays}, {@code Jsons},
 * {@link Number Numbers}, {@link Boolean Booleans}, {@link #NULL Nulls},
 * {@link String Strings}, or {@code null}.
 * <p/>
 * <p>Warning: this class represents null in two incompatible ways: the
 * standard Java {@code null} reference, and the sentinel value {@link #NULL}.
 * In particular, calling {@code put(name, null)} removes the named entry from
 * the set but {@code put(name, Json.NULL)} stores an entry whose value is
 * {@code Json.NULL}.
 * <p/>
 * <p>Json does not allow duplicate names. Calling {@link #put}
 * with a previously used name will replace that mapping.
 * <p/>
 * <p>Json objects are <strong>not</strong> safe for use by multiple
 * threads.
 * <p/>
 * <p>Create some objects and arrays:
 * <pre>
 *           Json data = new Json();
 *           data.put("name", "Jack Reacher");
 *           data.put("fans", 500);
 *           JsonArray interests = new JsonArray();
 *           interests.put("Movie");
 *           interests.put("MTV");
 *           data.put("interests", interests);
 * <p/>
 *           Json song = new Json();
 *           song.put("name", "Swimming Pool");
 *           song.put("singer", "Kendrick Lamar");
 *           JsonArray songs = new JsonArray();
 *           songs.put(song);
 *           data.put("songs", songs);
 * <p/>
 *           return data.toString(4);
 * </pre>
 * <p/>
 * <p>Json's {@code toString} method returns condensed JSON.
 * This class also provides {@link #toString(int)} which returns indented
 * JSON. The parameter dictates how many spaces to indent for each new level
 * of nesting.
 */
public class Json {
    /**
     * A sentinel value used to explicitly define a name with no value.
     * Unlike {@code null}, names with this value:
     * <ul>
     * <li>show up in {@link #keys}
     * <li>show up in {@link #keySet}
     * <li>affect the return value of {@link #length}
     * <li>are included in the output of {@link #toString}
     * </ul>
     */
    public static final Object NULL = new Object() {
        // equals also accepts null, so NULL.equals(null) is true. isNull() compares by identity
        // instead.
        @Override
        public boolean equals(Object o) {
            return o == this || o == null;
        }

        @Override
        public String toString() {
            return "null";
        }
    };
    private static final Double NEGATIVE_ZERO = -0d;
    /**
     * Insertion-ordered, so keys(), names() and toString() list names in the order first put.
     * Replacing a value keeps its place.
     */
    private final LinkedHashMap<String, Object> nameValuePairs;

    /**
     * Creates a {@code Json} with no name/value mappings.
     */
    public Json() {
        nameValuePairs = new LinkedHashMap<>();
    }

    /**
     * Creates a new {@code Json} by copying all name/value mappings from the
     * given map.
     *
     * @param copyFrom a map whose keys are of type {@link String} and whose
     *                 values are of supported types.
     * @throws NullPointerException if any of the map's keys are null.
     */
    public Json(Map copyFrom) {
        this();
        Map<?, ?> contentsTyped = copyFrom;
        for (Map.Entry<?, ?> entry : contentsTyped.entrySet()) {
            // Non-String keys throw ClassCastException here. Values go through wrap() and are
            // stored directly, so a value wrap() cannot handle becomes a null entry that still
            // counts in length() and has().
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException("key == null");
            }
            nameValuePairs.put(key, wrap(entry.getValue()));
        }
    }

    /**
     * Creates a new {@code Json} with name/value mappings from the next
     * object in the tokener.
     *
     * @param readFrom a tokener whose nextValue() method will yield a
     *                 {@code Json}.
     */
    public Json(JsonTokener readFrom) {
        /* Parse to a temporary Json and then take the data from that. */
        Object object = null;
        try {
            object = readFrom.nextValue();
        } catch (JsonException e) {
            // The parse error goes on to the caller, rather than a null cast below.
            throw e;
        }
        // Takes over the parsed object's map instead of copying it.
        this.nameValuePairs = ((Json) object).nameValuePairs;
    }

    /**
     * Creates a new {@code Json} with name/value mappings from the JSON
     * string.
     *
     * @param json a JSON-encoded string containing an object.
     */
    public Json(String json) {
        this(new JsonTokener(json));
    }

    /**
     * Creates a new {@code Json} by copying mappings for the listed names
     * from the given object. Names that aren't present in {@code copyFrom} will
     * be skipped.
     */
    public Json(Json copyFrom, String[] names) {
        this();
        for (String name : names) {
            // Values are shared, not copied or wrapped. A name mapped to NULL is still copied,
            // since only absent names give null.
            Object value = copyFrom.opt(name);
            if (value != null) {
                nameValuePairs.put(name, value);
            }
        }
    }

    /**
     * Returns the number of name/value mappings in this object.
     */
    public int length() {
        return nameValuePairs.size();
    }

    /**
     * Maps {@code name} to {@code value}, clobbering any existing name/value
     * mapping with the same name.
     *
     * @return this object.
     */
    public Json put(String name, boolean value) {
        nameValuePairs.put(checkName(name), value);
        return this;
    }

    /**
     * Maps {@code name} to {@code value}, clobbering any existing name/value
     * mapping with the same name.
     *
     * @return this object.
     */
    public Json put(String name, double value) {
        // If checkDouble throws, the put never runs and any existing mapping stays as it was.
        try {
            nameValuePairs.put(checkName(name), JsonUtil.checkDouble(value));
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Maps {@code name} to {@code value}, clobbering any existing name/value
     * mapping with the same name.
     *
     * @return this object.
     */
    public Json put(String name, int value) {
        nameValuePairs.put(checkName(name), value);
        return this;
    }

    /**
     * Maps {@code name} to {@code value}, clobbering any existing name/value
     * mapping with the same name.
     *
     * @return this object.
     */
    public Json put(String name, long value) {
        nameValuePairs.put(checkName(name), value);
        return this;
    }

    /**
     * Maps {@code name} to {@code value}, clobbering any existing name/value
     * mapping with the same name. If the value is {@code null}, any existing
     * mapping for {@code name} is removed.
     *
     * @param value a {@link JsonArray}, {@link Json}, {@link String},
     *              {@link Boolean}, {@link Integer}, {@link Long}, {@link Double},
     *              {@link #NULL}, or {@code null}. May not be {@link Double#isNaN() NaNs}
     *              or {@link Double#isInfinite() infinities}.
     * @return this object.
     */
    public Json put(String name, Object value) {
        // A null value removes the mapping instead of storing one; use NULL to keep the name.
        if (value == null) {
            nameValuePairs.remove(name);
            return this;
        }
        if (value instanceof Number) {
            try {
                // checks all Numbers, not just floats & doubles
                JsonUtil.checkDouble(((Number) value).doubleValue());
            } catch (JsonException e) {
                // As in put(String, double), a NaN or infinity is not stored.
                e.printStackTrace();
                return this;
            }
        }
        nameValuePairs.put(checkName(name), value);
        return this;
    }

    public Json set(String name, Object value) { return put(name, value); }

    /**
     * Equivalent to {@code put(name, value)} when both parameters are non-null;
     * does nothing otherwise.
     */
    public Json putOpt(String name, Object value) {
        if (name == null || value == null) {
            return this;
        }
        return put(name, value);
    }

    /**
     * Appends {@code value} to the array already mapped to {@code name}. If
     * this object has no mapping for {@code name}, this inserts a new mapping.
     * If the mapping exists but its value is not an array, the existing
     * and new values are inserted in order into a new array which is itself
     * mapped to {@code name}. In aggregate, this allows values to be added to a
     * mapping one at a time.
     *
     * @param value a {@link JsonArray}, {@link Json}, {@link String},
     *              {@link Boolean}, {@link Integer}, {@link Long}, {@link Double},
     *              {@link #NULL} or null. May not be {@link Double#isNaN() NaNs}
     *              or {@link Double#isInfinite() infinities}.
     */
    public Json accumulate(String name, Object value) {
        // put("a", 1) then accumulate("a", 2) gives [1,2], and accumulate("a", 3) gives [1,2,3].
        // An existing JsonArray value, even one stored by put, has the value appended into it.
        Object current = nameValuePairs.get(checkName(name));
        // With no mapping, put() applies, so a null value stores nothing.
        if (current == null) {
            return put(name, value);
        }

        if (current instanceof JsonArray) {
            JsonArray array = (JsonArray) current;
            array.checkedPut(value);
        } else {
            JsonArray array = new JsonArray();
            array.checkedPut(current);
            array.checkedPut(value);
            nameValuePairs.put(name, array);
        }
        return this;
    }

    /**
     * Appends {@code value} to the array mapped to {@code name}, creating the
     * array if there is no mapping. Does nothing if the mapping is not an array.
     */
    public Json append(String name, Object value) {
        Object current = nameValuePairs.get(checkName(name));

        final JsonArray array;
        if (current instanceof JsonArray) {
            array = (JsonArray) current;
        } else if (current == null) {
            array = new JsonArray();
            nameValuePairs.put(name, array);
        } else {
            return this;
        }
        array.checkedPut(value);
        return this;
    }

    String checkName(String name) {
        return name;
    }

    /**
     * Removes the named mapping if it exists; does nothing otherwise.
     *
     * @return the value previously mapped by {@code name}, or null if there was
     * no such mapping.
     */
    public Object remove(String name) {
        return nameValuePairs.remove(name);
    }

    /**
     * Returns true if this object has no mapping for {@code name} or if it has
     * a mapping whose value is {@link #NULL}.
     */
    public boolean isNull(String name) {
        Object value = nameValuePairs.get(name);
        return value == null || value == NULL;
    }

    /**
     * Returns true if this object has a mapping for {@code name}. The mapping
     * may be {@link #NULL}.
     */
    public boolean has(String name) {
        return nameValuePairs.containsKey(name);
    }

    /**
     * Returns the value mapped by {@code name}, or null if no such mapping exists.
     */
    public Object get(String name) {
        // Same as opt(): an absent name gives null, not an exception.
        return nameValuePairs.get(name);
    }

    /**
     * Returns the value mapped by {@code name}, or null if no such mapping
     * exists.
     */
    public Object opt(String name) {
        return nameValuePairs.get(name);
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is a boolean or
     * can be coerced to a boolean, or throws otherwise.
     */
    public boolean getBoolean(String name) {
        Object object = get(name);
        return JsonUtil.toBoolean(object);
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is a boolean or
     * can be coerced to a boolean, or false otherwise.
     */
    public boolean optBoolean(String name) {
        return optBoolean(name, false);
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is a boolean or
     * can be coerced to a boolean, or {@code fallback} otherwise.
     */
    public boolean optBoolean(String name, boolean fallback) {
        Object object = opt(name);
        Boolean result = JsonUtil.toBoolean(object);
        return result != null ? result : fallback;
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is a double or
     * can be coerced to a double, or throws otherwise.
     */
    public double getDouble(String name) {
        Object object = get(name);
        return JsonUtil.toDouble(object);
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is a double or
     * can be coerced to a double, or 0 otherwise.
     */
    public double optDouble(String name) {
        return optDouble(name, 0.0);
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is a double or
     * can be coerced to a double, or {@code fallback} otherwise.
     */
    public double optDouble(String name, double fallback) {
        Object object = opt(name);
        Double result = JsonUtil.toDouble(object);
        return result != null ? result : fallback;
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is an int or
     * can be coerced to an int, or throws otherwise.
     */
    public int getInt(String name) {
        Object object = get(name);
        return JsonUtil.toInteger(object);
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is an int or
     * can be coerced to an int, or 0 otherwise.
     */
    public int optInt(String name) {
        return optInt(name, 0);
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is an int or
     * can be coerced to an int, or {@code fallback} otherwise.
     */
    public int optInt(String name, int fallback) {
        Object object = opt(name);
        Integer result = JsonUtil.toInteger(object);
        return result != null ? result : fallback;
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is a long or
     * can be coerced to a long, or throws otherwise.
     * Note that JSON represents numbers as doubles,
     * so this is lossy; use strings to transfer numbers via JSON.
     */
    public long getLong(String name) {
        Object object = get(name);
        return JsonUtil.toLong(object);
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is a long or
     * can be coerced to a long, or 0 otherwise.
     * Note that JSON represents numbers as doubles,
     * so this is lossy; use strings to transfer numbers via JSON.
     */
    public long optLong(String name) {
        return optLong(name, 0L);
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is a long or
     * can be coerced to a long, or {@code fallback} otherwise.
     * Note that JSON represents numbers as doubles,
     * so this is lossy; use strings to transfer numbers via JSON.
     */
    public long optLong(String name, long fallback) {
        Object object = opt(name);
        Long result = JsonUtil.toLong(object);
        return result != null ? result : fallback;
    }

    /**
     * Returns the value mapped by {@code name}, coercing it to a string if
     * necessary.
     */
    public String getString(String name) {
        Object object = get(name);
        return JsonUtil.toString(object);
    }

    /**
     * Returns the value mapped by {@code name} if it exists, coercing it if
     * necessary, or the empty string if no such mapping exists.
     */
    public String optString(String name) {
        return optString(name, "");
    }

    /**
     * Returns the value mapped by {@code name} if it exists, coercing it if
     * necessary, or {@code fallback} if no such mapping exists or it is "null".
     */
    public String optString(String name, String fallback) {
        Object object = opt(name);
        String result = JsonUtil.toString(object);
        // A value whose string form is "null" yields fallback, like a missing one, e.g. a stored
        // string "null".
        return (result == null || result.equals("null")) ? fallback : result;
    }

    /**
     * Returns the value mapped by {@code name} if it is a {@link JsonArray}, or
     * otherwise parses its string form as a {@code JsonArray}.
     */
    public JsonArray getArray(String name) {
        Object object = get(name);
        // A missing mapping is parsed from the text "null".
        return object instanceof JsonArray ? (JsonArray) object : new JsonArray("" + object);
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is a {@link JsonArray}, or
     * an empty array otherwise.
     */
    public JsonArray optArray(String name) {
        Object object = opt(name);
        return object instanceof JsonArray ? (JsonArray) object : new JsonArray();
    }

    /**
     * Returns the value mapped by {@code name} if it is a {@code Json}, or
     * otherwise parses its string form as a {@code Json}.
     */
    public Json getJson(String name) {
        Object object = get(name);
        // A missing mapping is parsed from the text "null".
        return object instanceof Json ? (Json) object : new Json(
                "" + object);
    }

    /**
     * Returns the value mapped by {@code name} if it exists and is a {@code
     * Json}, or an empty {@code Json} otherwise.
     */
    public Json optJson(String name) {
        Object object = opt(name);
        return object instanceof Json ? (Json) object : new Json();
    }

    /**
     * Returns an array with the values corresponding to {@code names}. The
     * array contains null for names that aren't mapped. This method returns
     * null if {@code names} is either null or empty.
     */
    public JsonArray toArray(JsonArray names) {
        // Returns null, not an empty array, when names is null or empty.
        JsonArray result = new JsonArray();
        if (names == null) {
            return null;
        }
        final int length = names.length();
        if (length == 0) {
            return null;
        }

        for (int i = 0; i < length; i++) {
            // Each name goes through JsonUtil.toString, so non-string entries are looked up by
            // their string form.
            result.put(opt(JsonUtil.toString(names.opt(i))));
        }
        return result;
    }

    /**
     * Returns an iterator of the {@code String} names in this object. The
     * returned iterator supports {@link Iterator#remove() remove}, which will
     * remove the corresponding mapping from this object. If this object is
     * modified after the iterator is returned, the iterator's behavior is
     * undefined. The keys are returned in insertion order.
     */
    public Iterator<String> keys() {
        // A live view in insertion order; removing through it removes the mapping.
        return nameValuePairs.keySet().iterator();
    }

    /**
     * Returns the set of {@code String} names in this object. The returned set
     * is a view of the keys in this object. {@link Set#remove(Object)} will remove
     * the corresponding mapping from this object and set iterator behaviour
     * is undefined if this object is modified after it is returned.
     *
     * See {@link #keys()}.
     *
     */
    public Set<String> keySet() {
        return nameValuePairs.keySet();
    }

    /**
     * Returns an array containing the string names in this object. This method
     * returns null if this object contains no mappings.
     */
    public JsonArray names() {
        // Null, not an empty array, when there are no mappings. The names are copied, so later
        // changes to this object do not show in it.
        return nameValuePairs.isEmpty() ? null : new JsonArray(new ArrayList<String>(nameValuePairs.keySet()));
    }

    @Override
    public String toString() {
        JsonStringer stringer = new JsonStringer();
        writeTo(stringer);
        return stringer.toString();
    }

    /**
     * Encodes this object as a human-readable JSON string for debugging, indenting with the
     * specified number of spaces.
     *
     * @param indentSpaces the number of spaces to indent for each level of nesting.
     */
    public String toString(int indentSpaces) {
        JsonStringer stringer = new JsonStringer(indentSpaces);
        writeTo(stringer);
        return stringer.toString();
    }

    void writeTo(JsonStringer stringer) {
        try {
            stringer.object();
            for (Map.Entry<String, Object> entry : nameValuePairs.entrySet()) {
                stringer.key(entry.getKey()).value(entry.getValue());
            }
            stringer.endObject();
        } catch (JsonException e) {
        }
    }

    /**
     * Encodes the number as a JSON string.
     *
     * @param number a finite value. May not be {@link Double#isNaN() NaNs} or {@link
     *               Double#isInfinite() infinities}.
     */
    public static String numberToString(Number number) {
        double doubleValue = number.doubleValue();
        // Double.equals compares bits, so only a Double -0.0 matches here. A Float -0f falls
        // through and prints as "0".
        if (number.equals(NEGATIVE_ZERO)) {
            return "-0";
        }
        // Whole values print without a fraction, e.g. 3.0 gives "3" and 2.5 stays "2.5". Beyond
        // the long range longValue clamps and the comparison fails, so 1e20 prints as "1.0E20".
        long longValue = number.longValue();
        if (doubleValue == (double) longValue) {
            return Long.toString(longValue);
        }
        return number.toString();
    }

    /**
     * Encodes {@code data} as a JSON string. This applies quotes and any
     * necessary character escaping.
     *
     * @param data the string to encode. Null will be interpreted as an empty
     *             string.
     */
    public static String quote(String data) {
        if (data == null) {
            // Null encodes as an empty quoted string.
            return "\"\"";
        }
        try {
            JsonStringer stringer = new JsonStringer();
            // The scope has empty opening and closing text, so only the quoted, escaped string is
            // written.
            stringer.open(JsonStringer.Scope.NULL, "");
            stringer.value(data);
            stringer.close(JsonStringer.Scope.NULL, JsonStringer.Scope.NULL, "");
            return stringer.toString();
        } catch (JsonException e) {
            // Writing a single string in this scope is treated as unable to fail.
            throw new AssertionError();
        }
    }

    /**
     * Wraps the given object if necessary.
     * <p/>
     * <p>If the object is null, returns {@link #NULL}.
     * If the object is a {@code JsonArray} or {@code Json}, no wrapping is necessary.
     * If the object is {@code NULL}, no wrapping is necessary.
     * If the object is an array or {@code Collection}, returns an equivalent {@code JsonArray}.
     * If the object is a {@code Map}, returns an equivalent {@code Json}.
     * If the object is a primitive wrapper type or {@code String}, returns the object.
     * Otherwise if the object is from a {@code java} package, returns the result of {@code toString}.
     * If wrapping fails, returns null.
     */
    public static Object wrap(Object o) {
        if (o == null) {
            return NULL;
        }
        if (o instanceof JsonArray || o instanceof Json) {
            return o;
        }
        // Calls o's own equals, so this matches NULL itself and any object whose equals accepts
        // it.
        if (o.equals(NULL)) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                return new JsonArray((Collection<?>) o);
            } else if (o.getClass().isArray()) {
                return new JsonArray(o);
            }
            // A Map with non-String or null keys makes Json(Map) throw; the catch below turns that
            // into null.
            if (o instanceof Map) {
                return new Json((Map<?, ?>) o);
            }
            if (o instanceof Boolean ||
                    o instanceof Byte ||
                    o instanceof Character ||
                    o instanceof Double ||
                    o instanceof Float ||
                    o instanceof Integer ||
                    o instanceof Long ||
                    o instanceof Short ||
                    o instanceof String) {
                return o;
            }
            // A class with no package makes getPackage() null, and the resulting exception is
            // caught. Objects outside java packages also end up null.
            if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) {
        }
        // Reached for unsupported objects or when wrapping throws. Passing this result to put()
        // removes the mapping.
        return null;
    }
}
