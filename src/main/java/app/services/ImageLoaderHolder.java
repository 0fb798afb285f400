/*
 * Holds a single AttachmentAdapter, created at class load, for shared static access.
 */
package app.services;

import mail.core.AttachmentAdapter;

public abstract class ImageLoaderHolder {
    public static final AttachmentAdapter imageLoader = new AttachmentAdapter();
}
