package app.optional.mediaupload

import com.google.gson.annotations.SerializedName

/**
 * JSON body of the review request for an image stored under storeUri.
 */
data class ReviewRequest(
        @SerializedName("image_token") val imageToken: String,
        @SerializedName("review_params") val reviewParams: ReviewParams,
        @SerializedName("security_headers") val securityHeaders: String
)

data class ReviewParams(
        @SerializedName("need_review") val needReview: Boolean,
        @SerializedName("store_uri") val storeUri: String
)
