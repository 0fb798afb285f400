/*
 * Holds the attachment list of one message for the read screen. init stores the message and loads
 * its attachments from the message database. It then copies the entries that are not inline into a
 * second list. The count, size and download-state queries all read the full list, while
 * getAttachList hands out either the full list or the non-inline list. init or refreshAttachList
 * must run first, because both lists start empty.
 */
package net.daum.android.solmail.activity.read.attachment;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.activity.read.ReadFragment;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.NetworkUtils;

public class AttachmentModel {


    private SMessage message;
    private List<DAttachment> attachments = new ArrayList<>();
    /**
     * Subset of attachments whose isInline is false. This list object is kept and refilled on each
     * refresh, unlike attachments, which is replaced by a new list.
     */
    private List<DAttachment> nonInlineAttachments = new ArrayList<>();

    /**
     * Weak so this model does not keep the fragment alive; the fragment's activity is the context
     * for the database lookup and the inline download check.
     */
    private WeakReference<ReadFragment> fragmentRef;


    public AttachmentModel(ReadFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    public void init(SMessage msg) {
        message = msg;
        refreshAttachList();
    }

    /**
     * Clears the non-inline list first so that refreshing twice leaves no duplicates. It then
     * reloads the full list from the database and copies each non-inline entry into the cleared
     * list.
     */
    public void refreshAttachList() {
        if (nonInlineAttachments != null) {
            nonInlineAttachments.clear();
        }

        attachments = MessageDAO.getInstance().getAttachments(fragmentRef.get().getActivity(), message);

        for (DAttachment attachment : attachments) {
            if (!attachment.isInline()) {
                nonInlineAttachments.add(attachment);
            }
        }
    }

    public boolean hasNotDownloadedInlineAttachment() {
        return MessageUtils.hasNotDownloadedInlineAttachment(fragmentRef.get().getActivity(), attachments);
    }

    public boolean hasAttachments() {
        return getAttachmentCount() > 0;
    }

    public long getAttachmentSize() {
        return attachments != null ? MessageUtils.getAttachmentSize(attachments) : 0;
    }

    public int getAttachmentCount() {
        return attachments != null ? MessageUtils.getAttachmentCount(attachments) : 0;
    }

    public int getInlineAttachmentCount() {
        int inlineCount = 0;
        if (attachments != null) {
            for (DAttachment attachment : attachments) {
                if (attachment.isInline())
                    inlineCount++;
            }
        }

        return inlineCount;
    }

    public SMessage getMessage() {
        return message;
    }

    public List<DAttachment> getAttachList(boolean isAllAttach) {
        // true returns the full list including inline parts; false returns only the non-inline
        // ones.
        return isAllAttach ? attachments : nonInlineAttachments;
    }

    /**
     * 모든 첨부파일이 다운로드 되어 있는가?
     */
    public boolean isAttachmentAllDownloaded() {
        // Only entries whose isAttachment is true are checked, so a message with no such entries,
        // or a null list, counts as all downloaded.
        if (attachments != null) {
            for (DAttachment attachment : attachments) {
                if (attachment.isAttachment() && !DAttachment.isDownloaded(MailApplication.getInstance().getApplicationContext(), attachment))
                    return false;
            }
            return true;
        }

        return true;
    }

    public int getNotDownloadAttachmentCount() {
        int notDownloadAttachmentCount = 0;
        if (attachments != null) {
            for (DAttachment attachment : attachments) {
                if (attachment.isAttachment() && !DAttachment.isDownloaded(fragmentRef.get().getContext(), attachment)) {
                    notDownloadAttachmentCount++;
                }
            }
        }
        return notDownloadAttachmentCount;
    }

    /**
     * 첨부파일이 자동 다운로드 가능한 파일인가?
     */
    public static boolean isEnableAutoDownload(Activity activity, DAttachment attachment) {
        // Auto download is allowed only for images that are not yet on disk and not already
        // downloading. It also needs the user to allow data use for previews, or the device to be
        // on Wi-Fi that is not metered.
        return attachment.isImage() &&
                (EnvManager.getInstance().isUseDataWhenAttachPreview() || (NetworkUtils.isWifiConnected(activity) && !NetworkUtils.isMeteredNetwork(activity))) &&
                !DAttachment.isDownloaded(activity, attachment) &&
                !AttachmentDownloader.getInstance().isDownloading(attachment);
    }
}
