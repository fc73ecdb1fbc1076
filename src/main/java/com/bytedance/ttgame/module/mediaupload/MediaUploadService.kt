/*
 * Uploads a game image and looks up image URLs over one Retrofit instance, which each service
 * object builds once. An upload runs as a chain: checks on the request map, a call for upload
 * parameters, checks of the local file against those parameters, the transfer through
 * UploadLauncher, and last a review request whose answer ReviewCallback turns into the caller's
 * result. Each stage ends the chain at its first failure by calling onUploadFailed with the map's
 * "extra" value, and most stages also report through ErrorReporter. A lookup checks the uuid and
 * hands the query result to DownloadCallback.
 */
package com.bytedance.ttgame.module.mediaupload

import android.Manifest
import android.app.Activity
import android.text.TextUtils
import com.bytedance.retrofit2.Call
import com.bytedance.ttgame.framework.module.network.IRetrofit
import com.bytedance.ttgame.framework.module.network.IRetrofitService
import com.bytedance.ttgame.framework.module.spi.ServiceManager
import com.bytedance.ttgame.framework.module.util.PermissionUtil
import com.bytedance.ttgame.framework.module.util.isI18nFlavor
import com.bytedance.ttgame.module.mediaupload.api.DownloadImgCallback
import com.bytedance.ttgame.module.mediaupload.api.ErrorResponse
import com.bytedance.ttgame.module.mediaupload.api.IMediaUploadService
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_IMAGE_PARAMS_FETCH_ERROR
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_NETWORK_ERROR
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_NOT_LOGIN_ERROR
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_PARAMS_INVALID_ERROR
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_SOURCE_IMAGE_FORMAT_ERROR
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_SOURCE_IMAGE_NOT_EXIST_ERROR
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_SOURCE_IMAGE_RATIO_ERROR
import com.bytedance.ttgame.module.mediaupload.api.MEDIA_SOURCE_IMAGE_SIZE_ERROR
import com.bytedance.ttgame.module.mediaupload.api.PERMISSION_DENY_ERROR
import com.bytedance.ttgame.module.mediaupload.api.Response
import com.bytedance.ttgame.module.mediaupload.api.UploadImgCallback
import com.bytedance.ttgame.module.secure.api.ISecureService
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import app.optional.mediaupload.FetchUploadParamResult
import app.optional.mediaupload.FileUtil
import app.optional.mediaupload.ErrorReporter
import app.optional.mediaupload.ImageInfo
import app.optional.mediaupload.ReviewParams
import app.optional.mediaupload.ReviewRequest
import app.optional.mediaupload.UploadLauncher
import app.optional.mediaupload.UploadListener
import app.main.RetrofitCallback
import app.main.RetrofitResponse
import java.io.File

class MediaUploadService : IMediaUploadService {

    companion object {
        /**
         * Body code that marks success; DownloadCallback and ReviewCallback compare against this
         * value too.
         */
        const val SUCCESS = 0

        /**
         * Fallback size limit, 102400, used when the fetched upload parameters give no
         * maxImageSize.
         */
        private const val IMAGE_MAX_SIZE_UPLOAD = 100 * 1024 // 100KiB

        /**
         * Fallback ratio limit, used when the parameters carry no imageRatio or one that does not
         * parse as a number.
         */
        private const val IMAGE_MAX_RATIO_UPLOAD = 1.8
        var DEBUG = SdkCoreData.getInstance().config.mIsDebug
        const val BOE_CN_URL = "https://media-cn.example/"
        const val BOE_OVERSEA_URL = "https://media-intl.example/"
        /**
         * Read once when the companion is initialized; it picks the base URL in init and decides
         * whether requestReview sends an open id.
         */
        private var BOE = SdkCoreData.getInstance().config.mIsBoe

        const val IMAGE_REQUEST_PERMISSIONS_CODE = 1231

    }

    /**
     * Every request of this service shares this instance, so its base URL is fixed when the
     * service is constructed.
     */
    private val retrofit: IRetrofit

    init {
        // When BOE is set, the flavor chooses between the two fixed hosts; otherwise the channel's
        // server URL is used.
        val url: String = if (BOE) {
            if (isI18nFlavor()) {
                BOE_OVERSEA_URL
            } else {
                BOE_CN_URL
            }
        } else {
            ChannelConstants.GSDK_SERVER_URL
        }
        retrofit = ServiceManager.get().getService<IRetrofitService>(IRetrofitService::class.java)
            .createNewRetrofit(url)
    }

