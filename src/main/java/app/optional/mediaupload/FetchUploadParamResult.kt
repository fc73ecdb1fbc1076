package app.optional.mediaupload

import com.google.gson.annotations.SerializedName

/**
 * Upload settings parsed by Gson; numeric fields left at zero are passed through as is, only a
 * null params object triggers the uploader defaults. A missing max_image_volumn stays null, so the
 * size check falls back to its own limit.
 */
data class FetchUploadParamResult(
        @SerializedName("vcloud_token") val vCloudToken: String,
        @SerializedName("vcloud_host") val host: String,
        @SerializedName("file_retry_count") val fileRetryCount: Int,
        @SerializedName("slice_retry_count") val sliceRetryCount: Int,
        @SerializedName("slice_timeout") val sliceTimeout: Int,
        @SerializedName("socket_num") val socketNum: Int,
        @SerializedName("max_fail_times") val maxFailTimes: Int,
        @SerializedName("max_image_volumn") val maxImageSize: Int?,
        @SerializedName("image_ratio") val imageRatio: String?
)
