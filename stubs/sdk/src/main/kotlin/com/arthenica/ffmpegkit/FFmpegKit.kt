// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit), not the real library: nothing is encoded.
package com.arthenica.ffmpegkit

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.MimeTypeMap
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/** Exit code of a session: 0 success, 255 cancel, anything else an error. */
class ReturnCode(val value: Int) {
    fun isValueSuccess() = value == SUCCESS
    fun isValueError() = value != SUCCESS && value != CANCEL
    fun isValueCancel() = value == CANCEL
    override fun toString() = value.toString()

    companion object {
        const val SUCCESS = 0
        const val CANCEL = 255

        @JvmStatic fun isSuccess(returnCode: ReturnCode?) = returnCode?.value == SUCCESS
        @JvmStatic fun isCancel(returnCode: ReturnCode?) = returnCode?.value == CANCEL
    }
}

enum class SessionState { CREATED, RUNNING, FAILED, COMPLETED }

/** A log line of a session. */
class Log(val sessionId: Long, val message: String) {
    override fun toString() = "Log{sessionId=$sessionId, message='$message'}"
}

/** Progress of a session. */
class Statistics(val sessionId: Long, val size: Long, val time: Double, val bitrate: Double, val speed: Double) {
    /**
     * Frame number, fps and quality are fixed at 0 in this stub, unlike FFmpegKit, which fills
     * them from the progress ffmpeg reports.
     */
    val videoFrameNumber: Int get() = 0
    val videoFps: Float get() = 0f
    val videoQuality: Float get() = 0f
}

fun interface FFmpegSessionCompleteCallback {
    fun apply(session: FFmpegSession)
}

fun interface LogCallback {
    fun apply(log: Log)
}

fun interface StatisticsCallback {
    fun apply(statistics: Statistics)
}

/** One run of a command. */
class FFmpegSession internal constructor(val arguments: Array<String>) {
    val sessionId: Long = nextId.incrementAndGet()
    val createTime = Date()
    var startTime: Date? = null
        private set
    var endTime: Date? = null
        private set
    var state = SessionState.CREATED
        private set
    var returnCode: ReturnCode? = null
        private set
    var failStackTrace: String? = null
        private set
    private val logs = StringBuilder()

    val command: String get() = FFmpegKitConfig.argumentsToString(arguments)
    val output: String get() = logs.toString()
    val allLogsAsString: String get() = output
    val duration: Long get() = (endTime ?: return 0).time - (startTime ?: return 0).time

    /**
     * Copies the first input (`-i`) to the output (the last argument). A missing input or failed
     * copy ends the session with code 1.
     */
    internal fun run(log: LogCallback?, statistics: StatisticsCallback?) {
        // Nothing is decoded or encoded here: every argument but the first input and the last one
        // is ignored, so codec, filter and format options have no effect, unlike FFmpegKit, which
        // runs ffmpeg with the whole command.
        startTime = Date()
        state = SessionState.RUNNING
        try {
            val inputIndex = arguments.indexOf("-i")
            require(inputIndex >= 0 && inputIndex + 1 < arguments.size - 1) { "no input and output in command" }
            val input = arguments[inputIndex + 1]
            // The output is always opened as a file path, so a saf: name from
            // getSafParameterForWrite is not resolved here, while FFmpegKit writes to that URI's
            // file descriptor.
            val out = File(arguments.last())
            out.absoluteFile.parentFile?.mkdirs()
            val copied = FFmpegKitConfig.openInput(input).use { source -> out.outputStream().use { source.copyTo(it) } }
            addLog("copied $input to ${out.path} ($copied bytes)", log)
            // Statistics arrive once, after the copy, with time and bitrate 0 and speed 1, while
            // FFmpegKit sends them repeatedly as ffmpeg runs.
            statistics?.apply(Statistics(sessionId, copied, 0.0, 0.0, 1.0))
            returnCode = ReturnCode(ReturnCode.SUCCESS)
            state = SessionState.COMPLETED
        } catch (e: Exception) {
            addLog(e.toString(), log)
            failStackTrace = android.util.Log.getStackTraceString(e)
            returnCode = ReturnCode(1)
            state = SessionState.COMPLETED
        } finally {
            endTime = Date()
        }
    }

    private fun addLog(message: String, callback: LogCallback?) {
        logs.append(message).append('\n')
        callback?.apply(Log(sessionId, message))
    }

    private companion object {
        val nextId = AtomicLong()
    }
}

