package app.main

/**
 * An HTTP response: its code and, for a 2xx, the parsed body.
 */
class RetrofitResponse<T>(private val code: Int, private val body: T) {
    /**
     * Any 2xx counts, 204 included; redirects and 1xx codes do not.
     */
    val isSuccessful: Boolean
        get() = code in 200..299

    fun code(): Int = code

    fun body(): T = body
}
