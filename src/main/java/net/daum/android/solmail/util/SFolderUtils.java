/*
 * Static helpers that resolve, create and classify mail folders; the class keeps no state of its
 * own. Stored folders are read through the FolderDAO singleton, while a folder id of zero or a
 * reserved name is routed to getVirtualOrCombinedFolder, which builds a fresh instance with
 * SFolderFactory and fills its total and unread counts from FolderDAO, UISyncManager, MessageDAO
 * or the account settings. Creation runs createArchiveFolder, then createFolder, then saveFolder,
 * which inserts the row and stores the new id on the same object. The remaining helpers map a
 * folder's runtime class to toolbar id arrays, tag strings and sort orders, or check whether an
 * action is allowed for every selected message's folder.
 */
package net.daum.android.solmail.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.ArchiveFolder;
import net.daum.android.solmail.model.folder.AttachFolder;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.ImportantFolder;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.SearchFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.UserFolder;
import net.daum.android.solmail.model.folder.base.DefaultFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumAttachFolder;
import net.daum.android.solmail.model.folder.daum.DaumImportantFolder;
import net.daum.android.solmail.model.folder.daum.DaumReserveFolder;
import net.daum.android.solmail.model.folder.daum.DaumScrapFolder;
import net.daum.android.solmail.model.folder.daum.DaumSearchFolder;
import net.daum.android.solmail.model.folder.daum.DaumSelfFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentFolder;
import net.daum.android.solmail.model.folder.daum.DaumSentNotiFolder;
import net.daum.android.solmail.model.folder.daum.DaumSpamFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.uiSync.manager.UISyncManager;

import org.apache.commons.lang.StringUtils;

public class SFolderUtils {

	/**
	 * Returns true only when the folder is combined and the list holds at least two messages whose
	 * folder ids differ; each message is compared with the first one, and the method returns at
	 * the first mismatch. For example, folder ids [5, 5, 7] give true at index 2, [5, 5] give
	 * false, and a single message or a non-combined folder gives false without reading any id.
	 * Because of short-circuiting, msgList is not touched when the folder is not combined.
	 */
	public static boolean isCombinedChecked(SFolder folder, List<SMessage> msgList) {
		boolean checker = false;
		if (folder.isCombined() && msgList.size() > 1) {
			long folderId = msgList.get(0).getFolderId();
			for (int i=1; i<msgList.size(); i++) {
				if (folderId != msgList.get(i).getFolderId()) {
					checker = true;
					return checker;
				}
			}
		}
		return checker;
	}
	
    /**
     * A nonzero folderId means a stored folder and is looked up by row id, ignoring account and
     * the class; zero means there is no stored row, so a new instance of virtualOrCombinedCls is
     * built and filled with counts instead.
     */
    public static SFolder getFolder(Context context, final Account account, final long folderId, Class<? extends SFolder> virtualOrCombinedCls) {
        if (folderId != 0) {
            return getFolder(context, folderId);
        } else {
            return getVirtualOrCombinedFolder(context, account, virtualOrCombinedCls);
        }
    }
    
    /**
     * Encapsulate "FolderDAO.getInstance().getFolder(context, folderId);\
     * Return null if folderId is zero.
     * 
     * @param context
     * @param folderId
     * @return
     * null if folderId is zero
     */
    public static SFolder getFolder(Context context, final long folderId) {
        SFolder folder = null;
        // A null context or a zero id returns null without touching the database.
        if (context != null && folderId != 0) {
            folder = FolderDAO.getInstance().getFolder(context, folderId);
        }
        return folder;
    }
    
