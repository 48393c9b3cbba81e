/*
 * Sends every backend call through one shared OkHttp client: it resolves the path against the
 * configured base URL, picks GET or JSON POST, and checks the reply envelope. A non-2xx status, a
 * nonzero code or an empty body becomes an error string; otherwise the whole JSON object is mapped
 * onto the requested type. Both outcomes are posted to the main thread, so callers may touch UI
 * directly.
 */
package com.garlenor.nanshanbbx.api.service

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.garlenor.nanshanbbx.AppConfigManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 后端接口的公共请求：整个 App 共用一个 OkHttpClient 和一个 Gson。
 * 响应格式 {code, msg, data}；HTTP 非 2xx 或 code != 0 都算失败。回调都切回主线程。
 */
internal object ApiClient {
    private const val TAG = "ApiClient"
    val gson = Gson()
    private val JSON = "application/json; charset=utf-8".toMediaType()
    // 整个请求 4 秒超时：回调总在启动页和登录流程各自的 5 秒超时之前到达，不会在超时之后再推进一次流程
    val client: OkHttpClient = OkHttpClient.Builder()
        .callTimeout(4, TimeUnit.SECONDS)
        .build()
    /**
     * Every callback, including the invalid-URL error, is posted here, so results arrive
     * asynchronously even when no request is sent.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** body 为 null 时发 GET，否则 POST JSON；token 不为空时带 Authorization 头 */
    fun <T> request(path: String, body: Any?, token: String?, type: Class<T>, onSuccess: (T) -> Unit, onError: (String) -> Unit) {
        // Uses standard relative resolution: with a base path /v1/ the path api/ad/config becomes
        // /v1/api/ad/config, but if the base lacks the trailing slash, v1 is replaced and the
        // result is /api/ad/config.
        val url = AppConfigManager.baseUrl.toHttpUrlOrNull()?.resolve(path)
        if (url == null) {
            mainHandler.post { onError("无效的接口地址: ${AppConfigManager.baseUrl}") }
            return
        }
        val builder = Request.Builder().url(url)
        // An empty token is treated like null, so a header with a bare Bearer prefix is never
        // sent.
        if (!token.isNullOrEmpty()) builder.header("Authorization", "Bearer $token")
        // Without a body the builder keeps its default GET method.
        if (body != null) builder.post(gson.toJson(body).toRequestBody(JSON))
        Log.d(TAG, "请求 $url")
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError("网络错误: ${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response whether parsing succeeds or throws; runCatching turns
                // any parse error, including a reply that is not a JSON object, into a failed
                // Result.
                val result: Result<T> = response.use { r ->
                    runCatching {
                        val text = r.body?.string().orEmpty()
                        val json = if (text.isBlank()) null else JsonParser.parseString(text).asJsonObject
                        // msg is read only when it is a primitive, so an object or array there
                        // doesn't throw; it feeds both error messages below.
                        val msg = json?.get("msg")?.takeIf { it.isJsonPrimitive }?.asString
                        if (!r.isSuccessful) throw IOException("HTTP ${r.code}${msg?.let { ": $it" } ?: ""}")
                        // A missing code counts as 0, so an HTTP 200 body with only data succeeds;
                        // a non-numeric code throws and becomes an error.
                        val code = json?.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
                        // A blank body fails here even on HTTP 200, with code=0 and the
                        // empty-response text.
                        if (json == null || code != 0) throw IOException("code=$code: ${msg ?: "空响应"}")
                        // The whole envelope is mapped, not just data, so reply types declare the
                        // fields they need at the top level.
                        gson.fromJson(json, type)
                    }
                }
                // An exception without a message is reported with the fixed parse-failure text.
                mainHandler.post { result.fold(onSuccess) { onError(it.message ?: "解析失败") } }
            }
        })
    }
}
