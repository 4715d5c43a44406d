package com.fennetra.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An indexed sequence of values, of the same types {@link Json} holds. The opt* readers hand
 * back the stored instances and fall back like Json's do.
 */
public class JsonArray {
    private final List<Object> values;

    public JsonArray() {
        values = new ArrayList<>();
    }

    /**
     * Copies the collection, wrapping each element with {@link Json#wrap}.
     */
    public JsonArray(Collection<?> copyFrom) {
        this();
        if (copyFrom != null) {
            for (Object value : copyFrom) {
                values.add(Json.wrap(value));
            }
        }
    }

    /**
     * Parses JSON text holding an array; anything else throws {@link JsonException}.
     */
    public JsonArray(String json) {
        Object object = new JsonTokener(json).nextValue();
        if (!(object instanceof JsonArray)) {
            throw new JsonException("Not a JSON array: " + json);
        }
        values = ((JsonArray) object).values;
    }

    /**
     * Copies a Java array of any element type, wrapping each element.
     */
    public JsonArray(Object array) {
        this();
        if (!array.getClass().isArray()) {
            throw new JsonException("Not a primitive array: " + array.getClass());
        }
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            values.add(Json.wrap(Array.get(array, i)));
        }
    }

    public int length() {
        return values.size();
    }

    public JsonArray put(Object value) {
        values.add(value);
        return this;
    }

    void checkedPut(Object value) {
        if (value instanceof Number) {
            try {
                JsonUtil.checkDouble(((Number) value).doubleValue());
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        put(value);
    }

    public Object get(int index) {
        return values.get(index);
    }

    /**
     * Returns the value at {@code index}, or null when the index is out of range.
     */
    public Object opt(int index) {
        return index < 0 || index >= values.size() ? null : values.get(index);
    }

    /**
     * Returns the value at {@code index} coerced to a string, or "" when it is missing or "null".
     */
    public String optString(int index) {
        String result = JsonUtil.toString(opt(index));
        return (result == null || result.equals("null")) ? "" : result;
    }

    public Json optJson(int index) {
        Object object = opt(index);
        return object instanceof Json ? (Json) object : new Json();
    }

    /**
     * Returns the value at {@code index} if it is a {@code Json}, or otherwise parses its string
     * form as one (which throws for anything but an object).
     */
    public Json getJson(int index) {
        Object object = opt(index);
        return object instanceof Json ? (Json) object : new Json("" + object);
    }

    public JsonArray optArray(int index) {
        Object object = opt(index);
        return object instanceof JsonArray ? (JsonArray) object : new JsonArray();
    }

    public int optInt(int index) {
        Integer result = JsonUtil.toInteger(opt(index));
        return result != null ? result : 0;
    }

    public double optDouble(int index) {
        Double result = JsonUtil.toDouble(opt(index));
        return result != null ? result : 0.0;
    }

    public boolean optBoolean(int index) {
        Boolean result = JsonUtil.toBoolean(opt(index));
        return result != null ? result : false;
    }

    @Override
    public String toString() {
        JsonStringer stringer = new JsonStringer();
        writeTo(stringer);
        return stringer.toString();
    }

    void writeTo(JsonStringer stringer) {
        stringer.open(JsonStringer.Scope.EMPTY_ARRAY, "[");
        for (Object value : values) {
            stringer.value(value);
        }
        stringer.close(JsonStringer.Scope.EMPTY_ARRAY, JsonStringer.Scope.NONEMPTY_ARRAY, "]");
    }
}
