/*
 * Sends OkHttp logging-interceptor output to logcat under one tag, and pretty-prints messages that
 * start with a brace using Gson.
 */
package ch.peldador.lib.core.utils.http

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : HttpLoggingInterceptor.Logger {

    companion object {
        private const val TAG: String = "OkHttp"
    }

    override fun log(message: String) {
        message.let {
            // Header lines, plain text and arrays that start with '[' skip parsing and are logged
            // as received.
            if (!it.startsWith("{")) {
                Log.d(TAG, message)
                return
            }
            // Messages that look like JSON are pretty-printed
            try {
                val gson: Gson = GsonBuilder().setPrettyPrinting().create()
                val jp = JsonParser()
                val je = jp.parse(it)
                val prettyJson = gson.toJson(je)
                Log.d(TAG, prettyJson)
            } catch (e: JsonSyntaxException) {
                // When parsing fails, only the exception text is logged, at error level, and the
                // original message is not.
                Log.e(TAG, String.format("JsonSyntaxException:%s", e.message))
            } catch (e: Exception) {
                Log.e(TAG, String.format("Exception:%s", e.message))
            }
        }
    }
}
