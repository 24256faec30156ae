/*
 * Wraps the outcomes of Retrofit calls in ResultUI: a loading state, a failure for a call that
 * threw, and a finished Response mapped to SUCCESS or ERROR. Each non-success result carries a
 * placeholder body that Gson builds from an empty JSON object, or from an empty array when that
 * parse throws. Error messages come from the userMessage field in the server body or from the
 * fixed title, and HTTP 401 is handled separately.
 */
package evbevo.daylyshop.utils.base

import android.content.Context
import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State
import com.google.gson.Gson
import com.google.gson.JsonObject
import evbevo.daylyshop.services.repos.remote.HttpManager
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

open class BaseRepo(context: Context) {
    companion object {
        const val ERROR_JSON_PARSER = -2
        const val  ERROR_TIMEOUT = -1
        const val ERROR_CLIENT_CODE = "ERROR_CLIENT_CODE"
    }

    protected val _http: HttpManager = HttpManager.getInstance(context)

    val title = "การเชื่อมต่อผิดพลาด กรุณาลองใหม่อีกครั้ง"

    /**
     * These methods are inline with reified T so that T::class.java is available to Gson at
     * runtime.
     */
    inline fun <reified T : Any?> returnLoading(msg: String = ""): ResultUI<T> {
        // Falls back to an array body when T cannot be built from an object
        val defaultBody = try {
            // For a collection type such as List, parsing {} throws, so the fallback builds an
            // empty collection from [].
            Gson().fromJson("{}", T::class.java)
        } catch (e: Exception) {
            Gson().fromJson("[]", T::class.java)
        }
        return ResultUI(state = State.LOADING, message = msg, result = defaultBody)
    }


    /**
     * call and t are not read, so every failure gets the same title message.
     */
    inline fun <reified T : Any?> returnFail(
        call: Call<T>?,
        t: Throwable?
    ): ResultUI<T> {
        val errorBody = try {
            Gson().fromJson("{}", T::class.java)
        } catch (e: Exception) {
            Gson().fromJson("[]", T::class.java)
        }
        return ResultUI(
            state = State.ERROR,
            message = title,
            result = errorBody,
        )
    }


    @Throws(IOException::class)
    inline fun <reified T : Any?> returnResponse(
        call: Call<T>?,
        response: Response<T>
    ): ResultUI<T> {

        return if (response.isSuccessful) {
            ResultUI(
                state = State.SUCCESS,
                message = "",
                result = response.body()!!
            )
        } else {
            // string() consumes the error body, and a missing body gives title.
            val msg = response.errorBody()?.string() ?: title
            // A body without a readable userMessage gives the title.
            val userMessage =
                if (msg.startsWith("{")) try { Gson().fromJson(msg, JsonObject::class.java).get("userMessage").asString } catch (e: Exception) { title }
                else title
            val errorBodyType = try {
                Gson().fromJson("{}", T::class.java)
            } catch (e: Exception) {
                Gson().fromJson("[]", T::class.java)
            }
            when {
                // A 401 keeps the raw body instead of the parsed userMessage. For example,
                // {"userMessage":"x"} becomes 401_{"userMessage":"x"}, while other error codes
                // would give just x.
                response.code() == 401 -> ResultUI(
                    state = State.ERROR,
                    message = "401_$msg",
                    result = errorBodyType
                )
                else -> ResultUI(
                    state = State.ERROR,
                    message = userMessage,
                    result = errorBodyType
                )
            }
        }
    }
}
