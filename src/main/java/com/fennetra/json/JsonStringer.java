/*
 * Builds JSON text into one buffer, using a stack of Scope values with one entry per open array or
 * object. Each entry records whether that array or object has items yet or is waiting for a key's
 * value. Every write first runs beforeValue, which adds the comma, colon or line break the
 * enclosing scope needs and updates the top entry. open pushes a scope, close pops it, and key
 * turns an object scope into a dangling key. Only one top-level root may be written, and calls
 * made in the wrong place throw JsonException.
 */
package com.fennetra.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes JSON text: compact, or indented by a number of spaces per nesting level. A stack of
 * scopes tracks where the writer is, so commas, colons and line breaks land in place.
 */
public class JsonStringer {

    /**
     * Where the writer stands. NULL is a scope with no brackets, used to write a lone value.
     */
    enum Scope {
        EMPTY_ARRAY,
        NONEMPTY_ARRAY,
        EMPTY_OBJECT,
        DANGLING_KEY,
        NONEMPTY_OBJECT,
        NULL,
    }

    private final StringBuilder out = new StringBuilder();
    private final List<Scope> stack = new ArrayList<>();
    /** Null for compact output. */
    private final String indent;

    public JsonStringer() {
        indent = null;
    }

    /**
     * Any count, even zero or a negative one, gives a non-null indent, so the output gets line
     * breaks; zero gives the breaks with no spaces.
     */
    public JsonStringer(int indentSpaces) {
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < indentSpaces; i++) {
            spaces.append(' ');
        }
        indent = spaces.toString();
    }

    public JsonStringer object() {
        return open(Scope.EMPTY_OBJECT, "{");
    }

    public JsonStringer endObject() {
        return close(Scope.EMPTY_OBJECT, Scope.NONEMPTY_OBJECT, "}");
    }

    JsonStringer open(Scope empty, String openBracket) {
        // An empty stack with text already in the buffer means a root has been written and closed,
        // so a second root is refused.
        if (stack.isEmpty() && out.length() > 0) {
            throw new JsonException("Nesting problem: multiple top-level roots");
        }
        // beforeValue runs while the parent is still on top of the stack, so the comma or colon
        // goes to the parent scope, not the new one.
        beforeValue();
        stack.add(empty);
        out.append(openBracket);
        return this;
    }

    JsonStringer close(Scope empty, Scope nonempty, String closeBracket) {
        Scope context = peek();
        // A close while a key is still waiting for its value finds DANGLING_KEY and throws, so
        // every key must get its value first.
        if (context != nonempty && context != empty) {
            throw new JsonException("Nesting problem");
        }
        // The scope is popped before the line break, so the closing bracket is indented at the
        // parent's depth; with indent 2, writing the array ["a"] gives [, a line break, two spaces
        // and "a", then a line break and ].
        stack.remove(stack.size() - 1);
        if (context == nonempty) {
            newline();
        }
        out.append(closeBracket);
        return this;
    }

    public JsonStringer key(String name) {
        if (name == null) {
            throw new JsonException("Names must be non-null");
        }
        Scope context = peek();
        if (context == Scope.NONEMPTY_OBJECT) {
            out.append(',');
        } else if (context != Scope.EMPTY_OBJECT) {
            throw new JsonException("Nesting problem");
        }
        newline();
        replaceTop(Scope.DANGLING_KEY);
        string(name);
        return this;
    }

    /**
     * Writes a Json, JsonArray, Boolean, Number, {@link Json#NULL}, null or, by its string form,
     * anything else.
     */
    public JsonStringer value(Object value) {
        if (stack.isEmpty()) {
            throw new JsonException("Nesting problem");
        }
        // Nested arrays and objects write themselves through open and close, which already call
        // beforeValue, so it must not run a second time here.
        if (value instanceof JsonArray) {
            ((JsonArray) value).writeTo(this);
            return this;
        }
        if (value instanceof Json) {
            ((Json) value).writeTo(this);
            return this;
        }
        beforeValue();
        // StringBuilder appends a null reference as the text null, and a Boolean as true or false.
        if (value == null || value == Json.NULL || value instanceof Boolean) {
            out.append(value);
        } else if (value instanceof Number) {
            out.append(Json.numberToString((Number) value));
        } else {
            string(value.toString());
        }
        return this;
    }

    private void string(String value) {
        out.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':
                case '\\':
                    out.append('\\').append(c);
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                case '\b':
                    out.append("\\b");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\f':
                    out.append("\\f");
                    break;
                default:
                    // Other control characters get a four-digit lowercase hex escape, so char 1
                    // becomes a backslash, u and 0001; every char from 0x20 up, non-ASCII
                    // included, is written as it is.
                    if (c <= 0x1F) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }

    private void newline() {
        if (indent == null) {
            return;
        }
        out.append('\n');
        // One indent is written per open scope, so the depth of a line follows the stack size.
        for (int i = 0; i < stack.size(); i++) {
            out.append(indent);
        }
    }

    private void beforeValue() {
        if (stack.isEmpty()) {
            return;
        }
        Scope context = peek();
        // The first item of an array only flips its scope and breaks the line; each later item
        // gets a comma first.
        if (context == Scope.EMPTY_ARRAY) {
            replaceTop(Scope.NONEMPTY_ARRAY);
            newline();
        } else if (context == Scope.NONEMPTY_ARRAY) {
            out.append(',');
            newline();
        } else if (context == Scope.DANGLING_KEY) {
            // The colon after a key gets a trailing space only in indented output.
            out.append(indent == null ? ":" : ": ");
            replaceTop(Scope.NONEMPTY_OBJECT);
        } else if (context != Scope.NULL) {
            throw new JsonException("Nesting problem");
        }
    }

    private Scope peek() {
        if (stack.isEmpty()) {
            throw new JsonException("Nesting problem");
        }
        return stack.get(stack.size() - 1);
    }

    private void replaceTop(Scope topOfStack) {
        stack.set(stack.size() - 1, topOfStack);
    }

    @Override
    public String toString() {
        // When nothing has been written, this returns null rather than an empty string.
        return out.length() == 0 ? null : out.toString();
    }
}
