package com.unity3d.mediation.tracking

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Posts request bodies with OkHttp.
 */
class HttpRequestSender : RequestSenderProvider {
    private val client = OkHttpClient()

    /**
     * A blocking POST, tried again on an I/O failure up to [maxRetries] times; the last failure is
     * thrown.
     */
    @Throws(IOException::class)
    fun send(body: ByteArray, url: String, maxRetries: Int, timeoutMs: Long): Response? {
        // The derived client shares the base client's connection pool and dispatcher; only the
        // call timeout differs.
        val timedClient = client.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build()
        var failures = 0
        while (true) {
            try {
                // Any HTTP status, error codes included, is returned; only I/O failures are
                // retried.
                return timedClient.newCall(post(body, url)).execute()
            } catch (e: IOException) {
                // The count is compared before it is incremented. maxRetries 2 gives up to three
                // attempts, and 0 gives one.
                if (failures++ >= maxRetries) throw e
            }
        }
    }

    /**
     * An asynchronous POST; the callback gets the response, which it closes, or the failure.
     */
    fun enqueueRequest(body: ByteArray, url: String, callback: RequestSenderProvider.Callback) {
        client.newCall(post(body, url)).enqueue(object : okhttp3.Callback {
            override fun onResponse(call: Call, response: Response) = callback.onResponse(response)

            override fun onFailure(call: Call, e: IOException) = callback.onFailure(e)
        })
    }

    private fun post(body: ByteArray, url: String) =
        Request.Builder().url(url).post(body.toRequestBody(MEDIA_TYPE)).build()

    private companion object {
        val MEDIA_TYPE = "application/octet-stream".toMediaType()
    }
}
