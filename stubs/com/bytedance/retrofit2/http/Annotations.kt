// Stand-in for the HTTP client library's request annotations, which can't be had here;
// RetrofitServiceStandIn reads them.
package com.bytedance.retrofit2.http

@Target(AnnotationTarget.FUNCTION)
annotation class GET(val value: String)

@Target(AnnotationTarget.FUNCTION)
annotation class POST(val value: String)

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Query(val value: String)

@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class Body

/**
 * Marks the flag that asks the host to add its common parameters; the stand-in has none to add.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class AddCommonParam
