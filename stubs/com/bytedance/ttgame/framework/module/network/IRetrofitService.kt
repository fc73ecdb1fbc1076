// Stand-in for the host SDK's network service, which can't be had here; RetrofitServiceStandIn
// implements it.
package com.bytedance.ttgame.framework.module.network

import com.bytedance.ttgame.framework.module.spi.IService

interface IRetrofitService : IService {
    fun createNewRetrofit(baseUrl: String): IRetrofit
}

interface IRetrofit {
    fun <T> create(service: Class<T>): T
}