/** Runs commands. */
object FFmpegKit {
    /**
     * Async sessions run one at a time on this single thread, whereas FFmpegKit runs several at
     * once, up to its async concurrency limit.
     */
    private val executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun execute(command: String): FFmpegSession = executeWithArguments(FFmpegKitConfig.parseArguments(command))

    @JvmStatic
    fun executeWithArguments(arguments: Array<String>): FFmpegSession = FFmpegSession(arguments).also { it.run(null, null) }

    @JvmStatic
    @JvmOverloads
    fun executeAsync(
        command: String,
        completeCallback: FFmpegSessionCompleteCallback?,
        logCallback: LogCallback? = null,
        statisticsCallback: StatisticsCallback? = null,
    ): FFmpegSession {
        val session = FFmpegSession(FFmpegKitConfig.parseArguments(command))
        executor.execute {
            session.run(logCallback, statisticsCallback)
            completeCallback?.apply(session)
        }
        return session
    }

    /**
     * Both cancel overloads do nothing here, so a running session is never stopped and never gets
     * code 255, unlike FFmpegKit, which cancels all sessions or the one with that id.
     */
    @JvmStatic fun cancel() {}
    @JvmStatic fun cancel(sessionId: Long) {}
}

/** Settings and helpers: splits commands and names content URIs as `saf:` inputs. */
object FFmpegKitConfig {
    private val safUris = ConcurrentHashMap<Int, Pair<Context, Uri>>()
    private val nextSaf = AtomicLong()

    /** Gives a `saf:` name for reading [uri] in a command. */
    @JvmStatic
    fun getSafParameterForRead(context: Context, uri: Uri): String = getSafParameter(context, uri, "r")

    @JvmStatic
    fun getSafParameterForWrite(context: Context, uri: Uri): String = getSafParameter(context, uri, "w")

    @JvmStatic
    fun getSafParameter(context: Context, uri: Uri, openMode: String): String {
        val id = nextSaf.incrementAndGet().toInt()
        safUris[id] = context.applicationContext to uri
        val extension = context.contentResolver.getType(uri)
            ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "raw"
        return "saf:$id.$extension"
    }

    internal fun openInput(input: String): InputStream {
        if (input.startsWith("saf:")) {
            val (context, uri) = safUris[input.removePrefix("saf:").substringBefore('.').toInt()]
                ?: throw IllegalArgumentException("unknown input $input")
            return context.contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("cannot open $uri")
        }
        return FileInputStream(input)
    }

    /** Splits a command into arguments; single and double quotes group words. */
    @JvmStatic
    fun parseArguments(command: String): Array<String> {
        val args = ArrayList<String>()
        val current = StringBuilder()
        var quote: Char? = null
        for (c in command) {
            when {
                quote != null && c == quote -> quote = null
                quote == null && (c == '"' || c == '\'') -> quote = c
                quote == null && c == ' ' -> if (current.isNotEmpty()) { args.add(current.toString()); current.clear() }
                else -> current.append(c)
            }
        }
        if (current.isNotEmpty()) args.add(current.toString())
        return args.toTypedArray()
    }

    @JvmStatic
    fun argumentsToString(arguments: Array<String>): String = arguments.joinToString(" ")

    /**
     * Both do nothing in this stub, so global callbacks never receive logs or statistics, unlike
     * FFmpegKit, which calls them for sessions that have no callback of their own.
     */
    @JvmStatic fun enableLogCallback(logCallback: LogCallback?) {}
    @JvmStatic fun enableStatisticsCallback(statisticsCallback: StatisticsCallback?) {}
}

/** What a probe found in a file, in ffprobe's JSON shape (`format` and `streams`). */
class MediaInformation(val allProperties: JSONObject) {
    private fun formatValue(key: String): String? =
        allProperties.optJSONObject("format")?.optString(key)?.ifEmpty { null }

    val filename: String? get() = formatValue("filename")
    val format: String? get() = formatValue("format_name")
    val size: String? get() = formatValue("size")
    val duration: String? get() = formatValue("duration")
    val bitrate: String? get() = formatValue("bit_rate")
}

/** The session of a probe. */
class MediaInformationSession internal constructor(val arguments: Array<String>, val mediaInformation: MediaInformation?) {
    val returnCode = ReturnCode(if (mediaInformation != null) ReturnCode.SUCCESS else 1)
    val state = SessionState.COMPLETED
    val failStackTrace: String? = null
}