    override fun uploadGameImage(
        context: Activity,
        map: Map<String, String>,
        callback: UploadImgCallback
    ) {
        // Both keys are required before any permission or network work, and a blank value counts
        // the same as a missing key.
        if(map["file_path"].isNullOrBlank() || map["image_token"].isNullOrBlank()) {
            callback.onUploadFailed(
                ErrorResponse(MEDIA_PARAMS_INVALID_ERROR, context.resources.getString(R.string.gsdk_mediaupload_image_path_or_token_error)),
                map["extra"]
            )
            return
        }

        if (!PermissionUtil.hasPermissions(
                context,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            )
        ) {
            callback.onUploadFailed(
                ErrorResponse(PERMISSION_DENY_ERROR, context.resources.getString(R.string.gsdk_mediaupload_permission_deny_error)),
                map["extra"]
            )
            return
        }

        val request = retrofit.create(
            Request::class.java
        )

        // 校验登陆态
        if (TextUtils.isEmpty(GameSdkConfig.getUniqueId())) {
            callback.onUploadFailed(
                ErrorResponse(MEDIA_NOT_LOGIN_ERROR, context.resources.getString(R.string.gsdk_mediaupload_not_login)),
                map["extra"]
            )
            return
        }

        // The empty-string fallback is never reached here, because the token was checked for
        // blankness above.
        request.acquireUploadParams(map["image_token"] ?: "")
            .enqueue(object : RetrofitCallback<Response<FetchUploadParamResult>> {
                override fun onResponse(
                    call: Call<Response<FetchUploadParamResult>>?,
                    response: RetrofitResponse<Response<FetchUploadParamResult>>?
                ) {
                    // Failures split three ways. A missing or unsuccessful response and a
                    // non-SUCCESS body code both use MEDIA_IMAGE_PARAMS_FETCH_ERROR and are
                    // reported. A transport failure in onFailure uses MEDIA_NETWORK_ERROR and is
                    // not reported.
                    if (response != null && response.isSuccessful) {
                        if (response.body().code == SUCCESS) {
                            // data may be null, in which case checkThenUploadVCloud falls back to
                            // the companion limits for ratio and size.
                            checkThenUploadVCloud(
                                response.body().data,
                                map["file_path"] ?: "",
                                callback,
                                map,
                                context
                            )
                        } else {
                            callback.onUploadFailed(
                                ErrorResponse(MEDIA_IMAGE_PARAMS_FETCH_ERROR, response.body().message),
                                map["extra"]
                            )
                            ErrorReporter.reportError(MEDIA_IMAGE_PARAMS_FETCH_ERROR, response.body().message)
                        }
                    } else {
                        // The HTTP status code is put in front of the message; when the response
                        // is null, the template writes the text "null".
                        callback.onUploadFailed(
                            ErrorResponse(MEDIA_IMAGE_PARAMS_FETCH_ERROR, "${response?.code()}" + context.resources.getString(R.string.gsdk_mediaupload_fetch_upload_params_error)),
                            map["extra"]
                        )
                        ErrorReporter.reportError(MEDIA_IMAGE_PARAMS_FETCH_ERROR, "get upload params failed")
                    }
                }

                override fun onFailure(
                    call: Call<Response<FetchUploadParamResult>>?,
                    t: Throwable
                ) {
                    callback.onUploadFailed(
                        ErrorResponse(MEDIA_NETWORK_ERROR, context.resources.getString(R.string.gsdk_mediaupload_fetch_upload_params_error)),
                        map["extra"]
                    )
                }
            })
    }

    override fun fetchGameImage(
        context: Activity,
        uuid: String,
        extra: String?,
        callback: DownloadImgCallback
    ) {
        // A blank uuid fails at once, with no network call.
        if (uuid.isBlank()) {
            callback.onDownloadFailed(
                ErrorResponse(MEDIA_PARAMS_INVALID_ERROR, context.resources.getString(R.string.gsdk_mediaupload_download_uuid_empty)),
                extra
            )
            return
        }

        // A new Request proxy is created on each call, and DownloadCallback maps the outcome and
        // passes extra back to the caller.
        retrofit.create(Request::class.java).queryImageUrl(uuid).enqueue(DownloadCallback(callback, extra, context))
    }

