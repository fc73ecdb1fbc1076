package com.bytedance.ttgame.module.mediaupload.api

import com.google.gson.annotations.SerializedName

/**
 * The server's JSON envelope: code 0 means success, otherwise message says why.
 */
data class Response<T>(
        @SerializedName("code") val code: Int,
        @SerializedName("message") val message: String?,
        @SerializedName("data") val data: T?
)

/**
 * Carries the module's own codes, as the tests show: 7 for a blank token, 6 for an unknown uuid.
 */
data class ErrorResponse(val code: Int, val message: String?)

data class DownLoadImageResult(@SerializedName("image_url") val imageUrl: String?)
