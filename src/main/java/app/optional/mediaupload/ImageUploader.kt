/*
 * Uploads one local image file with TTImageXUploader and turns the uploader's notifications into
 * UploadListener calls. start calls createUploader, which builds, configures and starts the
 * uploader and stores it in uploader. The shared listener then passes progress on and handles the
 * finish and failure events. On finish or failure the uploader is closed before the callback runs.
 * Cloud failures and init exceptions are also sent to ErrorReporter.
 */
package app.optional.mediaupload

import com.bytedance.ttgame.module.mediaupload.MediaUploadService
import com.bytedance.ttgame.module.mediaupload.R
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_IMAGE_UPLOAD_CLOUD_ERROR
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_INIT_UPLOADER_ERROR
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import com.ss.ttuploader.TTImageXInfo
import com.ss.ttuploader.TTImageXUploader
import com.ss.ttuploader.TTImageXUploaderListener
import com.ss.ttuploader.UploadEventManager
import timber.log.Timber

class ImageUploader(
        private val params: FetchUploadParamResult?,
        private val path: String,
        val callback: UploadListener?
) {

    companion object {
        private const val DEFAULT_SLICE_RETRY_COUNT = 2
        private const val DEFAULT_FILE_RETRY_COUNT = 1
        private const val DEFAULT_SOCKET_NUM = 1
        private const val DEFAULT_MAX_FAIL_TIMES = 30
        private const val DEFAULT_SLICE_TIMEOUT = 40

        /**
         * Read once when the companion is first used; when true, failure events also log the
         * uploader's collected events.
         */
        val isDebugEnabled: Boolean = MediaUploadService.DEBUG
    }

    /**
     * Set by createUploader and closed on finish, failure or init exception; it is not cleared
     * after close.
     */
    var uploader: TTImageXUploader? = null

    private val listener = object : TTImageXUploaderListener {

        // what selects the event: 1 passes lParam on as progress, 3 and 4 close the uploader, and
        // other codes are ignored.
        override fun onNotify(what: Int, lParam: Long, info: TTImageXInfo?) {
            when (what) {
                // upload progress
                1 -> callback?.onProgress(lParam)
                // upload finished
                3 -> {
                    uploader?.close()
                    info?.let {
                        // With null info the uploader is closed and no callback is made.
                        callback?.onImageInfo(ImageInfo(it.mStoreUri, it.mFileIndex, it.mProgress, it.mErrcode, it.mMediaInfo))
                    }
                }
                // upload failed
                4 -> {
                    uploader?.close()
                    // The message is the localized text followed by the cloud error code, or by
                    // "null" when info is null.
                    callback?.onError(MEDIA_IMAGE_UPLOAD_CLOUD_ERROR, SdkCoreData.getInstance().getAppContext().resources.getString(R.string.gsdk_mediaupload_upload_vcloud_error) + info?.mErrcode)
                    ErrorReporter.reportError(MEDIA_IMAGE_UPLOAD_CLOUD_ERROR, "上传视频云错误:${info?.mErrcode}")
                    if (isDebugEnabled) {
                        val events = UploadEventManager.instance.popAllEvents()
                        Timber.e("Fail log: $events")
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Any exception while building or starting closes the uploader built so far and is reported
     * as an init error instead of thrown.
     */
    fun start() {
        try {
            createUploader(params, path, listener)
        } catch (e: Exception) {
            // If the TTImageXUploader constructor itself threw, uploader is still null and the
            // safe call skips close.
            uploader?.close()
            callback?.onError(MEDIA_INIT_UPLOADER_ERROR, SdkCoreData.getInstance().getAppContext().resources.getString(R.string.gsdk_mediaupload_uploader_error))
            ErrorReporter.reportError(MEDIA_INIT_UPLOADER_ERROR, "init image uploader failed")
        }
    }

    /**
     * Assigns uploader before anything else, so listener events that fire before this returns, and
     * a failure while building or starting, find it to close.
     */
    private fun createUploader(params: FetchUploadParamResult?, path: String, listener: TTImageXUploaderListener) = TTImageXUploader().also {
        uploader = it
        it.setUploadToken(params?.vCloudToken)
        it.setEnableHttps(1) // 是否使用https上传 1:使用
        // The count of 1 matches the single-element path array.
        it.setFilePath(1, arrayOf(path))
        it.setImageUploadDomain(params?.host)
        it.setListener(listener)
        // Each setting takes the fetched value when params exists; e.g. maxFailTimes 5 gives 5,
        // while null params give 30.
        it.setMaxFailTime(params?.maxFailTimes ?: DEFAULT_MAX_FAIL_TIMES)
        it.setSliceReTryCount(params?.sliceRetryCount ?: DEFAULT_SLICE_RETRY_COUNT)
        it.setFileRetryCount(params?.fileRetryCount ?: DEFAULT_FILE_RETRY_COUNT)
        it.setSocketNum(params?.socketNum ?: DEFAULT_SOCKET_NUM)
        it.setSliceTimeout(params?.sliceTimeout ?: DEFAULT_SLICE_TIMEOUT)
        // start runs last, so every setting is applied before the upload begins.
        it.start()
    }
}
