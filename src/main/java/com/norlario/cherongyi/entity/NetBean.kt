/*
 * Wraps a response string and splits out its msg, code and flag fields. The same data field is
 * kept both as an object and as an array, so callers use the key getters or the index getters to
 * match the shape the endpoint returns.
 */
package com.norlario.cherongyi.entity

import com.norlario.cherongyi.util.StringUtil
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

class NetBean(val jsonString: String) {
    var msg: String
    var code: Int
    var flag: Boolean
    var data: Json

    var array: JsonArray
    var string: String

    init {
        val json = Json(jsonString)
        msg = json.optString("msg")
        code = json.optInt("code")
        flag = json.optBoolean("flag")
        data = json.optJson("data")
        array = json.optArray("data")
        // data is also kept as a plain string, for endpoints that return a scalar.
        string = json.optString("data")
    }

    override fun toString(): String = msg

    /**
     * Replaces data with its nested object, so later key getters read one level deeper. Two calls,
     * setDataKey("a") then setDataKey("b"), read data.a.b. The array form is left unchanged.
     */
    fun setDataKey(key:String) {
        data = data.optJson(key)
    }

    fun getString(key: String): String = data.optString(key)
    fun getJson(key: String): Json = data.optJson(key)
    fun getArray(key: String): JsonArray = data.optArray(key)
    fun getInt(key: String): Int = data.optInt(key)
    fun getDouble(key: String): Double = data.optDouble(key)
    fun getDoubleString(key: String): String = StringUtil.formatDouble(data.optDouble(key))
    fun getBoolean(key: String): Boolean = data.optBoolean(key)

    fun has(key: String): Boolean = data.has(key)

    operator fun get(i: Int): Any = array.opt(i)
    fun getString(i: Int): String = array.optString(i)
    fun getJson(i: Int): Json = array.optJson(i)
    fun getArray(i: Int): JsonArray = array.optArray(i)
    fun getInt(i: Int): Int = array.optInt(i)
    fun getDouble(i: Int): Double = array.optDouble(i)
    fun getBoolean(i: Int): Boolean = array.optBoolean(i)
    /**
     * Counts the array form of data, not the keys of the object form.
     */
    fun size(): Int = array.length()
}