    // 'CMAIL','UNREAD','ALL','ATTACH','STAR' are virtual folder ids from Daum server
    // it must be translated to local folder id
    // if fails to translate, return folder by defaultFolderId
    public static SFolder getFolderForDaumInterface(Context context, final Account account, final String daumFolderId, final String defaultFolderId) {
        // With a null account no branch runs and the fallback below is skipped too, so the result
        // is null.
        SFolder folder = null;
        if (account != null) {
            if ("CMAIL".equals(daumFolderId)) {
                // This folder is only instantiated and given the account id; unlike the branches
                // below it gets no counts and is not read from the database.
                folder = SFolderFactory.getNewFolderInstance(DaumSentNotiFolder.class);
                folder.setAccountId(account.getId());
            } else if ("UNREAD".equals(daumFolderId)) {
                // getVirtualOrCombinedFolder builds a new, unsaved instance with counts filled in,
                // and returns null when context is null.
                folder = getVirtualOrCombinedFolder(context, account, DaumUnreadFolder.class); // return virtual folder object
            } else if ("ALL".equals(daumFolderId)) {
                folder = getVirtualOrCombinedFolder(context, account, DaumAllFolder.class); // return virtual folder object
            } else if ("ATTACH".equals(daumFolderId)) {
                folder = getVirtualOrCombinedFolder(context, account, DaumAttachFolder.class);
            } else if ("STAR".equals(daumFolderId)) {
                folder = getVirtualOrCombinedFolder(context, account, DaumImportantFolder.class);
            } else if ("INBOX".equals(daumFolderId)) { 
                // Named system folders are resolved by their folder class within the account, so
                // each of these ids maps to one fixed type.
                folder = FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);
            } else if ("SENT".equals(daumFolderId)) {
                folder = FolderDAO.getInstance().getFolder(context, account.getId(), DaumSentFolder.class);
            } else if ("TRASH".equals(daumFolderId)) {
                folder = FolderDAO.getInstance().getFolder(context, account.getId(), TrashFolder.class);
            } else if ("MINE".equals(daumFolderId)) {
                folder = FolderDAO.getInstance().getFolder(context, account.getId(), DaumSelfFolder.class);
            } else if ("DRAFT".equals(daumFolderId)) {
                folder = FolderDAO.getInstance().getFolder(context, account.getId(), DraftsFolder.class);
            } else {
                // Any other string is treated as the stored folder's own folder id within the
                // account.
                folder = FolderDAO.getInstance().getFolderByFolderId(context, account.getId(), daumFolderId);
            }
        }
        
        // invalid folder id
        if (folder == null && account != null) {
            // This fallback also runs when one of the recognised ids above resolved to null,
            // looking up defaultFolderId through the string overload of FolderDAO.getFolder; it
            // may itself return null.
            folder = FolderDAO.getInstance().getFolder(context, account.getId(), defaultFolderId);
        }
        
