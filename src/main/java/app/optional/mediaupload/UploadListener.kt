/*
 * ImageUploader reports results, progress and errors through these callbacks.
 */
package app.optional.mediaupload

interface UploadListener {
    fun onImageInfo(imageInfo: ImageInfo)
    fun onProgress(progress: Long)
    fun onError(code: Int, message: String?)
}
