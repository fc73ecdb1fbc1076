// Stand-in for the host SDK's account state, which can't be had here: the host's sign-in sets the
// signed-in user's unique id; null or empty means no user is logged in.
package com.bytedance.ttgame.sdk.module.core.internal

object GameSdkConfig {

    @Volatile
    private var uniqueId: String? = null

    fun getUniqueId(): String? = uniqueId

    fun setUniqueId(id: String?) {
        uniqueId = id
    }
}
