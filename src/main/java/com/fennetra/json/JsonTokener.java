/*
 * Parses JSON text by recursive descent over one string, with a single read position. nextValue
 * skips whitespace and chooses readObject, readArray, nextString or readLiteral by the first
 * character it meets. The object and array readers call nextValue again for each member, so
 * nesting is handled by recursion. Each reader leaves pos just past what it consumed, and every
 * error reports that position together with the whole input.
 */
package com.fennetra.json;

/**
 * Reads one JSON value from text: objects become {@link Json}, arrays {@link JsonArray},
 * strings String, numbers Integer, Long or Double, true/false Boolean and null {@link Json#NULL}.
 * Like the classic readers it is lenient: single quotes and unquoted words are read as strings.
 */
public class JsonTokener {
    private final String in;
    private int pos;

    public JsonTokener(String in) {
        this.in = in;
    }

    public Object nextValue() {
        int c = nextClean();
        switch (c) {
            case -1:
                throw syntaxError("End of input");
            case '{':
                return readObject();
            case '[':
                return readArray();
            case '"':
            case '\'':
                return nextString((char) c);
            default:
                // nextClean has already consumed the first character, so the position steps back
                // for readLiteral to see it.
                pos--;
                return readLiteral();
        }
    }

    private int nextClean() {
        while (pos < in.length()) {
            char c = in.charAt(pos++);
            // Only space, tab, newline and carriage return are skipped; a form feed is returned as
            // an ordinary character.
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                return c;
            }
        }
        return -1;
    }

    private String nextString(char quote) {
        StringBuilder builder = new StringBuilder();
        while (pos < in.length()) {
            char c = in.charAt(pos++);
            // Only the quote that opened the string ends it, so a double quote inside a
            // single-quoted string is kept as text.
            if (c == quote) {
                return builder.toString();
            }
            if (c == '\\') {
                // A backslash as the last character of the input ends the loop, and the string is
                // reported as unterminated.
                if (pos >= in.length()) {
                    break;
                }
                builder.append(readEscape(in.charAt(pos++)));
            } else {
                builder.append(c);
            }
        }
        throw syntaxError("Unterminated string");
    }

    private char readEscape(char escaped) {
        switch (escaped) {
            case 'u':
                if (pos + 4 > in.length()) {
                    throw syntaxError("Unterminated escape sequence");
                }
                try {
                    // The first substring argument reads pos before pos += 4 runs, so the four hex
                    // digits are taken and pos moves past them; for example, 0041 yields A.
                    return (char) Integer.parseInt(in.substring(pos, pos += 4), 16);
                } catch (NumberFormatException e) {
                    throw syntaxError("Invalid escape sequence");
                }
            case 't':
                return '\t';
            case 'b':
                return '\b';
            case 'n':
                return '\n';
            case 'r':
                return '\r';
            case 'f':
                return '\f';
            // Any other escaped character stands for itself, so quote, backslash and slash come
            // out literally, and an unknown escape such as \q becomes q.
            default:
                return escaped;
        }
    }

    private Object readLiteral() {
        int start = pos;
        // A literal runs until the next structural character, whitespace character or quote.
        while (pos < in.length() && "{}[]/\\:,=;# \t\f\r\n\"'".indexOf(in.charAt(pos)) < 0) {
            pos++;
        }
        String literal = in.substring(start, pos);
        // An empty literal means a delimiter sits where a value should be, so a trailing comma
        // such as [1,] or {"a":1,} throws here.
        if (literal.isEmpty()) {
            throw syntaxError("Expected literal value");
        }
        if ("null".equalsIgnoreCase(literal)) {
            return Json.NULL;
        }
        // Boolean.valueOf also ignores case, so TRUE reads as true.
        if ("true".equalsIgnoreCase(literal) || "false".equalsIgnoreCase(literal)) {
            return Boolean.valueOf(literal);
        }
        char first = literal.charAt(0);
        if ((first >= '0' && first <= '9') || first == '-' || first == '.') {
            try {
                // Text with no point and no exponent is read as a long and narrowed to int when it
                // fits: 42 gives an Integer, 3000000000 a Long, and 1.5 goes on to Double.
                if (literal.indexOf('.') < 0 && literal.indexOf('e') < 0 && literal.indexOf('E') < 0) {
                    long longValue = Long.parseLong(literal);
                    if (longValue == (int) longValue) {
                        return (int) longValue;
                    }
                    return longValue;
                }
                return Double.valueOf(literal);
            } catch (NumberFormatException ignored) {
                // Not a number after all: read it as a string below.
            }
        }
        // A word that is not a number after all, like 0x1F or a bare -, comes back as a string.
        return literal;
    }

    private Json readObject() {
        Json result = new Json();
        int first = nextClean();
        if (first == '}') {
            return result;
        }
        // The position steps back over the first character so that nextValue reads the first key
        // in full.
        pos--;
        while (true) {
            Object name = nextValue();
            // Unquoted words are accepted as names, since readLiteral returns them as strings, but
            // a key such as 42 or true is not a String and throws.
            if (!(name instanceof String)) {
                throw syntaxError("Names must be strings, but " + name + " is of type " + name.getClass().getName());
            }
            if (nextClean() != ':') {
                throw syntaxError("Expected ':' after " + name);
            }
            result.put((String) name, nextValue());
            // After each member only a closing brace or a comma may follow; anything else ends the
            // object with an error.
            int c = nextClean();
            if (c == '}') {
                return result;
            }
            if (c != ',') {
                throw syntaxError("Unterminated object");
            }
        }
    }

    private JsonArray readArray() {
        JsonArray result = new JsonArray();
        int first = nextClean();
        if (first == ']') {
            return result;
        }
        pos--;
        while (true) {
            result.put(nextValue());
            int c = nextClean();
            if (c == ']') {
                return result;
            }
            if (c != ',') {
                throw syntaxError("Unterminated array");
            }
        }
    }

    private JsonException syntaxError(String message) {
        return new JsonException(message + " at character " + pos + " of " + in);
    }
}
