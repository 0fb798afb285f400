/*
 * Sets up Glide for the app, with an image disk cache in internal cache storage and debug-level
 * Glide logging when the app's forced-debug flag is on.
 */
package net.daum.android.mail.common.utils

import android.content.Context
import android.util.Log

import com.bumptech.glide.GlideBuilder

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory

import com.bumptech.glide.module.AppGlideModule

import net.daum.android.mail.MailApplication

class MailAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The cap is in bytes: 100L*1024*1024 = 104,857,600, which is 100 MiB.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, "mail_app_img_cache", 100L*1024*1024))
        if (MailApplication.debugForceLog) {
            builder.setLogLevel(Log.DEBUG)
        }
    }
}
