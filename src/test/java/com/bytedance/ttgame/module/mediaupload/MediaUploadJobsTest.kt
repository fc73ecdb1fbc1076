package com.bytedance.ttgame.module.mediaupload

import android.Manifest
import android.app.Activity
import app.optional.mediaupload.FetchUploadParamResult
import app.optional.mediaupload.ImageInfo
import app.optional.mediaupload.UploadLauncher
import app.optional.mediaupload.UploadListener
import com.bytedance.ttgame.framework.module.spi.ServiceManager
import com.bytedance.ttgame.module.mediaupload.api.DownLoadImageResult
import com.bytedance.ttgame.module.mediaupload.api.DownloadImgCallback
import com.bytedance.ttgame.module.mediaupload.api.ErrorResponse
import com.bytedance.ttgame.module.mediaupload.api.IMediaUploadService
import com.bytedance.ttgame.module.mediaupload.api.Response
import com.bytedance.ttgame.module.mediaupload.api.UploadImageResult
import com.bytedance.ttgame.module.mediaupload.api.UploadImgCallback
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import com.bytedance.ttgame.sdk.module.core.internal.monitor.MonitorChannel
import com.bytedance.ttgame.sdk.module.core.internal.monitor.MonitorManager
import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.Settings
import standin.StandInServer
import java.awt.image.BufferedImage
import java.io.File
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.random.Random

/**
 * The jobs of the module as the host joins them, against the stand-in server on loopback, which
 * takes images up to 4096 bytes with a ratio up to 1.8.
 */
@RunWith(RobolectricTestRunner::class)
class MediaUploadJobsTest {

    /**
     * One server for the whole class, on a free port chosen by passing 0.
     */
    companion object {
        private val server = StandInServer(0, Settings(maxImageVolumn = 4096, imageRatio = "1.8")).start()
        private val serverUrl = "http://localhost:${server.port}/"
    }

