/*
 * Service contract for uploading game images from a string map and fetching them by uuid, both
 * reporting through callbacks.
 */
package com.bytedance.ttgame.module.mediaupload.api

import android.app.Activity
import com.bytedance.ttgame.framework.module.spi.IService

interface IMediaUploadService : IService {
    /**
     * 上传游戏图片
     */
    fun uploadGameImage(context: Activity, map: Map<String, String>, callback: UploadImgCallback)

    /**
     * 获取游戏图片
     *
     * @param extra 可以不传
     */
    fun fetchGameImage(context: Activity, uuid: String, extra: String?, callback: DownloadImgCallback)
}
