/*
 * Acts as the host app under Robolectric so the module runs against a real server: it sets the app
 * context, signs in a user and grants storage read before it asks for the service, as the module
 * reads these. The upload and the fetch run one after the other, each waited for on its own latch,
 * so the fetch only starts once the upload has ended. Either callback of a job ends the wait, so
 * the test passes whether the jobs succeed or fail, as long as each ends within 60 seconds; what
 * happened shows only in the printed lines.
 */
package com.bytedance.ttgame.module.mediaupload

import android.Manifest
import android.app.Activity
import com.bytedance.ttgame.framework.module.spi.ServiceManager
import com.bytedance.ttgame.module.mediaupload.api.DownLoadImageResult
import com.bytedance.ttgame.module.mediaupload.api.DownloadImgCallback
import com.bytedance.ttgame.module.mediaupload.api.ErrorResponse
import com.bytedance.ttgame.module.mediaupload.api.IMediaUploadService
import com.bytedance.ttgame.module.mediaupload.api.UploadImageResult
import com.bytedance.ttgame.module.mediaupload.api.UploadImgCallback
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Does the host SDK's part under Robolectric: uploads the image given as -Dimage with the token
 * -Dtoken, then fetches the URL of -Duuid (the token by default), printing every callback. The
 * server is the one that -Dgsdk.server.url points at. The plain test run leaves it out; pick it
 * with -Dtest=HostExample.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {

    @Test
    fun uploadThenFetch() {
        // Without -Dtoken this is empty, and it is also the default uuid for the fetch below.
        val token = System.getProperty("token", "")
        val extra = System.getProperty("extra", "host-example")

        val app = RuntimeEnvironment.getApplication()
        SdkCoreData.getInstance().setAppContext(app)
        // The module reads the signed-in user from here; MediaUploadJobsTest shows that an empty
        // id makes the upload fail with code 8.
        GameSdkConfig.setUniqueId(System.getProperty("user", "example-user"))
        // Without this grant the upload fails with code 13, as MediaUploadJobsTest shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The one instance serves both jobs; the registry makes a new one on every call.
        val service = ServiceManager.get().getService(IMediaUploadService::class.java)
        // setup() takes the activity through create, start and resume, so the module gets a live
        // activity.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Only the success and failure callbacks count down; progress callbacks just print.
        val uploaded = CountDownLatch(1)
        val upload = mapOf("file_path" to System.getProperty("image", ""), "image_token" to token, "extra" to extra)
        service.uploadGameImage(activity, upload, object : UploadImgCallback {
            override fun onUploading(progress: Long, extra: String?) {
                println("onUploading progress=$progress extra=$extra")
            }

            override fun onUploadSuccess(result: UploadImageResult, extra: String?) {
                println("onUploadSuccess code=${result.code} message=${result.message} reviewResult=${result.reviewResult} extra=$extra")
                uploaded.countDown()
            }

            override fun onUploadFailed(error: ErrorResponse, extra: String?) {
                println("onUploadFailed code=${error.code} message=${error.message} extra=$extra")
                uploaded.countDown()
            }
        })
        // Checks only that some end callback came in time, not that the upload succeeded.
        assertTrue("the upload did not end", uploaded.await(60, TimeUnit.SECONDS))

        val fetched = CountDownLatch(1)
        // Fetching by the upload's token gives the URL of the image just stored, as
        // MediaUploadJobsTest checks.
        service.fetchGameImage(activity, System.getProperty("uuid", token), extra, object : DownloadImgCallback {
            override fun onDownloadSuccess(result: DownLoadImageResult, extra: String?) {
                println("onDownloadSuccess url=${result.imageUrl} extra=$extra")
                fetched.countDown()
            }

            override fun onDownloadFailed(error: ErrorResponse, extra: String?) {
                println("onDownloadFailed code=${error.code} message=${error.message} extra=$extra")
                fetched.countDown()
            }
        })
        assertTrue("the fetch did not end", fetched.await(60, TimeUnit.SECONDS))
    }
}
