package evbevo.daylyshop.services.repos.remote.interceptor

import android.content.Context

import java.io.FileNotFoundException

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * For a mock build: answers a request from the asset mock/<path>.json when the app ships one, and
 * sends it on to the server otherwise.
 */
class MockInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val asset = "mock" + request.url.encodedPath + ".json"
        val body = try {
            context.assets.open(asset).bufferedReader().use { it.readText() }
        } catch (e: FileNotFoundException) {
            return chain.proceed(request)
        }
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(200)
            .message("OK")
            .body(body.toResponseBody("application/json".toMediaType()))
            .build()
    }
}
