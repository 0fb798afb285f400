/*
 * Extends POP3MimeRenderer so that each attachment part is stored in the inherited list along with
 * a DAttachment built from it at the same index.
 */
package net.daum.android.solmail.sync.pop3;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;

import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.SyncUtils;
import net.daum.mail.POP3MimeRenderer;

public class SolPOP3MimeRenderer extends POP3MimeRenderer {

    /**
     * Runs parallel to the inherited attachments list: entry i describes the same part.
     */
    private List<DAttachment> dAttachments = new ArrayList<DAttachment>();

    public SolPOP3MimeRenderer(Message pop3Message, String attachmentsFilePrefix, String parsingDir, String attachmentSaveDir) {
        super(pop3Message, attachmentsFilePrefix, parsingDir, attachmentSaveDir);

    }

    /**
     * Remember the attachment file for later
     */
    @Override
    public void renderAttachment(Part attachment, String fileName) throws MessagingException {
        // The index is the current size taken before the add, so the first attachment gets 0 and
        // the second 1. That keeps both lists aligned with the indexes POP3SyncManager passes to
        // saveAttachment.
        int indexOfAttachment = this.attachments.size();
        DAttachment dAttachment = SyncUtils.makeDAttachmentFromBodyPart(indexOfAttachment, attachment, fileName);
        attachments.add(indexOfAttachment, attachment);
        dAttachments.add(indexOfAttachment, dAttachment);

    }
}
