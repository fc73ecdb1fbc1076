// Stand-in for the uploader library's file info, which can't be had here.
package com.ss.ttuploader

class TTImageXInfo {
    var mStoreUri: String? = null
    var mFileIndex: Int = -1
    var mProgress: Long = 0

    /**
     * The storage's HTTP code when it refused the file, -1 when no answer came.
     */
    var mErrcode: Long = 0

    /**
     * The storage's answer for the stored file.
     */
    var mMediaInfo: String? = null
}
