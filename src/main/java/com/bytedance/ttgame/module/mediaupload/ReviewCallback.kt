/*
 * Turns the answer to the review request, the last step of an upload, into the caller's final
 * result. A successful response with body code SUCCESS leads to onUploadSuccess with the code,
 * message and review result, and records a success status with StatusMonitor. Any other outcome
 * leads to onUploadFailed with MEDIA_IMAGE_REQUEST_REVIEW_ERROR. The map's "extra" value is passed
 * back to the caller on every path.
 */
package com.bytedance.ttgame.module.mediaupload

import android.app.Activity
import com.bytedance.retrofit2.Call
import com.bytedance.ttgame.module.mediaupload.api.ErrorResponse
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_IMAGE_REQUEST_REVIEW_ERROR
import com.bytedance.ttgame.module.mediaupload.api.Response
import com.bytedance.ttgame.module.mediaupload.api.UploadImageResult
import com.bytedance.ttgame.module.mediaupload.api.UploadImgCallback
import app.optional.mediaupload.ALL_STATUS_EVENT
import app.optional.mediaupload.ErrorReporter
import app.optional.mediaupload.ReviewResult
import app.optional.mediaupload.StatusMonitor
import app.main.RetrofitCallback
import app.main.RetrofitResponse

internal class ReviewCallback(
    private val callback: UploadImgCallback,
    private val params: Map<String, String>,
    private val activity: Activity
) : RetrofitCallback<Response<ReviewResult>> {

    override fun onResponse(
        call: Call<Response<ReviewResult>>?,
        response: RetrofitResponse<Response<ReviewResult>>?
    ) {
        if (response != null && response.isSuccessful) {
            if (response.body().code == MediaUploadService.SUCCESS) {
                // data may be null, in which case the result carries a null review result.
                callback.onUploadSuccess(
                    UploadImageResult(response.body().code, response.body().message, response.body().data?.reviewResult),
                    params["extra"]
                )
                StatusMonitor.reportStatus(ALL_STATUS_EVENT, StatusMonitor.STATUS_SUCCESS)
            } else {
                callback.onUploadFailed(ErrorResponse(MEDIA_IMAGE_REQUEST_REVIEW_ERROR, response.body().message), params["extra"])
                ErrorReporter.reportError(MEDIA_IMAGE_REQUEST_REVIEW_ERROR, response.body().message)
            }
        } else {
            // No usable body is available, so the caller gets a localized message, while
            // ErrorReporter gets a fixed English text.
            callback.onUploadFailed(ErrorResponse(MEDIA_IMAGE_REQUEST_REVIEW_ERROR, activity.resources.getString(R.string.gsdk_mediaupload_review_error)), params["extra"])
            ErrorReporter.reportError(MEDIA_IMAGE_REQUEST_REVIEW_ERROR, "request review failed")
        }
    }

    override fun onFailure(call: Call<Response<ReviewResult>>?, t: Throwable) {
        // Transport failures go to the caller, but unlike the other failure paths here they are
        // not reported to ErrorReporter.
        callback.onUploadFailed(ErrorResponse(MEDIA_IMAGE_REQUEST_REVIEW_ERROR, activity.resources.getString(R.string.gsdk_mediaupload_review_error)), params["extra"])
    }
}
