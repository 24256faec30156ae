/*
 * Turns each of a set of server calls into a LiveData stream of ResultUI values for the UI layer.
 * Every method builds its own MutableLiveData, posts a loading state, and starts the request
 * asynchronously on the route object held in the shared _http field from BaseRepo. It returns the
 * LiveData before the request has finished. The Retrofit callback then posts the final state
 * through returnResponse or returnFail. Nothing is cached or shared between calls, so calling a
 * method twice sends two requests and gives two independent streams.
 */
package evbevo.daylyshop.services.repos

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ch.peldador.lib.core.utils.models.ResultUI

import com.google.gson.JsonObject

import evbevo.daylyshop.services.models.AuthEmailModel
import evbevo.daylyshop.services.models.AuthModel
import evbevo.daylyshop.services.models.BrandModel
import evbevo.daylyshop.services.models.ConfigModel
import evbevo.daylyshop.services.models.CouponUseModel
import evbevo.daylyshop.services.models.CouponUseRequestModel
import evbevo.daylyshop.services.models.DefaultShopModel
import evbevo.daylyshop.services.models.ForgotEmailModel
import evbevo.daylyshop.services.models.HistoriesModel
import evbevo.daylyshop.services.models.HowToModel
import evbevo.daylyshop.services.models.PasswordForgotModel
import evbevo.daylyshop.services.models.PasswordModel
import evbevo.daylyshop.services.models.PatchPinModel
import evbevo.daylyshop.services.models.PinModel
import evbevo.daylyshop.services.models.PointSubmitModel
import evbevo.daylyshop.services.models.PointSubmitRequestModel
import evbevo.daylyshop.services.models.ProfileModel
import evbevo.daylyshop.services.models.ReportSummaryModel
import evbevo.daylyshop.utils.base.BaseRepo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every method here has the same shape: a fresh LiveData per call, one LOADING post, then one
 * SUCCESS or ERROR post from the Retrofit callback, each made by BaseRepo's returnLoading,
 * returnResponse and returnFail. Because each call returns a new LiveData, observers of an earlier
 * call never receive later results and must observe the new one.
 */
class AuthRepo (context: Context) : BaseRepo(context) {
    /**
     * The result is built in three steps: post loading, enqueue the request, and return the
     * LiveData at once. The ConfigModel or the error arrives later, from the callback below.
     */
    fun getConfig(): LiveData<ResultUI<ConfigModel>> {
        val res = MutableLiveData<ResultUI<ConfigModel>>()

        // Loading is posted before enqueue so that it is queued ahead of any callback post.
        // postValue only schedules delivery on the main thread, and LiveData delivers just the
        // last pending value. If the response is posted before the main thread runs, an observer
        // may skip LOADING and see only the final state.
        res.postValue(returnLoading())
        // enqueue runs the request off the calling thread, so this method never blocks. The
        // callbacks post with postValue rather than setValue, which keeps them correct whatever
        // thread Retrofit calls them on.
        this._http.route.getConfig().enqueue(object : Callback<ConfigModel> {
            override fun onResponse(call: Call<ConfigModel>, response: Response<ConfigModel>) {
                // Retrofit calls onResponse for every HTTP reply, 4xx and 5xx included. The call
                // and the raw Response are therefore passed to returnResponse, which decides
                // between success and error; the body alone is not enough to make that choice.
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<ConfigModel>, t: Throwable) {
                // onFailure covers requests that got no usable reply, such as network errors or a
                // body the converter could not parse. The Throwable and the call are handed to
                // returnFail to build the error state.
                res.postValue(returnFail(call, t))
            }
        })

        // The caller gets the stream before any value is delivered. Because LiveData keeps its
        // latest value, an observer that attaches after the callback has posted still receives the
        // final state.
        return res
    }

