package ch.peldador.lib.core.utils.base

import android.content.Context
import android.content.SharedPreferences

import ch.peldador.lib.core.utils.TrippleDes

import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * implement your custom Preferences
 */
open class BasePreferrence(val context: Context?, name: String) {
    private var pref: SharedPreferences = context!!.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Unsecured storage local data
     * key : key name used during storing data in local db
     * value : String that  going to store
     * */
    fun put(key: String, value: String) {
        pref.edit().putString(key, value).apply()
    }

    /**
     * Unsecured getting data from local db
     * return data
     * * */
    fun get(key: String): String? {
        return pref.getString(key, null)
    }

    /*****************Secured methods****************/

    /**
     * Secured method to store data in local db
     * key : key name used during storing data in local db
     * value : String that  going to store
     * */
    fun putSecure(key: String, value: String) {
        try {
            val crypto = TrippleDes(context, "")
            val data = crypto.encrypt(value)
            pref.edit().putString(key, data).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Secured method to get data from local db
     * return String data
     * * */
    fun getSecure(key: String): String {
        try {
            val crypto = TrippleDes(context, "")
            val token = pref.getString(key, null)
            return if (token != null) crypto.decrypt(token) else ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Retrieve any object with secure way
     * key : key name used during storing data in local db
     * return parsed object [gson]
     */
    private inline fun <reified T : Any> getSecureValue(key: String): T {
        val get = getSecure(key)
        return if (get.length > 0) {
            Gson().fromJson(get, T::class.java)
        } else Gson().fromJson("{}", T::class.java)
    }

    // JsonElement
    /**
     * All Json Element secure Operates
     * * */
    fun putSecureJson(key: String, value: JsonElement) {
        try {
            val crypto = TrippleDes(context, "")
            val data = crypto.encrypt(value.toString())
            pref.edit().putString(key, data).apply()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getSecureJson(key: String, default: JsonElement): JsonElement {
        try {
            val crypto = TrippleDes(context, "")
            val token = pref.getString(key, null)
            return if (token != null) {
                Gson().fromJson(crypto.decrypt(token), JsonElement::class.java)
            } else default
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return default
    }

    // Model
    private inline fun <reified T : Any> putSecureModel(key: String, value: T) {
        try {
            val crypto = TrippleDes(context, "")
            val gson = Gson()
            val data = crypto.encrypt(gson.toJson(value, T::class.java))
            putSecure(key, data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private inline fun <reified T : Any> getSecureModel(key: String, t: T): T {
        try {
            val crypto = TrippleDes(context, "")
            val token = getSecure(key)
            return if (token.isEmpty()) t else {
                Gson().fromJson(crypto.decrypt(token), T::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return t
    }

    /*****************END  Secured methods****************/

    /**
     * Unsecured methods
     * * */
    fun clear(key: String = "") {
        if(key.length>0){
            pref.edit().remove(key).apply()
        }else{
            pref.edit().clear().apply()
        }

    }

    fun hasKey(s: String): Boolean {
        return pref.contains(s)
    }

}
