// Stand-in for the uploader library's listener, which can't be had here.
package com.ss.ttuploader

interface TTImageXUploaderListener {
    /**
     * what 1: progress, in percent, in lParam; 3: a file is stored, info says where; 4: a file
     * failed, info.mErrcode says why.
     */
    fun onNotify(what: Int, lParam: Long, info: TTImageXInfo?)
}
