// Stand-in for the host SDK's service registry, which can't be had here: it finds the
// implementation registered for an interface under META-INF/services and makes a new one per call.
package com.bytedance.ttgame.framework.module.spi

import java.util.ServiceLoader

class ServiceManager private constructor() {

    companion object {
        private val INSTANCE = ServiceManager()

        fun get(): ServiceManager = INSTANCE
    }

    fun <T> getService(clazz: Class<T>): T =
        ServiceLoader.load(clazz, clazz.classLoader).firstOrNull()
            ?: throw IllegalStateException("no implementation registered for ${clazz.name}")
}
