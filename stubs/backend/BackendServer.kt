// Stand-in for the app's backend (https://api.backend.example/), a server that can't be had here: a
// small HTTP server for the v2 routes of HttpRoute.kt on 127.0.0.1. Its seed data is seed.json
// beside it, its state is kept in memory, and every answer is worked out from the request and that
// state. Errors are {code, userMessage}: 401 for a missing or unknown session (and for the codes
// ShopMustSetting and RequestTimeInvalid), 400 for a request that its rules refuse.
package backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.math.abs

class BackendServer private constructor(private val server: HttpServer) {

    private class Failure(val status: Int, val body: JsonObject) : Exception()

    private class Session(val adminCode: String)

    private val gson = Gson()
    private val staff = mutableListOf<JsonObject>()
    private val brands = mutableListOf<JsonObject>()
    private val customers = mutableListOf<JsonObject>()
    private val coupons = mutableListOf<JsonObject>()
    private val history = mutableListOf<JsonObject>()
    private val sessions = mutableMapOf<String, Session>()
    /** Request numbers given with a scanned code and not used yet, to the customer's account. */
    private val openRequests = mutableMapOf<String, String>()
    /** Staff who proved their password to set a new PIN. */
    private val pinResets = mutableSetOf<String>()
    private lateinit var seed: JsonObject
    private var sequence = 0

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/"

    /** Seconds that this server's clock runs ahead of the machine's. */
    @Volatile
    var clockOffset = 0L

    /** Whether the config tells the app that it must update. */
    @Volatile
    var forceUpdateVersion = false

    init {
        reset()
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
    }

    /** Back to the seed data: no sessions, no transactions but the seeded ones. */
    @Synchronized
    fun reset() {
        seed = gson.fromJson(javaClass.getResource("/backend/seed.json")!!.readText(), JsonObject::class.java)
        clockOffset = 0
        forceUpdateVersion = false
        sequence = 0
        listOf(staff to "staff", brands to "brands", customers to "customers", coupons to "coupons").forEach { (list, key) ->
            list.clear()
            seed[key].asJsonArray.forEach { list.add(it.asJsonObject.deepCopy()) }
        }
        sessions.clear()
        openRequests.clear()
        pinResets.clear()
        history.clear()
        seed["history"].asJsonArray.map { it.asJsonObject }.forEach {
            val day = Date(now() * 1000 - it["daysAgo"].asLong * 86_400_000)
            val customer = customers.first { c -> c.str("accountNumber") == it.str("accountNumber") }
            record(it.str("type"), staff[0], it.str("brandId"), it.str("branchId"), customer, it.str("referenceCode"),
                it["spending"].asInt, it["pointReward"].asInt, "", day)
        }
    }

    /** Forgets every session, as the server does when sessions end. */
    @Synchronized
    fun endSessions() = sessions.clear()

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val (status, body) = try {
            synchronized(this) { 200 to route(exchange) }
        } catch (f: Failure) {
            f.status to f.body
        }
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JsonElement {
        val path = exchange.requestURI.path.removePrefix("/")
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = exchange.requestBody.bufferedReader(Charsets.UTF_8).readText()
        val body = if (text.isBlank()) JsonObject() else gson.fromJson(text, JsonObject::class.java)
        val route = exchange.requestMethod + " " + path
        if (route == "GET v2/config") return config()
        checkRequestTime(exchange.requestHeaders.getFirst("Request-Time"))
        when (route) {
            "POST v2/auth/email" -> return signIn(body)
            "POST v2/me/password/forgot" -> return passwordForgot(body)
        }
        val token = exchange.requestHeaders.getFirst("Session-Token") ?: ""
        val session = sessions[token]
            ?: fail(401, "SessionTokenInvalid", "เซสชันหมดอายุ กรุณาเข้าสู่ระบบใหม่อีกครั้ง")
        val me = staff.first { it.str("adminCode") == session.adminCode }
        return when (route) {
            "POST v2/auth/pin" -> signInWithPin(me, body)
            "GET v2/me/profile" -> profile(me)
            "GET v2/me/brands" -> JsonArray().apply { brands.filter { me.bool("canChangeBrand") || it.str("brandId") == me.str("brandId") }.forEach { add(brandOut(it)) } }
            "PATCH v2/me/shop" -> setShop(me, body)
            "PUT v2/me/pin" -> setPin(me, token, body)
            "PATCH v2/me/pin" -> changePin(me, token, body)
            "POST v2/me/pin/forgot/email" -> pinForgot(me, token, body)
            "GET v2/manual" -> seed["manuals"]
            "GET v2/reports/summary" -> summary(me)
            "GET v2/reports" -> reports(me, query)
            "POST v2/qrcode" -> scan(me) { it.str("qrCode") == body.str("data") }
            "POST v2/qrcode/manual" -> scan(me) { it.str("cardNumber") == body.str("data") || it.str("phoneNumber") == body.str("data") || it.str("couponCode") == body.str("data") }
            "POST v2/points/submit" -> submitPoints(me, body)
            "POST v2/coupons/use" -> useCoupon(me, body)
            else -> fail(404, "NotFound", "ไม่พบบริการที่เรียก")
        }
    }

