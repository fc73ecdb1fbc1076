// Stand-in for the uploader library, which can't be had here: start() sends each file, off the
// caller's thread, to the storage at the upload domain with the upload token, over plain HTTP
// (the stand-in server has no TLS, so the https flag is kept but not acted on). Each file goes in
// one request, so the slice, socket and fail-limit settings don't apply.
package com.ss.ttuploader

import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

class TTImageXUploader {

    companion object {
        const val TOKEN_HEADER = "Authorization"
        private const val CHUNK_SIZE = 8 * 1024
    }

    private var token: String? = null
    private var domain: String? = null
    private var enableHttps = 0
    private var paths: Array<String> = emptyArray()
    private var listener: TTImageXUploaderListener? = null
    private var fileRetryCount = 0
    private var sliceTimeoutSeconds = 0

    @Volatile
    private var closed = false

    fun setUploadToken(token: String?) {
        this.token = token
    }

    fun setEnableHttps(enable: Int) {
        enableHttps = enable
    }

    fun setFilePath(count: Int, paths: Array<String>) {
        require(count == paths.size) { "$count files named, ${paths.size} given" }
        this.paths = paths
    }

    fun setImageUploadDomain(domain: String?) {
        this.domain = domain
    }

    fun setListener(listener: TTImageXUploaderListener) {
        this.listener = listener
    }

    fun setMaxFailTime(times: Int) {}

    fun setSliceReTryCount(count: Int) {}

    fun setFileRetryCount(count: Int) {
        fileRetryCount = count
    }

    fun setSocketNum(count: Int) {}

    fun setSliceTimeout(seconds: Int) {
        sliceTimeoutSeconds = seconds
    }

    fun start() {
        thread {
            for ((index, path) in paths.withIndex()) {
                val info = TTImageXInfo().apply { mFileIndex = index }
                if (!send(path, info)) {
                    notify(4, 0, info)
                    return@thread
                }
                notify(3, 0, info)
            }
        }
    }

    /**
     * Stops the events of an upload under way.
     */
    fun close() {
        closed = true
    }

    private fun notify(what: Int, lParam: Long, info: TTImageXInfo) {
        if (!closed) listener?.onNotify(what, lParam, info)
    }

    /**
     * Tries the file once and then fileRetryCount times more; true once the storage keeps it.
     */
    private fun send(path: String, info: TTImageXInfo): Boolean {
        for (attempt in 0..fileRetryCount) {
            try {
                val bytes = File(path).readBytes()
                val connection = URL("http://${domain ?: throw IOException("no upload domain")}/storage/upload")
                    .openConnection() as HttpURLConnection
                connection.connectTimeout = sliceTimeoutSeconds * 1000
                connection.readTimeout = sliceTimeoutSeconds * 1000
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty(TOKEN_HEADER, token.orEmpty())
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { out ->
                    for (offset in bytes.indices step CHUNK_SIZE) {
                        val length = minOf(CHUNK_SIZE, bytes.size - offset)
                        out.write(bytes, offset, length)
                        notify(1, (offset + length) * 100L / bytes.size, info)
                    }
                }
                val code = connection.responseCode
                if (code == HttpURLConnection.HTTP_OK) {
                    val answer = connection.inputStream.reader().use { it.readText() }
                    info.mStoreUri = JsonParser.parseString(answer).asJsonObject["store_uri"].asString
                    info.mMediaInfo = answer
                    info.mProgress = 100
                    UploadEventManager.instance.addEvent("file ${info.mFileIndex} attempt $attempt: stored as ${info.mStoreUri}")
                    return true
                }
                info.mErrcode = code.toLong()
                UploadEventManager.instance.addEvent("file ${info.mFileIndex} attempt $attempt: storage refused with $code")
            } catch (e: IOException) {
                info.mErrcode = -1
                UploadEventManager.instance.addEvent("file ${info.mFileIndex} attempt $attempt: $e")
            }
        }
        return false
    }
}
