// Stand-in for the HTTP client library's call, which can't be had here; the calls that
// RetrofitServiceStandIn makes implement it.
package com.bytedance.retrofit2

import app.main.RetrofitCallback

interface Call<T> {
    /**
     * Runs the call off the caller's thread and hands its outcome to callback.
     */
    fun enqueue(callback: RetrofitCallback<T>)
}
