// Stand-in for the host SDK's network service and the HTTP client behind it, which can't be had
// here: each method of a service interface becomes a real HTTP call on the base URL, its path
// from @GET or @POST, its @Query values (a null one left out) and its @Body sent as JSON.
package com.bytedance.ttgame.framework.module.network

import app.main.RetrofitCallback
import app.main.RetrofitResponse
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query
import com.google.gson.Gson
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

class RetrofitServiceStandIn : IRetrofitService {

    override fun createNewRetrofit(baseUrl: String): IRetrofit = object : IRetrofit {
        @Suppress("UNCHECKED_CAST")
        override fun <T> create(service: Class<T>): T =
            Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
                HttpCall<Any?>(URL(baseUrl), method, args ?: emptyArray())
            } as T
    }
}

private const val TIMEOUT_MILLIS = 10_000

private val gson = Gson()

private class HttpCall<T>(private val baseUrl: URL, private val method: Method, private val args: Array<Any?>) : Call<T> {

    // Every enqueue sends a new request on a new thread, while Retrofit's calls can be enqueued
    // only once and throw on a second try.
    override fun enqueue(callback: RetrofitCallback<T>) {
        thread {
            val response = try {
                execute()
            } catch (e: Exception) {
                callback.onFailure(this, e)
                return@thread
            }
            callback.onResponse(this, response)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun execute(): RetrofitResponse<T> {
        val post = method.getAnnotation(POST::class.java)
        val path = post?.value ?: method.getAnnotation(GET::class.java).value
        val query = StringBuilder()
        var body: Any? = null
        method.parameterAnnotations.forEachIndexed { i, annotations ->
            annotations.forEach {
                when {
                    it is Query && args[i] != null ->
                        query.append(if (query.isEmpty()) '?' else '&').append(it.value).append('=')
                            .append(URLEncoder.encode(args[i].toString(), "UTF-8"))
                    it is Body -> body = args[i]
                }
            }
        }
        val connection = URL(baseUrl, path + query).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            connection.requestMethod = if (post != null) "POST" else "GET"
            body?.let {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { out -> out.write(gson.toJson(it).toByteArray()) }
            }
            val code = connection.responseCode
            // The body type is the T of the method's Call<T>.
            val type = (method.genericReturnType as ParameterizedType).actualTypeArguments[0]
            val parsed: Any? = if (code in 200..299) connection.inputStream.reader().use { gson.fromJson(it, type) } else null
            return RetrofitResponse(code, parsed as T)
        } finally {
            connection.disconnect()
        }
    }
}
