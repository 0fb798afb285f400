/*
 * Tells whether a content URI comes from one of two known gallery providers.
 */
package media.uri

import android.net.Uri
import java.util.regex.Pattern

abstract class ProviderUris {
    companion object {
        /**
         * Matches e.g. /content or /-1/content/x: optional one-digit, possibly negative segments
         * before a segment starting with content.
         */
        @JvmField
        val contentPathPattern: Pattern = Pattern.compile("^/(-?[0-9]/)*content.*")

        /**
         * Photos-provider URIs count only when their path misses contentPathPattern, while the
         * other provider counts for any path.
         */
        @JvmStatic
        fun isGalleryUri(contentSchemeUri: Uri): Boolean {
            //갤러리 콘텐츠 URI
            //content://com.sec.android.gallery3d.provider/audio ...
            return (contentSchemeUri != null
                    && ("com.google.android.apps.photos.contentprovider"
                    == contentSchemeUri.authority && !contentPathPattern.matcher(
                contentSchemeUri.path ?: ""
            ).matches())
                    || (contentSchemeUri != null && "com.sec.android.gallery3d.provider"
                    == contentSchemeUri.authority))
        }
    }
}
