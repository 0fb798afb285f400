/*
 * Holds a profile extraction result: a URL plus an extra string.
 */
package profile.extract

data class ProfileExtractResponseModel(
    val url: String,
    val extraString: String
)
