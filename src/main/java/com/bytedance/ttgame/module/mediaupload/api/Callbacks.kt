package com.bytedance.ttgame.module.mediaupload.api

/**
 * Each call gets back the extra that the caller passed in.
 */
interface UploadImgCallback {
    fun onUploadSuccess(result: UploadImageResult, extra: String?)
    fun onUploadFailed(error: ErrorResponse, extra: String?)
    /**
     * In the tests, onUploading calls come before the one final success or failure.
     */
    fun onUploading(progress: Long, extra: String?)
}

interface DownloadImgCallback {
    fun onDownloadSuccess(result: DownLoadImageResult, extra: String?)
    fun onDownloadFailed(error: ErrorResponse, extra: String?)
}
