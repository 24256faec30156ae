/*
 * Keeps app-wide values in a preference file named after the package plus ".cookie", reached
 * through one shared instance from the companion, whose constants serve as keys; objects are
 * stored as Gson JSON strings.
 */
package evbevo.daylyshop.services.repos.local

import android.content.Context

import ch.peldador.lib.core.utils.SingletonHolder
import ch.peldador.lib.core.utils.base.BasePreferrence

import com.google.gson.Gson

class Cookie private constructor(context: Context): BasePreferrence(context, context.packageName + ".cookie") {

    companion object : SingletonHolder<Cookie, Context>(::Cookie) {
        val AUTH_MODEL = "AUTH_MODEL"
        val CLEAR_EMAIL = "CLEAR_EMAIL"
        val BY_PASS_PIN = "BY_PASS_PIN"
        val CONFIG_MODEL = "CONFIG_MODEL"
        val HISTORY_DEFAULT = "HISTORY_DEFAULT"
        val HISTORY_RELOAD = "HISTORY_RELOAD"
        val IS_LAST_AUTH = "IS_LAST_AUTH"
        val LAST_ALERT_MESSAGE = "LAST_ALERT_MESSAGE"
        val OPEN_SIGN_IN_ANOTHER_USER = "OPEN_SIGN_IN_ANOTHER_USER"
        val PRESS_BOTTOM_BAR_IN_SCANQR_ID = "PRESS_BOTTOM_BAR_IN_SCANQR_ID"
    }

    inline fun <reified T> putModel(key: String, value: T) = put(key, Gson().toJson(value))
    /**
     * Returns the default when the stored string is null or empty; reified T supplies the class
     * Gson parses into.
     */
    inline fun <reified T> getModel(key: String, default: T) = if (get(key).isNullOrEmpty()) default else Gson().fromJson(get(key), T::class.java)

}
