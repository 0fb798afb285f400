/*
 * A Runnable whose run only calls FileAttachInfo's showFailToast.
 */
package net.daum.android.mail.legacy.model;

public final class FileAttachRunnable implements Runnable {
    @Override
    public final void run() {
        FileAttachInfo.AnonymousClass1.showFailToast();
    }
}
