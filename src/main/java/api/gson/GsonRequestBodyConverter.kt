/*
 * Serializes a value into a JSON request body for Retrofit. The given type adapter writes through
 * a Gson JSON writer into a UTF-8 stream backed by an in-memory Okio buffer. The buffered bytes
 * then become a request body tagged as UTF-8 JSON.
 */
package api.gson

import okio.Buffer
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import retrofit2.Converter
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

internal class GsonRequestBodyConverter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>
) : Converter<T, RequestBody> {

    companion object {
        private val MEDIA_TYPE: MediaType = "application/json; charset=UTF-8".toMediaType()
        private val UTF_8 = Charset.forName("UTF-8")
    }

    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing flushes the writer chain, so every byte reaches the buffer before the buffer is
        // read.
        jsonWriter.close()
        return buffer.readByteString(buffer.size).toRequestBody(MEDIA_TYPE)
    }
}
