/*
 * Wraps an OkHttp RequestBody so that writing it reports cumulative upload progress. Length and
 * media type come straight from the wrapped body, and writeTo places a counting sink between that
 * body and the real sink.
 */
package com.zenvalio.core.util

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class ProgressRequestBody(
    private val requestBody: RequestBody,
    private val progressListener: ProgressListener,
) : RequestBody() {

    override fun contentLength(): Long = requestBody.contentLength()

    override fun contentType(): MediaType? = requestBody.contentType()

    override fun writeTo(sink: BufferedSink) {
        val progressSink = ProgressForwardingSink(sink)
        // A new counting sink on each writeTo call, so a repeated write counts from zero again.
        val bufferedSink: BufferedSink = progressSink.buffer()
        requestBody.writeTo(bufferedSink)
        // Without this flush, bytes still held in the buffer would reach neither the real sink nor
        // the progress count before returning.
        bufferedSink.flush()
    }

    private inner class ProgressForwardingSink(delegate: Sink) : ForwardingSink(delegate) {

        private var totalLength = 0L
        private var bytesWritten = 0L

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            // The total is fetched on the first write; if contentLength() reports -1 for unknown
            // length, the listener receives -1 as total.
            if (totalLength == 0L) {
                totalLength = contentLength()
            }
            bytesWritten += byteCount
            // Counts are cumulative, such as 8192 then 16384, and the listener runs on whichever
            // thread is writing the body.
            progressListener.onProgress(bytesWritten, totalLength)
        }
    }
}
