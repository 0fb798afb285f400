package app.uri;

import app.folder.MailTextUtils;

import android.net.Uri;

import net.daum.android.mail.MailApplication;

public abstract class DaumMailUris {
    public static Uri folderUri(int folderType, long accountId, long folderId) {
        return Uri.parse(MailTextUtils.formatWithLocale
                ("%s://%s?%s=%d&%s=%d&%s=%d", "daummail", "folder", "accountId", accountId, "folderId", folderId, "folderType", folderType));
    }

    /**
     * Uses the same three keys in the same order as folderUri, then adds messageId last.
     */
    public static Uri messageUri(long accountId, long folderId, int folderType, long messageId) {
        return Uri.parse(MailTextUtils.formatWithLocale
                ("%s://%s?%s=%d&%s=%d&%s=%d&%s=%d", "daummail", "message", "accountId", accountId, "folderId", folderId, "folderType", folderType, "messageId", messageId));
    }

    public static Uri rootUri() {
        return Uri.parse(MailTextUtils.formatWithLocale("%s://", "daummail"));
    }

    public static Uri folderShortcutUri(int folderType, long accountId, long folderId) {
        return Uri.parse(MailTextUtils.formatWithLocale
                ("%s://%s?%s=%d&%s=%d&%s=%d", "daummail", "folderFromShortcut", "accountId", accountId, "folderId", folderId, "folderType", folderType));
    }

    public static final int[] imapPorts = {143, 993};
    public static final int[] pop3Ports = {110, 995};
    public static final int[] smtpPorts = {587, 465};
    /**
     * 100 when MailApplication.debugForceLog is set, 500 otherwise.
     */
    public static final int maxMessages = MailApplication.debugForceLog ? 100 : 500;
}