    private fun config() = obj(
        "serverTime" to now(),
        "forceUpdateVersion" to forceUpdateVersion,
        "backOfficeRegisterLink" to seed["links"].asJsonObject.str("backOfficeRegisterLink"),
        "backOfficeLoginLink" to seed["links"].asJsonObject.str("backOfficeLoginLink")
    )

    private fun checkRequestTime(header: String?) {
        val time = header?.toLongOrNull()
        if (time == null || abs(time - now()) > REQUEST_TIME_WINDOW) {
            fail(401, "RequestTimeInvalid", "เวลาของเครื่องไม่ตรงกับเซิร์ฟเวอร์ กรุณาลองใหม่อีกครั้ง")
        }
    }

    private fun signIn(body: JsonObject): JsonObject {
        val me = staff.firstOrNull { it.str("email").equals(body.str("email"), true) && it.str("password") == body.str("password") }
            ?: fail(400, "EmailOrPasswordInvalid", "อีเมลหรือรหัสผ่านไม่ถูกต้อง")
        return newSession(me, if (me.str("pin").isEmpty()) "setPin" else "auth")
    }

    private fun passwordForgot(body: JsonObject): JsonObject {
        val me = staff.firstOrNull { it.str("email").equals(body.str("email"), true) }
            ?: return obj("isSuccess" to false, "message" to "ไม่พบอีเมลนี้ในระบบ")
        return obj("isSuccess" to true, "message" to "ส่งลิงก์สำหรับตั้งรหัสผ่านใหม่ไปที่ ${me.str("email")} แล้ว")
    }

    private fun signInWithPin(me: JsonObject, body: JsonObject): JsonObject {
        if (me.str("pin").isEmpty() || me.str("pin") != body.str("pin")) fail(400, "PinInvalid", "รหัส PIN ไม่ถูกต้อง")
        return newSession(me, "auth")
    }

    private fun setPin(me: JsonObject, token: String, body: JsonObject): JsonObject {
        val code = me.str("adminCode")
        if (me.str("pin").isNotEmpty() && code !in pinResets) fail(400, "PinAlreadySet", "ตั้งรหัส PIN ไว้แล้ว")
        checkPin(body.str("pin"))
        me.addProperty("pin", body.str("pin"))
        pinResets.remove(code)
        sessions.remove(token)
        return newSession(me, "auth")
    }

    private fun changePin(me: JsonObject, token: String, body: JsonObject): JsonObject {
        if (me.str("pin") != body.str("pin")) fail(400, "PinInvalid", "รหัส PIN เดิมไม่ถูกต้อง")
        checkPin(body.str("newpin"))
        me.addProperty("pin", body.str("newpin"))
        sessions.remove(token)
        return newSession(me, "auth")
    }

    private fun pinForgot(me: JsonObject, token: String, body: JsonObject): JsonObject {
        if (me.str("password") != body.str("password")) fail(400, "PasswordInvalid", "รหัสผ่านไม่ถูกต้อง")
        pinResets.add(me.str("adminCode"))
        return obj("sessionToken" to token, "type" to "setPin")
    }

    private fun checkPin(pin: String) {
        if (!Regex("[0-9]{6}").matches(pin)) fail(400, "PinFormatInvalid", "รหัส PIN ต้องเป็นตัวเลข 6 หลัก")
    }

    private fun newSession(me: JsonObject, type: String): JsonObject {
        val token = UUID.randomUUID().toString()
        sessions[token] = Session(me.str("adminCode"))
        return obj("sessionToken" to token, "type" to type)
    }

