// Stand-in for the host SDK's core data, which can't be had here: the host sets the app context,
// and the settings gsdk.debug=true and gsdk.boe=true turn on debug and test-environment (BOE) mode.
package com.bytedance.ttgame.sdk.module.core.internal

import android.content.Context

class SdkCoreData private constructor() {

    companion object {
        private val INSTANCE = SdkCoreData()

        fun getInstance(): SdkCoreData = INSTANCE
    }

    class Config(val mIsDebug: Boolean, val mIsBoe: Boolean)

    val config = Config(System.getProperty("gsdk.debug").toBoolean(), System.getProperty("gsdk.boe").toBoolean())

    private lateinit var appContext: Context

    fun getAppContext(): Context = appContext

    fun setAppContext(context: Context) {
        appContext = context
    }
}
