package ch.peldador.lib.core.utils.base

import android.content.Context

import ch.peldador.lib.core.R
import ch.peldador.lib.core.utils.models.ResultUI
import ch.peldador.lib.core.utils.models.State

import com.google.gson.Gson
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.Response

/**
 * implemented universaly for Base repository and utils like laibility to makea a common code
 */
open class BaseRepo(context: Context) {
    val title = context.getString(R.string.connection_error_try_again)

    // empty return loading state
    private inline fun <reified T : Any> returnLoading(msg: String = "") = ResultUI(State.LOADING, msg, try {
        Gson().fromJson("{}", T::class.java)
    } catch (e: Exception) {
        Gson().fromJson("[]", T::class.java)
    })

    // GetError from network time out or request error
    private inline fun <reified T : Any> returnFail(call: Call<T>, t: Throwable) = ResultUI(State.ERROR, title,
        try {
            Gson().fromJson(Gson().toJson(BaseModel(ERROR_JSON_PARSER.toString(), title)), T::class.java)
        } catch (e: IllegalStateException) {
            Gson().fromJson("[]", T::class.java)
        })

    // Return response Data
    private inline fun <reified T : Any> returnResponse(call: Call<T>, response: Response<T>): ResultUI<T> {
        return if (response.isSuccessful) ResultUI(State.SUCCESS, "", response.body()!!) else {
            val s: String = response.errorBody()?.string() ?: title
            val gson = Gson()
            // A body without a readable userMessage gives the title.
            var error = if (s.startsWith("{")) try {
                gson.fromJson(s, JsonObject::class.java).get("userMessage").asString
            } catch (e: Exception) {
                title
            } else title

            // An error carries no body, so the result type itself tells a list from an object.
            ResultUI(State.ERROR, error, if (Iterable::class.java.isAssignableFrom(T::class.java)) {
                Gson().fromJson("[]", T::class.java)
            } else Gson().fromJson("{}", T::class.java))
        }
    }

    companion object {
        const val ERROR_TIMEOUT = -1
        const val ERROR_JSON_PARSER = -2
        const val ERROR_CLIENT_CODE = "ERROR_CLIENT_CODE"
    }
}
