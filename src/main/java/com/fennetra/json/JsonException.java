package com.fennetra.json;

/**
 * Thrown for malformed JSON text, forbidden numbers (NaN, infinities) and misuse of
 * {@link JsonStringer}. Unchecked, so parsing constructors need no throws clause.
 */
public class JsonException extends RuntimeException {
    public JsonException(String message) {
        super(message);
    }
}
