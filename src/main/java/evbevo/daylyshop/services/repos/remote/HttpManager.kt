/*
 * Builds the Retrofit service for the backend. Constructing an HttpManager at once creates an
 * OkHttp client, wraps it in Retrofit with a Gson converter, and exposes the generated HttpRoute
 * as route. The client gets a header interceptor on every request, a mock interceptor only for
 * package names ending in "mock", silent logging, 30-second timeouts, and a TLS 1.2 setup on API
 * levels 16 to 21. The constructor's Context is shared by all interceptors.
 */
package evbevo.daylyshop.services.repos.remote

import android.content.Context
import android.os.Build
import android.util.Log

import ch.peldador.lib.core.utils.SingletonHolder
import ch.peldador.lib.core.utils.http.HttpLogger
import ch.peldador.lib.core.utils.http.Tls12SocketFactory

import com.google.gson.GsonBuilder

import evbevo.daylyshop.services.repos.remote.interceptor.HeaderInterceptor
import evbevo.daylyshop.services.repos.remote.interceptor.MockInterceptor

import java.security.KeyStore
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.ConnectionSpec
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HttpManager private constructor(val context: Context) {

    /**
     * Hands the private constructor to SingletonHolder, so code outside the class gets an
     * HttpManager only through this companion by passing a Context.
     */
    companion object : SingletonHolder<HttpManager, Context>(::HttpManager)

    /**
     * Milliseconds, used alike for read, write and connect timeouts, so 30000 gives each phase 30
     * seconds. It must stay declared above route, because properties initialise in order and route
     * calls getClient during construction. Declared later, it would still read 0 there, which
     * OkHttp treats as no timeout.
     */
    private var TIMEOUT = 30000

    val route: HttpRoute = run {
        val gson = GsonBuilder()
                .disableHtmlEscaping()
                .create()
        val client  = getClient()
        Retrofit.Builder()
                // The backend's address is a setting: the system property daylyshop.baseUrl, if set.
                .baseUrl(System.getProperty("daylyshop.baseUrl") ?: "https://api.backend.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build()
                .create(HttpRoute::class.java)
    }

    fun getClient(): OkHttpClient {
        return OkHttpClient.Builder().run {
            // Application interceptors run in the order they are added, so the header interceptor
            // sees each request before the mock interceptor does.
            interceptors().add(HeaderInterceptor(this@HttpManager.context))

            if (this@HttpManager.context.packageName.endsWith("mock")) {
                interceptors().add(MockInterceptor(this@HttpManager.context))
            }
            if ("none" == "test") {
                dispatcher(getDispatcher())
            }

            // false selects Level.NONE, so nothing is logged; passing true would log full bodies
            // through HttpLogger.
            addNetworkInterceptor(getDefaultHttpLogging(false))
                    .readTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                    .writeTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                    .connectTimeout(TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
            // The helper changes and returns the same builder, so build() includes any TLS
            // settings it applied.
            enableTls12OnPreLollipop(this).build()
        }
    }

    fun route(context: Context) {
        // 何もしない為のメソッド
    }

    private fun getDispatcher(): Dispatcher {
        // 呼び出し元スレッドで同期的に実行する Executor
        return Dispatcher(object : AbstractExecutorService() {
            private var shutdownFlag = false
            private var terminatedFlag = false

            override fun isShutdown(): Boolean {
                return this.shutdownFlag
            }

            override fun isTerminated(): Boolean {
                return this.terminatedFlag
            }

            override fun shutdown() {
                this.shutdownFlag = true
                this.terminatedFlag = true
            }

            override fun shutdownNow(): MutableList<Runnable> {
                return mutableListOf()
            }

            override fun execute(command: Runnable) {
                command.run()
            }

            override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean {
                return false
            }
        })
    }

    private fun getDefaultHttpLogging(isLog: Boolean): HttpLoggingInterceptor {
        return if (isLog) {
            HttpLoggingInterceptor(HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY)
        } else {
            HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
        }
    }

    private fun enableTls12OnPreLollipop(client: OkHttpClient.Builder): OkHttpClient.Builder {
        // The range is inclusive: SDK 16 through 21 get the TLS 1.2 setup, while 22 and later keep
        // OkHttp's defaults.
        if (Build.VERSION.SDK_INT in 16..21) {
            try {
                val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(null as KeyStore?)
                val trustManagers = trustManagerFactory.trustManagers
                // OkHttp needs a single X509TrustManager to go with the socket factory. Any other
                // result throws, is caught below, and leaves the builder without the custom socket
                // factory or connection specs.
                if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                    throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
                }
                val trustManager = trustManagers[0] as X509TrustManager
                val sc = SSLContext.getInstance("TLSv1.2")
                sc.init(null, null, null)
                client.sslSocketFactory(Tls12SocketFactory(sc.socketFactory), trustManager)
                val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build()
                // This list replaces OkHttp's default specs, and keeping CLEARTEXT in it is what
                // still allows plain http URLs.
                val specList = ArrayList<ConnectionSpec>()
                specList.add(cs)
                specList.add(ConnectionSpec.COMPATIBLE_TLS)
                specList.add(ConnectionSpec.CLEARTEXT)
                client.connectionSpecs(specList)
            } catch (exc: Exception) {
                // A failure is only logged, so the client is still built with whatever settings
                // were applied before the exception.
                Log.e("OkHttp", "Error while setting TLS 1.2", exc)
            }

        }
        return client
    }
}