    /**
     * Every image file lives here and is removed after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun actAsHost() {
        // Set again before each test, since some tests point the module at other servers.
        System.setProperty("gsdk.server.url", serverUrl)
        SdkCoreData.getInstance().setAppContext(app)
        GameSdkConfig.setUniqueId("player")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun uploadEndsInSuccessAfterProgress() {
        // A 4×4 PNG stays under 4096 bytes, and its ratio of 1 is within 1.8.
        val events = upload(image(4, 4).path)
        assertEquals("uploading x", events.first())
        // The fields are the code 0, the review result true and the extra passed in.
        assertEquals("success 0 true x", events.last())
        // With no size limit from the server, the module's own 100 KiB applies.
        System.setProperty("gsdk.server.url", "http://localhost:${StandInServer(0, Settings(maxImageVolumn = null)).start().port}/")
        assertEquals("success 0 true x", upload(image(64, 64).path).last())
    }

    @Test
    fun uploadFailuresGiveTheirCodes() {
        val good = image(4, 4).path
        // Each failure gives only the failed event, with no progress before it.
        assertEquals(listOf("failed 7 x"), upload(good, token = " "))
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(listOf("failed 13 x"), upload(good))
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        GameSdkConfig.setUniqueId("")
        assertEquals(listOf("failed 8 x"), upload(good))
        GameSdkConfig.setUniqueId("player")
        assertEquals(listOf("failed 9 x"), upload(folder.root.path + "/missing.png"))
        assertEquals(listOf("failed 10 x"), upload(folder.newFile().apply { writeText("no image") }.path))
        // A ratio of 4 to 2, that is 2.0, is over the server's 1.8.
        assertEquals(listOf("failed 11 x"), upload(image(4, 2).path))
        assertEquals(listOf("failed 2 x"), upload(image(64, 64).path))
        System.setProperty("gsdk.server.url", serverUrl + "missing/")
        assertEquals(listOf("failed 3 x"), upload(good))
        // The socket is closed once its port is read, so nothing listens there and the connection
        // fails.
        System.setProperty("gsdk.server.url", "http://localhost:${ServerSocket(0).use { it.localPort }}/")
        assertEquals(listOf("failed 1 x"), upload(good))
    }

    @Test
    fun fetchGivesTheUrlOfAnUploadedImage() {
        val file = image(4, 4)
        upload(file.path, token = "fetched")
        // The extra given to fetch comes back with the URL.
        val (url, extra) = fetch("fetched")
        assertEquals("x", extra)
        // Downloading the URL gives exactly the uploaded bytes.
        assertArrayEquals(file.readBytes(), URL(url as String).readBytes())
    }

    @Test
    fun fetchFailuresGiveTheirCodes() {
        // A blank uuid fails with code 7, as a blank token does for the upload.
        assertEquals(7, fetch(" ")[0])
        assertEquals(listOf(6, "unknown image uuid", "x"), fetch("unknown"))
    }

    @Test
    fun storageUploadReportsProgressAndStoreUriOrError() {
        // Takes the upload parameters straight from the server's endpoint, which skips the
        // service's own steps.
        val params = Gson().fromJson<Response<FetchUploadParamResult>>(
            URL(serverUrl + "gimage/api/v1/vcloud/params?image_token=t").readText(),
            object : TypeToken<Response<FetchUploadParamResult>>() {}.type
        ).data
        val file = image(4, 4)
        val events = startUpload(params, file.path)
        // The stub uploader writes 8 KiB per chunk, so this small file goes in one chunk and the
        // first progress is already 100.
        assertEquals(100L, events.first())
        assertArrayEquals(file.readBytes(), URL(serverUrl + "storage/" + (events.last() as ImageInfo).mStoreUri).readBytes())
        // Null parameters end in error 4 with no progress.
        assertEquals(listOf(4), startUpload(null, file.path))
    }

    @Test
    fun statusesReachBothMonitorChannels() {
        val channels = listOf(MonitorManager, SdkMonitorManager)
        // Both channels are objects that every test shares, so earlier events are cleared first.
        channels.forEach { it.events.clear() }
        upload(folder.root.path + "/missing.png")
        channels.forEach {
            // A failure gives the error event, then the overall event, each with status 1 and code
            // 9; a success gives only the overall event, with status 0, and optInt gives 0 because
            // it has no error_code.
            awaitEquals(listOf("gsdk_mediaupload_status_error 1 9", "gsdk_mediaupload_status_all 1 9")) { describe(it) }
        }
        channels.forEach { it.events.clear() }
        upload(image(4, 4).path)
        channels.forEach { awaitEquals(listOf("gsdk_mediaupload_status_all 0 0")) { describe(it) } }
    }

    private fun service() = ServiceManager.get().getService(IMediaUploadService::class.java)

    private fun image(width: Int, height: Int): File = folder.newFile().also { file ->
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        // Seeding with the pixel count gives the same pixels for the same size. Random pixels
        // barely compress, so the file size grows with the size of the image.
        val random = Random(width * height)
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, random.nextInt())
        ImageIO.write(image, "png", file)
    }

    private fun upload(path: String, token: String = "token"): List<String> {
        // Callbacks come on other threads, so the list must take writes from any of them.
        val events = CopyOnWriteArrayList<String>()
        val done = CountDownLatch(1)
        // The extra is always "x", which every event ends with.
        service().uploadGameImage(activity, mapOf("file_path" to path, "image_token" to token, "extra" to "x"), object : UploadImgCallback {
            override fun onUploading(progress: Long, extra: String?) {
                events += "uploading $extra"
            }

            override fun onUploadSuccess(result: UploadImageResult, extra: String?) {
                events += "success ${result.code} ${result.reviewResult} $extra"
                done.countDown()
            }

            override fun onUploadFailed(error: ErrorResponse, extra: String?) {
                events += "failed ${error.code} $extra"
                done.countDown()
            }
        })
        // Fails the test if neither end callback arrives within 30 seconds.
        assertTrue(done.await(30, TimeUnit.SECONDS))
        return events
    }

    private fun fetch(uuid: String): List<Any?> {
        // Written on the callback's thread; the latch's await makes the write visible here.
        var answer: List<Any?> = emptyList()
        val done = CountDownLatch(1)
        service().fetchGameImage(activity, uuid, "x", object : DownloadImgCallback {
            override fun onDownloadSuccess(result: DownLoadImageResult, extra: String?) {
                // A success gives two items, the URL and the extra; a failure gives three, the
                // code, the message and the extra.
                answer = listOf(result.imageUrl, extra)
                done.countDown()
            }

            override fun onDownloadFailed(error: ErrorResponse, extra: String?) {
                answer = listOf(error.code, error.message, extra)
                done.countDown()
            }
        })
        assertTrue(done.await(30, TimeUnit.SECONDS))
        return answer
    }

    /**
     * Progress values, then the stored file's ImageInfo or the error code.
     */
    private fun startUpload(params: FetchUploadParamResult?, path: String): List<Any> {
        val events = CopyOnWriteArrayList<Any>()
        val done = CountDownLatch(1)
        UploadLauncher.startUpload(params, path, object : UploadListener {
            override fun onProgress(progress: Long) {
                events += progress
            }

            override fun onImageInfo(imageInfo: ImageInfo) {
                events += imageInfo
                done.countDown()
            }

            override fun onError(code: Int, message: String?) {
                events += code
                done.countDown()
            }
        })
        assertTrue(done.await(30, TimeUnit.SECONDS))
        return events
    }

    /**
     * Each event becomes its name, the metric's status and the extra's error_code; !! fails the
     * test when metric or extra is missing.
     */
    private fun describe(channel: MonitorChannel) = channel.events.map {
        "${it.name} ${it.metric!!.getInt("status")} ${it.extra!!.getJSONObject("extra").optInt("error_code")}"
    }

    /**
     * Statuses are reported after the callback, so they are waited for.
     */
    private fun <T> awaitEquals(expected: T, actual: () -> T) {
        // Polls every 50 ms, about 5 seconds in all, before the last check, which reports any
        // difference.
        repeat(100) {
            if (actual() == expected) return
            Thread.sleep(50)
        }
        assertEquals(expected, actual())
    }
}