    private fun profile(me: JsonObject): JsonObject {
        val brand = brands.firstOrNull { it.str("brandId") == me.str("brandId") }
        val branch = brand?.get("branchs")?.asJsonArray?.map { it.asJsonObject }?.firstOrNull { it.str("branchId") == me.str("branchId") }
        val out = JsonObject()
        listOf("adminCode", "adminFirstName", "adminLastName", "roleCode", "roleName", "brandId", "branchId",
            "alertMessage", "alertMessageVersion", "backOfficeLink").forEach { out.addProperty(it, me.str(it)) }
        out.addProperty("adminEmail", me.str("email"))
        out.addProperty("canChangeBrand", me.bool("canChangeBrand"))
        listOf("brandName", "brandImage", "pointName", "pointUnitName", "spendingName", "spendingUnitName")
            .forEach { out.addProperty(it, brand?.str(it) ?: "") }
        listOf("branchName", "branchCreateDate").forEach { out.addProperty(it, branch?.str(it) ?: "") }
        return out
    }

    private fun brandOut(brand: JsonObject) = obj("brandId" to brand.str("brandId"), "brandName" to brand.str("brandName"))
        .apply { add("branchs", brand["branchs"].deepCopy()) }

    private fun setShop(me: JsonObject, body: JsonObject): JsonObject {
        val brand = brands.firstOrNull { it.str("brandId") == body.str("brandId") && (me.bool("canChangeBrand") || it.str("brandId") == me.str("brandId")) }
            ?: fail(400, "BrandNotFound", "ไม่พบแบรนด์นี้")
        if (brand["branchs"].asJsonArray.none { it.asJsonObject.str("branchId") == body.str("branchId") }) fail(400, "BranchNotFound", "ไม่พบสาขานี้")
        me.addProperty("brandId", body.str("brandId"))
        me.addProperty("branchId", body.str("branchId"))
        return profile(me)
    }

    /** The staff member's brand; refused while it has no branch chosen or its shop is not set up. */
    private fun shopOf(me: JsonObject): JsonObject {
        val brand = brands.firstOrNull { it.str("brandId") == me.str("brandId") }
        if (brand == null || me.str("branchId").isEmpty()) fail(400, "BranchNotSet", "กรุณาเลือกแบรนด์และสาขาก่อน")
        if (!brand.bool("shopReady")) {
            fail(401, "ShopMustSetting", "กรุณาตั้งค่าร้านค้าให้เรียบร้อยก่อนใช้งาน") {
                addProperty("backOfficeLink", me.str("backOfficeLink"))
            }
        }
        return brand
    }

    private fun transactionsOf(me: JsonObject) =
        history.filter { it.str("brandId") == me.str("brandId") && it.str("branchId") == me.str("branchId") }

    private fun summary(me: JsonObject): JsonObject {
        shopOf(me)
        val today = transactionsOf(me).filter { it.str("dateCreate").startsWith(day(Date(now() * 1000))) }
        val points = today.filter { it.str("type") == "earnPoint" }
        return JsonObject().apply {
            add("credit", obj("earnAmount" to points.sumOf { it["pointReward"].asInt }, "usageAmount" to points.sumOf { it["spending"].asInt }))
            add("coupon", obj("amount" to today.count { it.str("type") == "useCoupon" }))
        }
    }