    /**
     * Runs once the upload parameters arrive. It checks the local file in a fixed order, with
     * existence first because the later checks read the file, and then starts the upload. Each
     * failed check calls onUploadFailed, reports to ErrorReporter and returns, so the upload
     * starts only after all four checks pass.
     */
    private fun checkThenUploadVCloud(
        params: FetchUploadParamResult?,
        imagePath: String,
        callback: UploadImgCallback,
        uploadParams: Map<String, String>,
        activity: Activity
    ) {
        // 1、校验图片是文件存不存在
        if (!FileUtil.isFileExists(imagePath)) {
            callback.onUploadFailed(
                ErrorResponse(MEDIA_SOURCE_IMAGE_NOT_EXIST_ERROR, activity.resources.getString(R.string.gsdk_mediaupload_image_not_exist)),
                uploadParams["extra"]
            )
            ErrorReporter.reportError(MEDIA_SOURCE_IMAGE_NOT_EXIST_ERROR, "image not exists")
            return
        }

        // 2、校验图片格式
        // An empty extension means the format is unsupported.
        if (FileUtil.getImageFileExt(imagePath).isEmpty()) {
            callback.onUploadFailed(
                ErrorResponse(MEDIA_SOURCE_IMAGE_FORMAT_ERROR, activity.resources.getString(R.string.gsdk_mediaupload_image_format_error)),
                uploadParams["extra"]
            )
            ErrorReporter.reportError(MEDIA_SOURCE_IMAGE_FORMAT_ERROR, "image's format doesn't conform to the rules")
            return
        }

        // 3、校验图片比率，超过指定比率则失败
        val maxRatio: Double = params?.imageRatio?.toDoubleOrNull() ?: IMAGE_MAX_RATIO_UPLOAD
        if (FileUtil.getImageRatio(imagePath) > maxRatio) {
            callback.onUploadFailed(
                ErrorResponse(MEDIA_SOURCE_IMAGE_RATIO_ERROR, activity.resources.getString(R.string.gsdk_mediaupload_image_ratio_error)),
                uploadParams["extra"]
            )
            ErrorReporter.reportError(MEDIA_SOURCE_IMAGE_RATIO_ERROR, "image's ratio doesn't conform to the rules")
            return
        }

        // 4、校验图片文件大小
        if (FileUtil.getFileSize(File(imagePath)) > (params?.maxImageSize ?: IMAGE_MAX_SIZE_UPLOAD)) {
            callback.onUploadFailed(
                ErrorResponse(MEDIA_SOURCE_IMAGE_SIZE_ERROR, activity.resources.getString(R.string.gsdk_mediaupload_image_size_error)),
                uploadParams["extra"]
            )
            ErrorReporter.reportError(MEDIA_SOURCE_IMAGE_SIZE_ERROR, "image's size doesn't conform to the rules")
            return
        }

        // UploadLauncher drives the transfer. onProgress forwards progress to the caller,
        // onImageInfo starts the review with the stored image info, and onError ends the chain.
        UploadLauncher.startUpload(params, imagePath, object : UploadListener {
            override fun onImageInfo(imageInfo: ImageInfo) {
                requestReview(activity, callback, uploadParams, imageInfo)
            }

            override fun onProgress(progress: Long) {
                callback.onUploading(progress, uploadParams["extra"])
            }

            override fun onError(errorCode: Int, msg: String?) {
                // The launcher's own error code is passed through unchanged, and a null msg falls
                // back to a localized string.
                callback.onUploadFailed(
                    ErrorResponse(errorCode, msg ?: activity.resources.getString(R.string.gsdk_mediaupload_upload_vcloud_error)),
                    uploadParams["extra"]
                )
                ErrorReporter.reportError(errorCode, "upload to vcloud failed")
            }
        })
    }

    /**
     * Last step of an upload: asks the server to review the uploaded image, which is named by the
     * caller's image_token and the store URI returned by the upload.
     */
    private fun requestReview(
        activity: Activity,
        callback: UploadImgCallback,
        params: Map<String, String>,
        info: ImageInfo
    ) {
        val request = retrofit.create(
            Request::class.java
        )

        // The secure headers are fetched while this service object's lock is held, so concurrent
        // reviews on the same instance read them one at a time.
        val securityHeaders: String = synchronized(this) {
            ServiceManager.get().getService<ISecureService>(ISecureService::class.java).getSecureHeaders()
        }

        // The open id is sent only when BOE is set; otherwise the query value is null.
        val openId = if(BOE) GameSdkConfig.getUniqueId() else null
        // The body carries the image token, ReviewParams holding true and the store URI (empty
        // when absent), and the secure headers; ReviewCallback turns the answer into the caller's
        // result.
        request.requestReviewImage(
            openId,
            true,
            ReviewRequest(
                params["image_token"]!!,
                ReviewParams(true, info.mStoreUri ?: ""),
                securityHeaders
            )
        ).enqueue(ReviewCallback(callback, params, activity))
    }
}
