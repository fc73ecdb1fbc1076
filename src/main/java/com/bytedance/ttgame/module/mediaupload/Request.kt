/*
 * Declares the three HTTP endpoints the media upload service calls through Retrofit: one fetches
 * upload parameters by image token, one posts a review request, and one looks up an image URL by
 * uuid. Each path is relative to the base URL that MediaUploadService picks at construction, and
 * each call returns the shared Response wrapper, whose code and message the callbacks inspect.
 */
package com.bytedance.ttgame.module.mediaupload

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query
import com.bytedance.ttgame.module.mediaupload.api.DownLoadImageResult
import com.bytedance.ttgame.module.mediaupload.api.Response
import app.optional.mediaupload.FetchUploadParamResult
import app.optional.mediaupload.ReviewRequest
import app.optional.mediaupload.ReviewResult

interface Request {

    @GET("gimage/api/v1/vcloud/params")
    fun acquireUploadParams(@Query("image_token") imageToken: String): Call<Response<FetchUploadParamResult>>

    @POST("gimage/api/v1/review")
    fun requestReviewImage(
        @Query("gsdk_open_id") gsdk_open_id: String?,
        @AddCommonParam addCommonParam: Boolean,
        @Body request: ReviewRequest
    ): Call<Response<ReviewResult>>

    @GET("gimage/api/v1/image/url")
    fun queryImageUrl(@Query("image_uuid") imageUUID: String): Call<Response<DownLoadImageResult>>
}
