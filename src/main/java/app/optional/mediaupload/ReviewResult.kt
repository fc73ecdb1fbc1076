/*
 * Gson model for a JSON object's boolean review_result field.
 */
package app.optional.mediaupload

import com.google.gson.annotations.SerializedName

data class ReviewResult(@SerializedName("review_result") val reviewResult: Boolean)
