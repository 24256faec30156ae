package evbevo.daylyshop.services.repos.remote.interceptor

import android.content.Context

import com.google.gson.Gson

import evbevo.daylyshop.services.models.AuthModel
import evbevo.daylyshop.services.models.ConfigModel
import evbevo.daylyshop.services.repos.local.Cookie

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the stored session token and the request time: the server's clock from the last config,
 * moved on by the seconds the device has counted since it came.
 */
class HeaderInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val cookie = Cookie.getInstance(context)
        val auth = cookie.getModel(Cookie.AUTH_MODEL, AuthModel())
        val config = cookie.getModel(Cookie.CONFIG_MODEL, ConfigModel())
        val now = System.currentTimeMillis() / 1000
        val requestTime = if (config.serverTime > 0) config.serverTime + (now - config.deviceTime) else now
        val request = chain.request().newBuilder()
            .header("Accept", "application/json")
            .header("Accept-Language", "th")
            .header(HEADER_SESSION_TOKEN, auth.sessionToken)
            .header(HEADER_REQUEST_TIME, requestTime.toString())
            .build()
        return chain.proceed(request)
    }

    companion object {
        const val HEADER_SESSION_TOKEN = "Session-Token"
        const val HEADER_REQUEST_TIME = "Request-Time"
    }
}
