/*
 * Unit tests for Json and JsonArray, through their public readers and writers only. They cover
 * exact text round trips with and without indentation, the fallback values of the opt readers, how
 * null and NaN are stored, and numeric strings read as numbers. assertThrows passes when its block
 * throws any Exception and fails otherwise.
 */
package com.fennetra.json

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonTest {

    @Test
    fun nestedObjectsAndArraysSurviveARoundTrip() {
        val text = """{"z":1,"a":[1,2.5,"x\"y\\","line\nbreak",{"ok":true},[]],"o":{"n":null,"big":12345678901},"e":{}}"""
        val json = Json(text)
        // Output keeps insertion order, z before a, and the same escapes, so it matches the input
        // character for character.
        assertEquals(text, json.toString())
        // Indented output, read back, gives the compact text again.
        assertEquals(text, Json(json.toString(2)).toString())
        val array = json.getArray("a")
        assertEquals(6, array.length())
        // The same nested object comes back on each read, so the put below changes the parent's
        // text.
        assertSame(array.optJson(4), array.optJson(4))
        array.optJson(4).put("ok", false)
        assertTrue(json.toString().contains("""{"ok":false}"""))
        // 12345678901 lies past the int range and still reads back whole as a long.
        assertEquals(12345678901L, json.optJson("o").optLong("big"))
        assertEquals("x\"y\\", JsonArray(array.toString()).optString(2))
    }

    @Test
    fun optReadersFallBackAndGetJsonOfAMissingKeyThrows() {
        val json = Json("""{"s":"null","n":null,"t":"text","list":[0]}""")
        assertEquals("", json.optString("missing"))
        // The string "null" counts as absent here, so the given default comes back.
        assertEquals("dflt", json.optString("s", "dflt"))
        assertEquals("", json.optString("n"))
        // Non-numeric text reads as 0, and opt readers of the wrong type give an empty Json or
        // array instead of throwing.
        assertEquals(0, json.optInt("t"))
        assertEquals(7, json.optInt("missing", 7))
        assertFalse(json.optBoolean("t"))
        assertEquals(0, json.optJson("t").length())
        assertEquals(0, json.optArray("t").length())
        val list = json.optArray("list")
        // Out-of-range indices fall back the same way missing keys do.
        assertEquals("", list.optString(5))
        assertEquals(0, list.optJson(0).length())
        assertEquals(0, list.optArray(9).length())
        assertThrows { json.getJson("missing") }
        assertThrows { json.getArray("missing") }
        // Text that is an array rather than an object is rejected.
        assertThrows { Json("[1,2]") }
        // A cut-off object throws JsonException in particular.
        assertTrue(runCatching { Json("{\"a\":") }.exceptionOrNull() is JsonException)
    }

    @Test
    fun putNullRemovesTheNameButNullSentinelKeepsIt() {
        val json = Json().put("a", 1).put("b", "x")
        json.put("a", null as Any?)
        assertFalse(json.has("a"))
        // Json.NULL is kept as a name and written as a literal null.
        json.put("b", Json.NULL)
        assertTrue(json.has("b"))
        assertEquals("""{"b":null}""", json.toString())
        // A NaN is not stored, so the text stays whole.
        json.put("c", Double.NaN as Any)
        assertEquals("""{"b":null}""", json.toString())
    }

    @Test
    fun numericStringsAreReadAsNumbers() {
        val row = Json().put("id", "52").put("rate", "1.5").put("flag", "true")
        assertEquals(52, row.optInt("id"))
        // getInt parses numeric strings as well, not only optInt.
        assertEquals(52, row.getInt("id"))
        assertEquals(52L, row.optLong("id"))
        assertEquals(1.5, row.optDouble("rate"), 0.0)
        // The string "true" reads as boolean true.
        assertTrue(row.optBoolean("flag"))
        val array = JsonArray().put("9").put("2.5")
        assertEquals(9, array.optInt(0))
        assertEquals(2.5, array.optDouble(1), 0.0)
    }

    private fun assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            // Returning here skips the failure thrown below.
            return
        }
        throw AssertionError("expected an exception")
    }
}
