// Stand-in for the host SDK's security service, which can't be had here: it signs nothing and
// gives an empty set of headers, which the stand-in server does not check.
package com.bytedance.ttgame.module.secure.api

class SecureServiceStandIn : ISecureService {
    override fun getSecureHeaders(): String = "{}"
}
