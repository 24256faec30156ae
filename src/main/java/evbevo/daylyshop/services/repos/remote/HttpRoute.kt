/*
 * Declares the backend endpoints as a Retrofit interface, which HttpManager turns into its route
 * object using the shared OkHttp client and Gson converter. Each method only returns a Call, and
 * nothing is sent until the caller executes or enqueues it. Typed bodies and responses are
 * converted by Gson.
 */
package evbevo.daylyshop.services.repos.remote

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

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface HttpRoute {
    /**
     * The paths have no leading slash, so Retrofit resolves them under the base URL's path rather
     * than the host root.
     */
    @GET("v2/config")
    fun getConfig(
            // 共通データ取得 API
    ): Call<ConfigModel>

    @GET("v2/manual")
    fun getManual(
            // 利用ガイド
    ): Call<List<HowToModel>>

    /**
     * Both auth endpoints return AuthModel, so login by email and by PIN share one response type.
     */
    @POST("v2/auth/email")
    fun postAuthEmail(
            @Body body: AuthEmailModel
    ): Call<AuthModel>

    @POST("v2/auth/pin")
    fun postAuthPin(
            @Body body: PinModel
    ): Call<AuthModel>

    @GET("v2/me/brands")
    fun getMeBrands(
            // ユーザーブランド
    ): Call<List<BrandModel>>

    /**
     * This shares its path with patchMePin: PUT here sends a full PinModel, PATCH below sends a
     * PatchPinModel, and both return AuthModel.
     */
    @PUT("v2/me/pin")
    fun putMePin(
            // ユーザーPIN（初回）
            @Body body:PinModel
    ): Call<AuthModel>

    @PATCH("v2/me/pin")
    fun patchMePin(
            // ユーザーPIN
            @Body body:PatchPinModel
    ): Call<AuthModel>

    @PATCH("v2/me/shop")
    fun patchMeDefaultShop(
            // デフォルト設定店舗の変更
            @Body body: DefaultShopModel
    ): Call<ProfileModel>

    @GET("v2/me/profile")
    fun getMeProfile(
            // ユーザー情報取得
    ): Call<ProfileModel>

    @POST("v2/me/pin/forgot/email")
    fun postMePinForgotEmail(
            // PIN 忘れた処理
            @Body body:PasswordModel
    ):Call<AuthModel>

    /**
     * Request and response are raw JsonObject values, so callers build and read the fields by hand
     * and Gson checks no structure.
     */
    @POST("v2/qrcode")
    fun postQrCode(
            // ＜ポイント入力＞QR スキャン（勘定／対象外）
            @Body body:JsonObject
    ): Call<JsonObject>

    @POST("v2/qrcode/manual")
    fun postQrCodeManual(
            // ＜ポイント入力＞QR 手入力
            @Body body:JsonObject
    ): Call<JsonObject>

    @POST("v2/coupons/use")
    fun postCouponsUse(
            // クーポン利用
            @Body body:CouponUseRequestModel
    ): Call<CouponUseModel>

    @POST("v2/me/password/forgot")
    fun postMePasswordForgot(
            // PW 忘れた処理
            @Body body: ForgotEmailModel
    ): Call<PasswordForgotModel>

    @GET("v2/reports/summary")
    fun getReportsSummary(
            // ＜履歴＞履歴リストのヘッダ情報
    ): Call<ReportSummaryModel>

    /**
     * All three values are non-null Strings that are URL-encoded into the query. For example, type
     * "a", date "b" and pageNo "2" give v2/reports?type=a&date=b&pageNo=2.
     */
    @GET("v2/reports")
    fun getReports(
            // ＜履歴＞履歴項目の取得
            @Query("type")   type:String,
            @Query("date")   date:String,
            @Query("pageNo") pageNo:String

    ): Call<HistoriesModel>

    /**
     * Request and response use separate model types, as the coupons call above does.
     */
    @POST("v2/points/submit")
    fun postPointsSubmit(
            // ＜ポイント入力＞ポイント申請登録
            @Body body:PointSubmitRequestModel
    ): Call<PointSubmitModel>
}