        return folder;
    }
    
    public HashMap<Integer, SFolder> getCombinedSystemFolder() {
    	return null;
    }
    
    // return local folder instance(not in database, single folder, not combined) or virtual folder instance(counting combined folder)
    public static SFolder getVirtualOrCombinedFolder(Context context, final Account account, Class<? extends SFolder> virtualOrCombinedCls) {
        // A null context or account yields null; both branches below return a new instance that is
        // not written to the database.
        if (context != null && account != null) {
        	
        	 // combined account
            if (account.isCombined()) {
                // count total and unread mail count
                SFolder folder = SFolderFactory.getNewFolderInstance(virtualOrCombinedCls);
                // For a combined account both counts come from a single FolderDAO call: index 0
                // holds the total and index 1 the unread count.
                int[] totalCountAndUnReadCount = FolderDAO.getInstance().getTotalCount(context,folder);
                folder.setTotalCount(totalCountAndUnReadCount[0]);
                folder.setUnreadCount(totalCountAndUnReadCount[1]);
                folder.setAccountId(account.getId());
                return folder;

            } else {
                // get local folder instance
                SFolder folder = SFolderFactory.getNewFolderInstance(virtualOrCombinedCls);
                
                // For a single account the total comes from UISyncManager, and the unread count
                // from FolderDAO by the folder type that SFolderFactory derives from the instance.
                int totalCount = UISyncManager.getVirtualFolderTotalCount(context, account, folder);
                int unReadCount = FolderDAO.getInstance().getTotalUnreadCount(context, account, SFolderFactory.getFolderType(folder));

                folder.setTotalCount(totalCount);
                folder.setUnreadCount(unReadCount);
                folder.setAccountId(account.getId());
                
                // When account.isDaum() is true, four folder classes replace the total with the
                // count kept in the account settings; validValue falls back to a local message
                // count only when that setting is 0. For example, a setting of 120 gives 120,
                // while a setting of 0 with 42 local messages gives 42.
                if (account.isDaum()) {
                	if (folder instanceof DaumAllFolder ) {
                		folder.setTotalCount( SFolderUtils.validValue(account.getSettings().getSpecialFolderTotalCount(folder.getFolderId()), MessageDAO.getInstance().getMessageCountByType(context, account.getId(), UISyncManager.getAllFolderType(), false) ) );
                	} else if (folder instanceof DaumUnreadFolder ) {  
						// This branch has no fallback, so a settings count of 0 leaves both the
						// total and the unread count at 0.
						final int sizeOfUnreadFolder = account.getSettings().getSpecialFolderTotalCount(folder.getFolderId());
						folder.setTotalCount( sizeOfUnreadFolder );
						folder.setUnreadCount( sizeOfUnreadFolder ); // Settings의 것을 사용하기 때문에 TotalCount와 UnreadCount는 같음
                	} else if (folder instanceof DaumImportantFolder ) { 
                		folder.setTotalCount( SFolderUtils.validValue(account.getSettings().getSpecialFolderTotalCount(folder.getFolderId()), MessageDAO.getInstance().getImportantMessageCount(context, account)) );
                	} else if (folder instanceof DaumAttachFolder ) { 
                		folder.setTotalCount( SFolderUtils.validValue(account.getSettings().getSpecialFolderTotalCount(folder.getFolderId()), MessageDAO.getInstance().getAttachMessageCount(context, account)) );
                	}
				}
                // Folder classes not listed above keep the counts taken from UISyncManager and
                // FolderDAO.
                return folder;
            }            
        }
        return null;
    }
    
    /**
     * Opens the writable database through FolderDAO and delegates, so callers without a database
     * handle can create the folder.
     */
    public static SFolder createArchiveFolder(Context context, long accountId) {
    	return createArchiveFolder(FolderDAO.getInstance().getWritableDatabase(context), accountId);
    }
    /**
     * the other createFolder method should be private (don't use directly outer)
     * @param accountId
     * @return
     */
    public static SFolder createArchiveFolder(SQLiteDatabase db, long accountId) {
    	// The archive folder is created without a name, so isValid reports it as not valid until a
    	// name is set.
    	return createFolder(db, accountId, ArchiveFolder.class);    	
    }
    
    /**
     * Inserts the row and writes the id returned by insertFolder back onto the same object, which
     * is then returned, so callers receive the passed instance carrying its new row id.
     */
    private static SFolder saveFolder(SQLiteDatabase db, SFolder result) {
    	long folderId = FolderDAO.getInstance().insertFolder(db, result);
    	result.setId(folderId);
    	return result;
    }

    /**
     * folder 의 name 이 빈 값인지 아닌지로 판단한다.
     * @param folder
     * @return
     * true if the folder name is not empty
     */
    public static boolean isValid(SFolder folder) {
    	// A null or empty name gives false; a name of only spaces counts as valid, because
    	// isNotEmpty does not trim.
    	return StringUtils.isNotEmpty(folder.getName());
    }
    
    /**
     * the other createFolder method should be private (don't use directly outer)
     * @param accountId
     * @return
     */
	public static SFolder createFolder(SQLiteDatabase db, long accountId,
			String name, Class<? extends SFolder> cls) {
		// Builds an instance of cls, sets the owning account and the name, then inserts it; the
		// database handle is supplied by the caller.
		SFolder result = SFolderFactory.getNewFolderInstance(cls);
    	result.setAccountId(accountId);
    	result.setName(name);
    	
    	return saveFolder(db, result);
	}
	
    /**
     * the other createFolder method should be private (don't use directly outer)
     * @param accountId
     * @return
     */
    public static SFolder createFolder(SQLiteDatabase db, long accountId, Class<? extends SFolder> cls) {
    	// Same as the named overload but leaves the name unset.
    	SFolder result = SFolderFactory.getNewFolderInstance(cls);
    	result.setAccountId(accountId);
    	
    	return saveFolder(db, result);
    }
    
    public static SFolder getFolderByName(Context context, 
    		Account account, String name) {
    	// A null context or account, or a null or empty name, returns null before any lookup.
    	if (context == null || account == null || StringUtils.isEmpty(name)) 
    		return null;

    	// These reserved names are matched exactly, including case, and map to virtual folders by
    	// passing id 0, which makes getFolder route to getVirtualOrCombinedFolder.
    	if (StringUtils.equals(name, "__Daum_SpecialUse_Mailbox_Attached")) {
    		return getFolder(context, account, 0, DaumAttachFolder.class);  	
    	} else if (StringUtils.equals(name, "__Daum_SpecialUse_Mailbox_Important")) {
    		return getFolder(context, account, 0, DaumImportantFolder.class);
    	} else if (StringUtils.equals(name, "__Daum_SpecialUse_Mailbox_Unread")) {
    		return getFolder(context, account, 0, DaumUnreadFolder.class);
    	} else if (StringUtils.equals(name, "__Daum_SpecialUse_Mailbox_All")) {
    		return getFolder(context, account, 0, DaumAllFolder.class);
    	}

    	// Every other name is looked up among the stored folders of this account and may return
    	// null.
    	return FolderDAO.getInstance().getFolder(context, account.getId(), name);  	    	
    }
    
    /**
	 * Returns the toolbar action ids of the message list for the given folder.
	 */
	public static int[] getListToolbarIdsByFolder(SFolder folder) {
		// The first matching instanceof branch wins, so a folder that is an instance of several
		// listed classes gets the earlier array, and reordering the branches can change what a
		// folder shows. A null folder matches no branch and receives the final array.
		if(folder instanceof DaumSelfFolder) {
    		return new int[] {R.id.toolbar_check_all,  
    				R.id.toolbar_trash,
    				R.id.toolbar_move,
    				R.id.toolbar_archive,
    				R.id.toolbar_transmit,
    				R.id.toolbar_read,
    				R.id.toolbar_unread};
		} else if (folder instanceof DaumReserveFolder) {
			return new int[] {R.id.toolbar_check_all,
					R.id.toolbar_delete};
			
		} else if (folder instanceof DaumSentNotiFolder) {
			return new int[] {R.id.toolbar_check_all,  
    				R.id.toolbar_delete_sent,
    				R.id.toolbar_cancel_sent};
			
		} else if (folder instanceof DaumScrapFolder) {
			return new int[] {R.id.toolbar_check_all,
					R.id.toolbar_read,
					R.id.toolbar_unread,
					R.id.toolbar_delete};
			
		} else if (folder instanceof DaumSearchFolder) {
			return new int[] {R.id.toolbar_check_all,
					R.id.toolbar_trash,
					R.id.toolbar_spam,
					R.id.toolbar_move,
					R.id.toolbar_archive,
					R.id.toolbar_read,
					R.id.toolbar_unread}; 
			
		} else if (folder instanceof DaumUnreadFolder) {
			return new int[] {R.id.toolbar_check_all,
					R.id.toolbar_trash,
					R.id.toolbar_spam,
					R.id.toolbar_move,
					R.id.toolbar_archive,
					R.id.toolbar_read,
					R.id.toolbar_transmit};
			
		} else if (folder instanceof ImportantFolder) {
			return new int[] {R.id.toolbar_check_all,
					R.id.toolbar_trash,
					R.id.toolbar_spam,
					R.id.toolbar_move,
					R.id.toolbar_archive,
					R.id.toolbar_transmit,
					R.id.toolbar_read,
					R.id.toolbar_unread}; 
			
		} else if (folder instanceof UnreadFolder) {
			return new int[] {R.id.toolbar_check_all,
					R.id.toolbar_trash,
					R.id.toolbar_spam,
					R.id.toolbar_move,
					R.id.toolbar_archive,
					R.id.toolbar_transmit,
					R.id.toolbar_read};
			
		} else if (folder instanceof DraftsFolder) {
			return new int[] {R.id.toolbar_check_all,
					R.id.toolbar_delete,
					R.id.toolbar_rewrite};
			
		} else if (folder instanceof AttachFolder) {
			return new int[] {R.id.toolbar_check_all,
					R.id.toolbar_trash,
					R.id.toolbar_spam,
					R.id.toolbar_move,
					R.id.toolbar_archive,
					R.id.toolbar_transmit,
					R.id.toolbar_read,
					R.id.toolbar_unread}; 
			
		} else if (folder instanceof SentFolder) {
			return new int[] {R.id.toolbar_check_all,
					R.id.toolbar_trash,
					R.id.toolbar_move,
					R.id.toolbar_transmit,
					R.id.toolbar_rewrite}; 
			
		} else if (folder instanceof TrashFolder) {
			return new int[] {R.id.toolbar_check_all,			
					R.id.toolbar_move,
					R.id.toolbar_delete};
			
		} else if (folder instanceof ArchiveFolder) {
			return new int[] {R.id.toolbar_check_all,
					R.id.toolbar_trash,
					R.id.toolbar_spam,
					R.id.toolbar_move,
					R.id.toolbar_read,
					R.id.toolbar_unread,
					R.id.toolbar_transmit};
			
		} else if (folder instanceof SpamFolder) {
			return new int[] {
					R.id.toolbar_check_all,
					R.id.toolbar_delete,
					R.id.toolbar_cancel_spam};
			
		} else if (folder instanceof DefaultFolder) {
    		return new int[] {R.id.toolbar_check_all,  
    				R.id.toolbar_trash,
    				R.id.toolbar_spam,
    				R.id.toolbar_move,
    				R.id.toolbar_archive,
    				R.id.toolbar_transmit,
    				R.id.toolbar_read,
    				R.id.toolbar_unread};
		} else {
			// Used for null and for any folder that is not a DefaultFolder or one of the classes
			// above.
			return new int[] {R.id.toolbar_check_all,  
					R.id.toolbar_trash,
					R.id.toolbar_move,
					R.id.toolbar_read,
					R.id.toolbar_unread};
		}	
	}
	
	
    /**
     * Returns the toolbar action ids of the message read screen for the given folder.
     */
    public static int[] getReadToolbarIdsByFolder(SFolder folder) {
    	// Same first-match rule as the list toolbar: the branch order decides which array a folder
    	// receives, and a null folder falls through to the final array.
    	if(folder instanceof DaumSelfFolder) {
    		return new int[] {R.id.toolbar_reply,
    				R.id.toolbar_transmit_black,
    				R.id.toolbar_trash_black,
    				R.id.toolbar_archive,
    				R.id.toolbar_move,
					R.id.toolbar_unread,
					R.id.toolbar_reply_all};
    	
    	} else if (folder instanceof DaumReserveFolder) {
    		return new int[] {R.id.toolbar_delete};
    		
    	} else if (folder instanceof DaumSentNotiFolder) {
    		return new int[] {R.id.toolbar_delete,
    				R.id.toolbar_cancel_sent};
    		
    	} else if (folder instanceof DaumScrapFolder) {
    		return new int[] {R.id.toolbar_unread,
    				R.id.toolbar_delete};
    		
    	} else if (folder instanceof SentFolder) {
    		return new int[] {R.id.toolbar_reply,
    				R.id.toolbar_transmit_black,
					R.id.toolbar_trash_black,
					R.id.toolbar_move,
					R.id.toolbar_reply_all,
					R.id.toolbar_rewrite};
    		
    	} else if (folder instanceof TrashFolder) {
    		return new int[] {R.id.toolbar_move,
    				R.id.toolbar_delete};
    		
    	} else if (folder instanceof ArchiveFolder) {
    		return new int[] {R.id.toolbar_reply,
    				R.id.toolbar_transmit_black,
					R.id.toolbar_trash_black,
					R.id.toolbar_spam,
					R.id.toolbar_move,
					R.id.toolbar_unread,
					R.id.toolbar_reply_all};

    	} else if (folder instanceof SpamFolder) {
			return new int[] {
					R.id.toolbar_delete,
					R.id.toolbar_cancel_spam};

    	} else if (folder instanceof DefaultFolder) {
    		return new int[] {R.id.toolbar_reply,
    				R.id.toolbar_transmit_black,
    				R.id.toolbar_trash_black,
    				R.id.toolbar_spam,
    				R.id.toolbar_archive,
    				R.id.toolbar_move,
    				R.id.toolbar_unread,
    				R.id.toolbar_reply_all};
    	} else {
    		// Identical to the DefaultFolder array, so null and unmatched folders get the same
    		// read toolbar as default folders.
    		return new int[] {R.id.toolbar_reply,
    				R.id.toolbar_transmit_black,
					R.id.toolbar_trash_black,
					R.id.toolbar_spam,
					R.id.toolbar_archive,
					R.id.toolbar_move,
					R.id.toolbar_unread,
					R.id.toolbar_reply_all}; 
    	}
    }
    
    
	
	/**
	 * @param folder
	 * @return the Tiara name of the folder: a fixed name for known folder types,
	 * otherwise the lowercased folder id or the class name
	 */
	public static String getFolderNameForTiara(SFolder folder) {
		// A null folder yields the literal "NULL" instead of throwing.
		if (folder == null) {
			return "NULL";
		}
		if (folder instanceof UserFolder) {
			// The folder id is compared exactly, so "INVOICE" and "CAFE" come back in upper case
			// as given, and any other user folder becomes "USER".
			if("INVOICE".equals(folder.getFolderId()) || "CAFE".equals(folder.getFolderId())) {
				return folder.getFolderId();
			} else { 
				return "USER";
			}
		} else if(folder instanceof DaumAllFolder || folder instanceof AllFolder) {
			return "ALL";
		} else if(folder instanceof DaumUnreadFolder || folder instanceof UnreadFolder) {
			return "UNREAD";
		} else if(folder instanceof DaumImportantFolder || folder instanceof ImportantFolder) {
			return "IMPORTANT";
		} else if(folder instanceof DaumAttachFolder || folder instanceof AttachFolder) {
			return "ATTACHMENT";
		} else if (folder instanceof InboxFolder) {
			return "INBOX";
		} else if (folder instanceof DaumSentFolder || folder instanceof SentFolder) {
			return "SENT";
		} else if (folder instanceof DaumSpamFolder || folder instanceof SpamFolder) {
			return "SPAM";
		} else if (folder instanceof DaumSearchFolder || folder instanceof SearchFolder) {
			return "SEARCH";
		} else if (folder instanceof DaumScrapFolder ) {
			return "SCRAP";
		} else if (folder instanceof DaumSentNotiFolder) {
			return "SENTNOTI";
		} else if (folder instanceof DaumReserveFolder) {
			return "RESERVATION";
		} else if (folder instanceof DaumSelfFolder) {
			return "SELF";
		} else if (folder instanceof DraftsFolder) {
			return "DRFAT"; 
		} else if (folder instanceof ArchiveFolder) {
			return "ARCHIVE";
		} else if (folder instanceof TrashFolder) {
			return "TRASH";
		} else {
			// Unmatched folders use their folder id in lower case, for example "MyBox" becomes
			// "mybox"; when the id is null or empty, the simple class name is used instead.
			if (!TextUtils.isEmpty(folder.getFolderId())) {
				return ( folder.getFolderId() + "" ).toLowerCase(); 
			} else {
				return folder.getClass().getSimpleName();
			}
		} 
	}


	public static boolean isSameFolder(SFolder sFolder1, SFolder sFolder2) {
		// All three must hold: the same runtime class name, a non-empty and equal display name,
		// and the same id. Two folders with empty display names, even one object passed twice, are
		// never reported as the same.
		if (sFolder1 != null && sFolder2 != null &&
				sFolder1.getClass().getName().equals(sFolder2.getClass().getName())) {
			if (!TextUtils.isEmpty(sFolder1.getDisplayName()) &&
					sFolder1.getDisplayName().equals(sFolder2.getDisplayName()) &&
					sFolder1.getId() == sFolder2.getId()) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Whether the folder id is CAFE, INVOICE or SCRAP.
	 * @param folderId
	 * @return
	 */
	public static boolean isCafeInvoceScrapFolder(String folderId) {
		// The match is exact and case sensitive, so "cafe" or null gives false.
		return "CAFE".equals(folderId) || "INVOICE".equals(folderId) || "SCRAP".equals(folderId);
	}

	/** 
	 * 
	 * Push noti 시 휴지통, 스팸,/스팸메일 을 노티 하지 않는다.
	 * @param context
	 * @param msg
	 * @return
	 */
	public static SFolder getFolderFromMessageForNoti(Context context,
			SMessage msg) {
		// A message with folder id 0 returns null without a database read, as does a folder that
		// is not found; only folders that are not TrashFolder, SpamFolder or DaumSpamFolder are
		// returned.
		long folderId = msg.getFolderId();
		if( folderId != 0) {
			SFolder folder = FolderDAO.getInstance().getFolder(context, folderId); 
			// 스팸, 휴지통, 스팸메일
			if (folder != null && 
					! (folder instanceof TrashFolder) &&
					! (folder instanceof SpamFolder) &&
					! (folder instanceof DaumSpamFolder)){
				return folder;
			} 
		}
		return null;
	}
	
	/**
	 * @return 1000 for INVOICE, 1001 for CAFE, 1002 for SCRAP, 0 otherwise
	 */
	public static int getSortOrder(SFolder folder) {
		
		// A null folder, or a null or empty folder id, sorts as 0. The id match is case sensitive,
		// so "invoice" also gives 0.
		if(folder == null || TextUtils.isEmpty(folder.getFolderId())) {
			return 0;
		}
		
		String folderId = folder.getFolderId();
		if("INVOICE".equals(folderId)) {
			return 1000;
		} else if("CAFE".equals(folderId)) {
			return 1001;
		} else if("SCRAP".equals(folderId)) {
			return 1002;
		} 
		
		return 0; // others
	}
	
	/**
	 * 선택된 메일 리스트(msgList)에 대해 가능한 action 인지 판단
	 * 
	 * @param msgList
	 * @param action
	 * @return	해당 action이 가능할 경우 true 리턴
	 */
	public static boolean checkAction(List<SMessage> msgList, int action) {
		// Each message's folder must be non-null and allow the action, and any single failure
		// returns false. An empty list, or an action id not listed here, returns true without any
		// check; read and unread share the same checkReadAction test.
		switch(action) {
			case R.id.toolbar_read:
			case R.id.toolbar_unread:
				for (SMessage msg : msgList) {
					SFolder folder = msg.getFolder();
					if (folder == null || !folder.checkReadAction()) {
						return false;
					}
				}
				break;
			case R.id.toolbar_trash:
				for (SMessage msg : msgList) {
					SFolder folder = msg.getFolder();
					if (folder == null || !folder.checkDeleteAction()) {
						return false;
					}
				}
				break;
			case R.id.toolbar_archive:
				for (SMessage msg : msgList) {
					SFolder folder = msg.getFolder();
					if (folder == null || !folder.checkArchiveAction()) {
						return false;
					}
				}
				break;
			case R.id.toolbar_move:
				for (SMessage msg : msgList) {
					SFolder folder = msg.getFolder();
					if (folder == null || !folder.checkMoveAction()) {
						return false;
					}
				}
				break;
		}
		return true;
	}
	
	/**
	 * Treats 0 as "no value" and returns the default in that case; negative values are kept. For
	 * example, validValue(0, 42) is 42 and validValue(-1, 42) is -1.
	 */
	public static int validValue(int value, int defaultValue) {
		return value != 0 ? value : defaultValue;
	}
}