/** Probes media files: reports the file size and what MediaMetadataRetriever and MediaExtractor read. */
object FFprobeKit {
    @JvmStatic
    fun getMediaInformation(path: String): MediaInformationSession {
        val args = arrayOf("-v", "error", "-hide_banner", "-print_format", "json", "-show_format", "-show_streams", "-i", path)
        val file = File(path)
        // Only a local file is probed; any other path gives a session with no information and code
        // 1, although ffprobe also reads URLs and saf: names.
        if (!file.isFile) return MediaInformationSession(args, null)
        val format = JSONObject().put("filename", path).put("size", file.length().toString())
        val streams = JSONArray()
        val retriever = MediaMetadataRetriever()
        var rotation: String? = null
        var bitrate: String? = null
        var frameRate: String? = null
        try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.let { format.put("duration", (it.toLong() / 1000.0).toString()) }
            bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
            bitrate?.let { format.put("bit_rate", it) }
            // format_name is the MIME type here, such as video/mp4, whereas ffprobe reports
            // demuxer names.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)?.let { format.put("format_name", it) }
            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            frameRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == "yes") {
                val video = JSONObject().put("codec_type", "video")
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.let { video.put("width", it.toLong()) }
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.let { video.put("height", it.toLong()) }
                streams.put(video)
            }
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes") {
                streams.put(JSONObject().put("codec_type", "audio"))
            }
        } catch (e: RuntimeException) {
            // Not a file the retriever can read: only the size is reported.
        } finally {
            runCatching { retriever.release() }
        }
        addTrackFormats(path, streams, rotation, bitrate, frameRate)
        return MediaInformationSession(args, MediaInformation(JSONObject().put("format", format).put("streams", streams)))
    }

    /** Fills codec names, sizes, rates and rotation from the tracks MediaExtractor finds. */
    private fun addTrackFormats(path: String, streams: JSONArray, rotation: String?, bitrate: String?, frameRate: String?) {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path)
            for (i in 0 until extractor.trackCount) {
                val f = extractor.getTrackFormat(i)
                val mime = f.getString(MediaFormat.KEY_MIME) ?: continue
                val type = mime.substringBefore('/')
                if (type != "video" && type != "audio") continue
                val stream = (0 until streams.length()).map { streams.getJSONObject(it) }
                    .firstOrNull { it.optString("codec_type") == type && !it.has("codec_name") }
                    ?: JSONObject().put("codec_type", type).also { streams.put(it) }
                stream.put("codec_name", CODECS[mime] ?: mime.substringAfter('/'))
                if (f.containsKey(MediaFormat.KEY_BIT_RATE)) stream.put("bit_rate", f.getInteger(MediaFormat.KEY_BIT_RATE).toString())
                if (type == "video") {
                    if (f.containsKey(MediaFormat.KEY_WIDTH)) stream.put("width", f.getInteger(MediaFormat.KEY_WIDTH).toLong())
                    if (f.containsKey(MediaFormat.KEY_HEIGHT)) stream.put("height", f.getInteger(MediaFormat.KEY_HEIGHT).toLong())
                    // The frame rate is written as a whole number over 1, such as 30/1, while
                    // ffprobe gives the exact fraction.
                    if (f.containsKey(MediaFormat.KEY_FRAME_RATE)) stream.put("avg_frame_rate", "${f.getInteger(MediaFormat.KEY_FRAME_RATE)}/1")
                    else frameRate?.let { stream.put("avg_frame_rate", it) }
                    if (!stream.has("bit_rate")) bitrate?.let { stream.put("bit_rate", it) }
                    rotation?.takeIf { it != "0" }?.let {
                        stream.put("side_data_list", JSONArray().put(JSONObject().put("rotation", it.toLong())))
                    }
                }
            }
        } catch (e: Exception) {
            // No track formats readable: the streams stay as the retriever gave them.
        } finally {
            runCatching { extractor.release() }
        }
    }

    private val CODECS = mapOf(
        "video/avc" to "h264", "video/hevc" to "hevc", "video/mp4v-es" to "mpeg4", "video/3gpp" to "h263",
        "video/x-vnd.on2.vp8" to "vp8", "video/x-vnd.on2.vp9" to "vp9", "video/av01" to "av1",
        "audio/mp4a-latm" to "aac", "audio/mpeg" to "mp3", "audio/opus" to "opus", "audio/vorbis" to "vorbis",
        "audio/3gpp" to "amr_nb", "audio/amr-wb" to "amr_wb", "audio/flac" to "flac",
    )
}
