/*
 * Builds one new ImageUploader per call and starts it.
 */
package app.optional.mediaupload

object UploadLauncher {
    fun startUpload(params: FetchUploadParamResult?, path: String, listener: UploadListener) {
        ImageUploader(params, path, listener).start()
    }
}
