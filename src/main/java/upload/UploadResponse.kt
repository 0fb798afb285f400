/*
 * Carries the HTTP status, the returned url path and the server-side file name of one upload.
 */
package upload

data class UploadResponse(
    val status: Int,
    val url: String,
    val fileName: String?,
)
