package ch.peldador.lib.core.utils.extensions

import com.google.gson.JsonObject

/**
 * Returns the value of JsonObject. If [this] JsonObject doesn't have a `key` or isn't a [JsonPrimitive] then returns empty [String]
 */
fun JsonObject.optString(key: String): String =
    if (!has(key) || !get(key).isJsonPrimitive) {
        ""
    } else {
        get(key).asString
    }

/**
 * Returns the value of JsonObject. If [this] JsonObject doesn't have a `key` or isn't a [JsonPrimitive] then returns [def]
 */
fun JsonObject.optString(key: String, def: String): String =
    if (!has(key) || !get(key).isJsonPrimitive) {
        // A JSON null is a JsonNull, not a primitive, so it yields def.
        def
    } else {
        get(key).asString
    }

/**
 * Returns the value of JsonObject. If [this] JsonObject doesn't have a `key` or isn't a [JsonPrimitive] then returns [def]
 */
fun JsonObject.optBool(key: String, def: Boolean): Boolean =
    if (!has(key) || !get(key).isJsonPrimitive) {
        // A non-boolean primitive is parsed as text, so "TRUE" gives true and 1 gives false.
        def
    } else {
        get(key).asBoolean
    }

/**
 * Returns the value of JsonObject. If [this] JsonObject doesn't have a `key` or isn't a [JsonObject] then returns [def]
 */
fun JsonObject.optAsJsonObject(key: String, def: JsonObject = JsonObject()): JsonObject =
    if (!has(key) || !get(key).isJsonObject) {
        // The default def is a new empty object on every call.
        def
    } else {
        get(key).asJsonObject
    }

/**
 * Returns the value of JsonObject. If [this] JsonObject doesn't have a `key` or isn't a [JsonPrimitive] then returns [def]
 */
fun JsonObject.optInt(key: String, def: Int): Int =
    if (!has(key) || !get(key).isJsonPrimitive) {
        // A primitive that is not numeric, such as "abc", throws NumberFormatException instead of
        // returning def.
        def
    } else {
        get(key).asInt
    }
