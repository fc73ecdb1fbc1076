/*
 * Turns the answer to the image URL query into calls on a DownloadImgCallback, and passes the
 * caller's extra string back unchanged on every outcome. A transport failure maps to
 * MEDIA_NETWORK_ERROR. A missing or unsuccessful HTTP response, or a body code other than SUCCESS,
 * maps to MEDIA_FETCH_URL_ERROR, and only the body-code case carries the server's message.
 */
package com.bytedance.ttgame.module.mediaupload

import android.app.Activity
import com.bytedance.retrofit2.Call
import com.bytedance.ttgame.module.mediaupload.api.DownLoadImageResult
import com.bytedance.ttgame.module.mediaupload.api.DownloadImgCallback
import com.bytedance.ttgame.module.mediaupload.api.ErrorResponse
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_FETCH_URL_ERROR
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_NETWORK_ERROR
import com.bytedance.ttgame.module.mediaupload.api.Response
import app.main.RetrofitCallback
import app.main.RetrofitResponse

internal class DownloadCallback(
    private val callback: DownloadImgCallback,
    private val extra: String?,
    private val activity: Activity
) : RetrofitCallback<Response<DownLoadImageResult>> {

    override fun onResponse(
        call: Call<Response<DownLoadImageResult>>?,
        response: RetrofitResponse<Response<DownLoadImageResult>>?
    ) {
        if (response != null && response.isSuccessful) {
            if (response.body().code == MediaUploadService.SUCCESS) {
                // A success with no data still counts as a success and hands over
                // DownLoadImageResult(null) in place of null.
                callback.onDownloadSuccess(response.body().data ?: DownLoadImageResult(null), extra)
            } else {
                callback.onDownloadFailed(ErrorResponse(MEDIA_FETCH_URL_ERROR, response.body().message), extra)
            }
        } else {
            // There is no body to read here, so the message comes from a localized string.
            callback.onDownloadFailed(ErrorResponse(MEDIA_FETCH_URL_ERROR, activity.resources.getString(R.string.gsdk_mediaupload_download_image_error)), extra)
        }
    }

    override fun onFailure(call: Call<Response<DownLoadImageResult>>?, t: Throwable) {
        callback.onDownloadFailed(ErrorResponse(MEDIA_NETWORK_ERROR, activity.resources.getString(R.string.gsdk_mediaupload_download_image_error)), extra)
    }
}
