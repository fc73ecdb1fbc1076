/*
 * Holds the fields ImageUploader copies from a finished TTImageXInfo.
 */
package app.optional.mediaupload

data class ImageInfo(
        var mStoreUri: String? = null,
        var mFileIndex: Int = -1,
        var mProgress: Long = 0,
        var mErrcode: Long = 0,
        var mMediaInfo: String? = null
)
