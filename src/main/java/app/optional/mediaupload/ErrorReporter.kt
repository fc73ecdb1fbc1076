/*
 * Reports one upload error through StatusMonitor twice, first under the error-only event, then
 * under the all-status event.
 */
package app.optional.mediaupload

const val ALL_STATUS_EVENT: String = "gsdk_mediaupload_status_all"
const val ERROR_STATUS_EVENT: String = "gsdk_mediaupload_status_error"

object ErrorReporter {
    fun reportError(code: Int, message: String?) {
        StatusMonitor.reportStatus(ERROR_STATUS_EVENT, StatusMonitor.STATUS_ERROR, code, message)
        StatusMonitor.reportStatus(ALL_STATUS_EVENT, StatusMonitor.STATUS_ERROR, code, message)
    }
}
