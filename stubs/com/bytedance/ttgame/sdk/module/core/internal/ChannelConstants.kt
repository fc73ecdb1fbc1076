// Stand-in for the host SDK's channel constants, which can't be had here: the setting
// gsdk.server.url points the server URL at the stand-in server on this machine.
package com.bytedance.ttgame.sdk.module.core.internal

object ChannelConstants {
    val GSDK_SERVER_URL: String
        get() = System.getProperty("gsdk.server.url", "http://localhost:8080/")
}
