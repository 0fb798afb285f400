/*
 * Describes one mail folder from a server response and maps local folder classes to the ids of the
 * virtual folders. Counts are capped at 1500 when read, and system folders take a fixed display
 * name from a static table keyed by folder id. The constructor parses only the inherited error
 * part.
 */
package net.daum.android.solmail.api.response;

import java.util.HashMap;

import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.AttachFolder;
import net.daum.android.solmail.model.folder.ImportantFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;

public class FoldersRspType extends CinnamonRspType {
	public static final String ALL_FOLDER_ID = "ALL";
	public static final String UNREAD_FOLDER_ID = "UNREAD";
	public static final String IMPORTANT_FOLDER_ID = "STAR";
	public static final String ATTACH_FOLDER_ID = "ATTACH";
	
	private String id;
	private String type;
	private String name;
	/**
	 * -1 for the counts and -99 for the uid values remain when nothing else is assigned.
	 */
	private int mailsTotal = -1;
	private int mailsUnread = -1;
	private int uidValidity = -99;
	private int uidNext = -99;
	
	static HashMap<String, String> systemFolderNames;
	
	/**
	 * Checks important, unread, attach, then all, each in its Daum and generic form; the first
	 * match wins, and any other folder returns null.
	 */
	public static String getFolderIDByClass( SFolder folder) {
		String type = null;
		if(folder instanceof DaumImportantFolder || folder instanceof ImportantFolder)
			type = IMPORTANT_FOLDER_ID;
		else if(folder instanceof DaumUnreadFolder || folder instanceof UnreadFolder)
			type = UNREAD_FOLDER_ID;
		else if(folder instanceof DaumAttachFolder || folder instanceof AttachFolder)
			type = ATTACH_FOLDER_ID;
		else if(folder instanceof DaumAllFolder || folder instanceof AllFolder)
			type = ALL_FOLDER_ID;
		return type;
		
	}
	
	static{
		// Keys are folder ids; an id missing here falls back to the name field.
		systemFolderNames = new HashMap<String, String>();
		systemFolderNames.put("INBOX", "Inbox");
		systemFolderNames.put("DRAFT", "Drafts");
		systemFolderNames.put("TRASH", "Deleted Messages");
		systemFolderNames.put("SENT", "Sent Messages");
		systemFolderNames.put("SPAM", "스팸편지함");
		systemFolderNames.put("RESERVE", "예약편지함");
		systemFolderNames.put("MINE", "내게쓴편지함");
		systemFolderNames.put("SCRAP", "스크랩함");
		systemFolderNames.put("INVOICE", "청구서함");
	}
	
	public FoldersRspType(String resp){
		super(resp);
	}
	
	public String toString(){
		StringBuilder folderString = new StringBuilder().append("id:")
		.append(id).append(" ")
		.append("name:").append(getName()).append(" ")
		.append("type:").append(type).append(" ")
		.append("total:").append(mailsTotal).append(" ")
		.append("unread:").append(mailsUnread).append(" ")
		.append("uidValidity:").append(uidValidity);
		return folderString.toString();
	}
	
	/**
	 * Only type "sys" uses the table; e.g. id TRASH gives Deleted Messages, while a sys folder
	 * with an unlisted id, or any other type, returns name.
	 */
	public String getName(){
		if("sys".equals(type)){
			if(systemFolderNames.containsKey(id))
				return systemFolderNames.get(id);
			else 
				return name;
		}
		else
			return name;
	}
	
	public String getId(){
		return id;
	}
	
	public String getType(){
		return type;
	}
	
	/**
	 * Caps at 1500, so 2000 reads as 1500; the -1 default passes through unchanged.
	 */
	public int getTotal(){
		return Math.min(mailsTotal, 1500);
	}
	
	public int getUnread(){
		return Math.min(mailsUnread, 1500);
	}
	
	public int getUidValidity(){
		return uidValidity;
	}
	
	public int getUidNext(){
		return uidNext;
	}
}
