// Stand-in for the host SDK's security service, which can't be had here; SecureServiceStandIn
// implements it.
package com.bytedance.ttgame.module.secure.api

import com.bytedance.ttgame.framework.module.spi.IService

interface ISecureService : IService {
    /**
     * The security headers that the host's server checks, as one string.
     */
    fun getSecureHeaders(): String
}