    private fun reports(me: JsonObject, query: Map<String, String>): JsonObject {
        shopOf(me)
        val type = query["type"] ?: "all"
        val date = query["date"] ?: "all"
        val page = (query["pageNo"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val found = transactionsOf(me)
            .filter { (type == "all" || it.str("type") == type) && (date == "all" || it.str("dateCreate").startsWith(date)) }
            .sortedWith(compareByDescending<JsonObject> { it.str("dateCreate") }.thenByDescending { it.str("requestNumber") })
        return obj("total" to found.size).apply {
            add("histories", JsonArray().apply { found.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).forEach { add(it) } })
        }
    }

    private fun scan(me: JsonObject, match: (JsonObject) -> Boolean): JsonObject {
        shopOf(me)
        customers.firstOrNull(match)?.let { customer ->
            return obj("type" to "earnPoint", "appType" to "POINT").apply { add("data", customerData(customer)) }
        }
        coupons.firstOrNull(match)?.let { coupon ->
            val customer = customers.first { it.str("accountNumber") == coupon.str("accountNumber") }
            val data = customerData(customer)
            listOf("couponCode", "title", "image").forEach { data.addProperty(it, coupon.str(it)) }
            data.addProperty("statusText", if (coupon.bool("used")) "ใช้แล้ว" else coupon.str("statusText"))
            return obj("type" to "useCoupon", "appType" to "COUPON").apply { add("data", data) }
        }
        seed["otherCodes"].asJsonArray.map { it.asJsonObject }.firstOrNull(match)?.let {
            return obj("type" to it.str("type"), "appType" to it.str("appType")).apply { add("data", JsonObject()) }
        }
        fail(400, "QrCodeNotFound", "ไม่พบข้อมูลของรหัสนี้")
    }

    private fun customerData(customer: JsonObject): JsonObject {
        val requestNumber = "R" + SimpleDateFormat("yyyyMMdd").format(Date(now() * 1000)) + String.format("%04d", ++sequence)
        openRequests[requestNumber] = customer.str("accountNumber")
        return obj("requestNumber" to requestNumber, "pointRemain" to customer["points"].asInt).apply {
            listOf("accountNumber", "cardNumber", "fullName", "phoneNumber").forEach { addProperty(it, customer.str(it)) }
        }
    }

    /** The customer of an open request number, which a submit then closes. */
    private fun takeRequest(body: JsonObject): JsonObject {
        val account = openRequests[body.str("requestNumber")]
        if (account == null || account != body.str("accountNumber")) fail(400, "RequestNumberInvalid", "รายการนี้ไม่ถูกต้องหรือทำไปแล้ว กรุณาสแกนใหม่")
        openRequests.remove(body.str("requestNumber"))
        return customers.first { it.str("accountNumber") == account }
    }

    private fun submitPoints(me: JsonObject, body: JsonObject): JsonObject {
        val brand = shopOf(me)
        val spending = body["spending"]?.asInt ?: 0
        if (spending <= 0) fail(400, "SpendingInvalid", "กรุณากรอกยอดซื้อให้ถูกต้อง")
        val customer = takeRequest(body)
        val reward = spending / brand["bahtPerPoint"].asInt
        customer.addProperty("points", customer["points"].asInt + reward)
        record("earnPoint", me, me.str("brandId"), me.str("branchId"), customer, body.str("referenceCode"), spending, reward,
            "", Date(now() * 1000), body.str("requestNumber"))
        return obj(
            "pointName" to brand.str("pointName"), "pointRemain" to customer["points"].asInt, "pointReward" to reward,
            "pointUnitName" to brand.str("pointUnitName"), "requestNumber" to body.str("requestNumber")
        )
    }

    private fun useCoupon(me: JsonObject, body: JsonObject): JsonObject {
        shopOf(me)
        val coupon = coupons.firstOrNull { it.str("couponCode") == body.str("couponCode") && it.str("accountNumber") == body.str("accountNumber") }
            ?: fail(400, "CouponNotFound", "ไม่พบคูปองนี้")
        if (coupon.bool("used")) fail(400, "CouponUsed", "คูปองนี้ถูกใช้ไปแล้ว")
        val customer = takeRequest(body)
        coupon.addProperty("used", true)
        record("useCoupon", me, me.str("brandId"), me.str("branchId"), customer, body.str("referenceCode"), 0, 0,
            coupon.str("title"), Date(now() * 1000), body.str("requestNumber"))
        return obj("requestNumber" to body.str("requestNumber"))
    }

    private fun record(
        type: String, me: JsonObject, brandId: String, branchId: String, customer: JsonObject, referenceCode: String,
        spending: Int, pointReward: Int, description: String, date: Date, requestNumber: String = "H" + (history.size + 1)
    ) {
        history.add(obj(
            "requestNumber" to requestNumber, "type" to type, "brandId" to brandId, "branchId" to branchId,
            "dateCreate" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date),
            "fullName" to customer.str("fullName"), "phoneNumber" to customer.str("phoneNumber"),
            "accountNumber" to customer.str("accountNumber"),
            "description" to description.ifEmpty { "ได้รับ $pointReward แต้ม" },
            "staffName" to me.str("adminFirstName") + " " + me.str("adminLastName"),
            "referenceCode" to referenceCode, "spending" to spending, "pointReward" to pointReward
        ))
    }

    private fun now() = System.currentTimeMillis() / 1000 + clockOffset

    private fun day(date: Date) = SimpleDateFormat("yyyy-MM-dd").format(date)

    private fun fail(status: Int, code: String, message: String, extra: JsonObject.() -> Unit = {}): Nothing =
        throw Failure(status, obj("code" to code, "userMessage" to message).apply(extra))

    private fun obj(vararg pairs: Pair<String, Any>) = JsonObject().apply {
        pairs.forEach { (key, value) ->
            when (value) {
                is String -> addProperty(key, value)
                is Number -> addProperty(key, value)
                is Boolean -> addProperty(key, value)
            }
        }
    }

    private fun JsonObject.str(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    private fun JsonObject.bool(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false

    companion object {
        private const val PAGE_SIZE = 20
        private const val REQUEST_TIME_WINDOW = 300L

        /** Starts a server on 127.0.0.1 at the given port, 0 for any free one. */
        fun start(port: Int = 0) = BackendServer(HttpServer.create(InetSocketAddress("127.0.0.1", port), 0))
    }
}
