/*
 * Builds app model objects from JavaMail POP3 data: an inbox SFolder from the server folder plus
 * five empty local folders, an SMessage from one message's headers, and a DAttachment from one
 * MIME part. Each header copy in makeDMessageForPOP3Insert sits in its own try, so a header that
 * fails leaves only that field unset.
 */
package net.daum.android.solmail.util;

import com.sun.mail.pop3.POP3Folder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.AddressException;

import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.base.SFolder;

import org.apache.commons.lang.StringUtils;

public class SyncUtils {

	public static SFolder convertPop3FolderToSFolder(Folder pop3Folder) throws MessagingException {
		// A closed folder is opened read-only and left open afterwards; closing it is up to the
		// caller.
		if (pop3Folder.isOpen() == false) {
			pop3Folder.open(POP3Folder.READ_ONLY);
		}

		// Always an InboxFolder, named after the folder's full name, with the current message
		// count and the current time in milliseconds.
		SFolder folder = SFolderFactory.getNewFolderInstance(InboxFolder.class);

		folder.setName(pop3Folder.getFullName());
		folder.setTotalCount(pop3Folder.getMessageCount());
		folder.setLastUpdatedAt(new Date().getTime());

		return folder;
	}

	public static List<SFolder> makePOP3DefaultFolders(POP3Folder inbox) throws MessagingException {
		List<SFolder> folders = new ArrayList<SFolder>();
		
		// The inbox comes first, followed by Archive, Sent, Trash, Drafts and Junk in that order.
		folders.add(convertPop3FolderToSFolder(inbox));
		folders.add(createFolder("Archive", ArchiveFolder.class));
		folders.add(createFolder("Sent", SentFolder.class));
		folders.add(createFolder("Trash", TrashFolder.class));
		folders.add(createFolder("Drafts", DraftsFolder.class));
		folders.add(createFolder("Junk", SpamFolder.class));
		

		return folders;
	}

	private static SFolder createFolder(String name, Class<? extends SFolder> type) {
		SFolder folder = SFolderFactory.getNewFolderInstance(type);

		folder.setName(name);
		// Local folders start with a count of 0 and the current time as their last update.
		folder.setTotalCount(0);
		folder.setLastUpdatedAt(new Date().getTime());

		return folder;
	}

	public static SMessage makeDMessageForPOP3Insert(SFolder tmp, String uid, Message message) throws MessagingException {
		SMessage msg = new SMessage();

		msg.setAccountId(tmp.getAccountId());
		// tmp supplies only the account id and the folder id.
		msg.setFolderId(tmp.getId());
		msg.setPop3Uid(uid);

		try {
			msg.setSubject(message.getSubject());
		} catch (NullPointerException e) {
		}

		try {
			// toMillis substitutes the current time when the header date is null.
			msg.setSentDate(toMillis(message.getSentDate()));
		} catch (NullPointerException e) {
		}
		
		try {
			// The received date is also taken from the sent-date header.
			msg.setReceivedDate(toMillis(message.getSentDate()));
		} catch (NullPointerException e) {
		}

		try {
			// Addresses are joined with commas; StringUtils.join returns null for a null array, so
			// a missing header stores null rather than throwing.
			msg.setFrom(StringUtils.join(message.getFrom(), ","));
		} catch (NullPointerException | AddressException e) {
		}
		
		try {
			msg.setTo(StringUtils.join(message.getRecipients(Message.RecipientType.TO), ","));
		} catch (NullPointerException | AddressException e) {
		}

		try {
			msg.setCc(StringUtils.join(message.getRecipients(Message.RecipientType.CC), ","));
		} catch (NullPointerException | AddressException e) {
		}

		try {
			msg.setBcc(StringUtils.join(message.getRecipients(Message.RecipientType.BCC), ","));
		} catch (NullPointerException | AddressException e) {
		}

		try {
			msg.setReplyTo(StringUtils.join(message.getReplyTo(), ","));
		} catch (NullPointerException | AddressException e) {
		}

		try {
			// Inserted messages always start unread.
			msg.setSeen(false);
		} catch (NullPointerException e) {
		}

		return msg;
	}

	private static long toMillis(Date date) {
		if (date == null) {
			return System.currentTimeMillis();
		}
		return date.getTime();
	}

	public static DAttachment makeDAttachmentFromBodyPart(int seq, Part part, String disposition) throws MessagingException {
		DAttachment attachment = new DAttachment();

		attachment.setSeq(seq);
		attachment.setFilename(MimeUtils.getFileName(part));
		attachment.setSize(part.getSize());
		attachment.setContentType(MimeUtils.getContentType(part));
		attachment.setContentId(MimeUtils.getContentId(part));
		// The part's own disposition takes precedence; the caller's value is used only when it is
		// null or empty, e.g. a part without one and "attachment" passed gives "attachment".
		if (StringUtils.isEmpty(part.getDisposition())) {
			attachment.setDisposition(disposition);
		} else {
			attachment.setDisposition(part.getDisposition());
		}

		attachment.setSectionId(MimeUtils.getSectionId(part));
		// The saved path starts as an empty string rather than null.
		attachment.setSavedPath("");

		return attachment;
	}

}
