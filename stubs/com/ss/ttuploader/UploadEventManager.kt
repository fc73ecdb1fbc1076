// Stand-in for the uploader library's event log, which can't be had here: the uploader records
// what it did, and popAllEvents hands the records over once.
package com.ss.ttuploader

class UploadEventManager private constructor() {

    companion object {
        val instance = UploadEventManager()
    }

    private val events = mutableListOf<String>()

    @Synchronized
    fun addEvent(event: String) {
        events.add(event)
    }

    @Synchronized
    fun popAllEvents(): List<String> = events.toList().also { events.clear() }
}