    fun getManual(): LiveData<ResultUI<List<HowToModel>>> {
        val res = MutableLiveData<ResultUI<List<HowToModel>>>()

        // For a list type the "{}" attempt always throws, because Gson cannot read a JSON object
        // into a List. The placeholder is therefore the empty list from "[]".
        res.postValue(returnLoading())
        // This is the same loading, enqueue and callback sequence as getConfig, with
        // List<HowToModel> as the type parameter throughout.
        this._http.route.getManual().enqueue(object : Callback<List<HowToModel>> {
            override fun onResponse(call: Call<List<HowToModel>>, response: Response<List<HowToModel>>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<List<HowToModel>>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    /**
     * body goes unchanged to route.postAuthEmail. No checks are made here, so an empty or invalid
     * email model reaches the server, and any rejection comes back through returnResponse as an
     * error state.
     */
    fun postAuthEmail(body: AuthEmailModel): LiveData<ResultUI<AuthModel>> {
        val res = MutableLiveData<ResultUI<AuthModel>>()

        res.postValue(returnLoading())
        this._http.route.postAuthEmail(body).enqueue(object : Callback<AuthModel> {
            override fun onResponse(call: Call<AuthModel>, response: Response<AuthModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<AuthModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    /**
     * This takes no arguments; which profile is returned depends only on what the route request
     * carries.
     */
    fun getMeProfile(): LiveData<ResultUI<ProfileModel>> {
        val res = MutableLiveData<ResultUI<ProfileModel>>()

        res.postValue(returnLoading())
        this._http.route.getMeProfile().enqueue(object : Callback<ProfileModel> {
            override fun onResponse(call: Call<ProfileModel>, response: Response<ProfileModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<ProfileModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    /**
     * The PasswordModel body is forwarded as is, and the reply is read as an AuthModel, the same
     * type the email and PIN sign-in calls produce.
     */
    fun postMePinForgotEmail(body: PasswordModel): LiveData<ResultUI<AuthModel>> {
        val res = MutableLiveData<ResultUI<AuthModel>>()

        res.postValue(returnLoading())
        this._http.route.postMePinForgotEmail(body).enqueue(object : Callback<AuthModel> {
            override fun onResponse(call: Call<AuthModel>, response: Response<AuthModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<AuthModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    /**
     * This is the only method whose reply type is PasswordForgotModel. The ForgotEmailModel body
     * is passed through untouched.
     */
    fun postMePasswordForgot(body: ForgotEmailModel): LiveData<ResultUI<PasswordForgotModel>> {
        val res = MutableLiveData<ResultUI<PasswordForgotModel>>()

        res.postValue(returnLoading())
        this._http.route.postMePasswordForgot(body).enqueue(object : Callback<PasswordForgotModel> {
            override fun onResponse(call: Call<PasswordForgotModel>, response: Response<PasswordForgotModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<PasswordForgotModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    /**
     * putMePin and postAuthPin both send a PinModel but use different route calls. Swapping one
     * for the other changes which server operation runs, even though the Kotlin types still match.
     */
    fun putMePin(body: PinModel): LiveData<ResultUI<AuthModel>> {
        val res = MutableLiveData<ResultUI<AuthModel>>()

        res.postValue(returnLoading())
        this._http.route.putMePin(body).enqueue(object : Callback<AuthModel> {
            override fun onResponse(call: Call<AuthModel>, response: Response<AuthModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<AuthModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    /**
     * This sends a PatchPinModel through the PATCH-named route, as distinct from putMePin's
     * PinModel. Both parse the reply as AuthModel.
     */
    fun patchMePin(body: PatchPinModel): LiveData<ResultUI<AuthModel>> {
        val res = MutableLiveData<ResultUI<AuthModel>>()

        res.postValue(returnLoading())
        this._http.route.patchMePin(body).enqueue(object : Callback<AuthModel> {
            override fun onResponse(call: Call<AuthModel>, response: Response<AuthModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<AuthModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    /**
     * This uses the same PinModel body type as putMePin. Only the route call, postAuthPin, tells
     * the two requests apart.
     */
    fun postAuthPin(body: PinModel): LiveData<ResultUI<AuthModel>> {
        val res = MutableLiveData<ResultUI<AuthModel>>()

        res.postValue(returnLoading())
        this._http.route.postAuthPin(body).enqueue(object : Callback<AuthModel> {
            override fun onResponse(call: Call<AuthModel>, response: Response<AuthModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<AuthModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    /**
     * As in getManual, the "{}" attempt always throws for a List, so LOADING and ERROR carry the
     * empty list from "[]".
     */
    fun getMeBrands(): LiveData<ResultUI<List<BrandModel>>> {
        val res = MutableLiveData<ResultUI<List<BrandModel>>>()

        res.postValue(returnLoading())
        // The type parameter must be List<BrandModel> on both Callback and Response. It has to
        // match the route's declared Call type, or the anonymous object will not compile.
        this._http.route.getMeBrands().enqueue(object : Callback<List<BrandModel>> {
            override fun onResponse(call: Call<List<BrandModel>>, response: Response<List<BrandModel>>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<List<BrandModel>>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    /**
     * The reply is a whole ProfileModel rather than a shop model. A caller can use it in place of
     * a fresh getMeProfile result.
     */
    fun patchMeDefaultShop(body: DefaultShopModel): LiveData<ResultUI<ProfileModel>> {
        val res = MutableLiveData<ResultUI<ProfileModel>>()

        res.postValue(returnLoading())
        this._http.route.patchMeDefaultShop(body).enqueue(object : Callback<ProfileModel> {
            override fun onResponse(call: Call<ProfileModel>, response: Response<ProfileModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<ProfileModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    /**
     * Both request and reply are untyped JsonObject. Field names are not checked at compile time
     * here, and callers must read the result by key.
     */
    fun postQrCode(body: JsonObject): LiveData<ResultUI<JsonObject>> {
        val res = MutableLiveData<ResultUI<JsonObject>>()

        res.postValue(returnLoading())
        this._http.route.postQrCode(body).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    fun postQrCodeManual(body: JsonObject): LiveData<ResultUI<JsonObject>> {
        val res = MutableLiveData<ResultUI<JsonObject>>()

        res.postValue(returnLoading())
        // This mirrors postQrCode but calls route.postQrCodeManual. Both send and receive raw
        // JsonObject.
        this._http.route.postQrCodeManual(body).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    fun postPointsSubmit(body: PointSubmitRequestModel): LiveData<ResultUI<PointSubmitModel>> {
        val res = MutableLiveData<ResultUI<PointSubmitModel>>()

        res.postValue(returnLoading())
        // The PointSubmitRequestModel goes out and a PointSubmitModel comes back. Each call sends
        // a new request, so calling this twice submits twice.
        this._http.route.postPointsSubmit(body).enqueue(object : Callback<PointSubmitModel> {
            override fun onResponse(call: Call<PointSubmitModel>, response: Response<PointSubmitModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<PointSubmitModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    fun postCouponsUse(body: CouponUseRequestModel): LiveData<ResultUI<CouponUseModel>> {
        val res = MutableLiveData<ResultUI<CouponUseModel>>()

        res.postValue(returnLoading())
        // Like postPointsSubmit, this has no guard against repeat calls. Every invocation enqueues
        // a separate postCouponsUse request with its own LiveData.
        this._http.route.postCouponsUse(body).enqueue(object : Callback<CouponUseModel> {
            override fun onResponse(call: Call<CouponUseModel>, response: Response<CouponUseModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<CouponUseModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    fun getReportsSummary(): LiveData<ResultUI<ReportSummaryModel>> {
        val res = MutableLiveData<ResultUI<ReportSummaryModel>>()

        res.postValue(returnLoading())
        // This takes no parameters and parses the reply into a single ReportSummaryModel.
        this._http.route.getReportsSummary().enqueue(object : Callback<ReportSummaryModel> {
            override fun onResponse(call: Call<ReportSummaryModel>, response: Response<ReportSummaryModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<ReportSummaryModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }

    /**
     * type, date and pageNo are plain strings passed straight to route.getReports in that order.
     * This method does no formatting or range checking, so a page such as "2" must already be a
     * string when it arrives.
     */
    fun getReports(type: String, date: String, pageNo: String): LiveData<ResultUI<HistoriesModel>> {
        val res = MutableLiveData<ResultUI<HistoriesModel>>()

        res.postValue(returnLoading())
        // Each page needs its own call and yields its own LiveData. Observers of an earlier page
        // keep that page's result and never see later ones.
        this._http.route.getReports(type, date, pageNo).enqueue(object : Callback<HistoriesModel> {
            override fun onResponse(call: Call<HistoriesModel>, response: Response<HistoriesModel>) {
                res.postValue(returnResponse(call, response))
            }
            override fun onFailure(call: Call<HistoriesModel>, t: Throwable) {
                res.postValue(returnFail(call, t))
            }
        })

        return res
    }
}
