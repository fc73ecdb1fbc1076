/*
 * Builds a status event as JSON and sends the same payload to both MonitorManager and
 * SdkMonitorManager under the given service name.
 */
package app.optional.mediaupload

import com.bytedance.ttgame.sdk.module.core.internal.monitor.MonitorManager
import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager
import org.json.JSONObject

object StatusMonitor {

    private const val STATUS_KEY: String = "status"
    private const val EXTRA_KEY: String = "extra"
    private const val ERROR_CODE_KEY: String = "error_code"
    private const val ERROR_MSG_KEY: String = "error_msg"
    const val STATUS_SUCCESS: Int = 0
    const val STATUS_ERROR: Int = 1

    fun reportStatus(serviceName: String, status: Int, errorCode: Int? = null, errorMsg: String? = null) {
        val statusJson = JSONObject().put(STATUS_KEY, status)
        val extraJson = JSONObject()

        // Only errors fill extra; a success still sends an empty extra object.
        if (status == STATUS_ERROR) {
            // JSONObject.put with a null value removes the key, so a null code or message is left
            // out.
            extraJson.put(ERROR_CODE_KEY, errorCode)
            extraJson.put(ERROR_MSG_KEY, errorMsg)
        }

        // The result nests one level, e.g. {"extra":{"error_code":4,"error_msg":"..."}}.
        val extraWrapper = JSONObject().put(EXTRA_KEY, extraJson)

        MonitorManager.monitorEvent(serviceName, statusJson, null, extraWrapper)
        SdkMonitorManager.monitorEvent(serviceName, statusJson, null, extraWrapper)
    }
}
