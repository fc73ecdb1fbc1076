/*
 * Result holding a code, an optional message and an optional review outcome.
 */
package com.bytedance.ttgame.module.mediaupload.api

data class UploadImageResult(
        val code: Int,
        val message: String?,
        val reviewResult: Boolean?
)
