package app.main

import com.bytedance.retrofit2.Call

/**
 * Receives the outcome of an enqueued call: an HTTP response of any code, or the failure that kept
 * the call from getting one.
 */
interface RetrofitCallback<T> {
    /**
     * A non-2xx code arrives here too, not in onFailure; check isSuccessful first.
     */
    fun onResponse(call: Call<T>?, response: RetrofitResponse<T>?)
    fun onFailure(call: Call<T>?, t: Throwable)
}
