// Stand-in for the host SDK's two monitor channels, which can't be had here: each keeps and logs
// the events it gets.
package com.bytedance.ttgame.sdk.module.core.internal.monitor

import android.util.Log
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class MonitorEvent(val name: String, val metric: JSONObject?, val category: JSONObject?, val extra: JSONObject?)

open class MonitorChannel {

    val events: MutableList<MonitorEvent> = CopyOnWriteArrayList()

    fun monitorEvent(name: String, metric: JSONObject?, category: JSONObject?, extra: JSONObject?) {
        events.add(MonitorEvent(name, metric, category, extra))
        Log.i(javaClass.simpleName, "$name metric=$metric category=$category extra=$extra")
    }
}

object MonitorManager : MonitorChannel()

object SdkMonitorManager : MonitorChannel()
