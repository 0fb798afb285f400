/*
 * Translates integer folder type codes to SFolder subclasses and back, and builds folder objects
 * by reflection. The static block fills classesById once. classFor reads it and falls back to
 * UserFolder, and createFolder hands that class to instantiate, which calls its no-argument
 * constructor. idOf answers the reverse question from typeIds. Under the class lock, it rebuilds
 * typeIds from classesById whenever the two sizes differ, and it returns 11 for classes it does
 * not know.
 */
package app.folder2;

import android.util.Log;
import app.ui.Logger2;

import java.util.HashMap;
import java.util.Map;

import net.daum.android.mail.legacy.model.folder.AllFolder;
import net.daum.android.mail.legacy.model.folder.ArchiveFolder;
import net.daum.android.mail.legacy.model.folder.AttachFolder;
import net.daum.android.mail.legacy.model.folder.DraftsFolder;
import net.daum.android.mail.legacy.model.folder.ImportantFolder;
import net.daum.android.mail.legacy.model.folder.InboxFolder;
import net.daum.android.mail.legacy.model.folder.SearchFolder;
import net.daum.android.mail.legacy.model.folder.SelfFolder;
import net.daum.android.mail.legacy.model.folder.SentFolder;
import net.daum.android.mail.legacy.model.folder.SpamFolder;
import net.daum.android.mail.legacy.model.folder.TrashFolder;
import net.daum.android.mail.legacy.model.folder.UnreadFolder;
import net.daum.android.mail.legacy.model.folder.UserFolder;
import net.daum.android.mail.legacy.model.folder.base.FolderModelException;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.CinnamonBillFolder;
import net.daum.android.mail.legacy.model.folder.daum.CinnamonPromotionFolder;
import net.daum.android.mail.legacy.model.folder.daum.CinnamonShoppingFolder;
import net.daum.android.mail.legacy.model.folder.daum.CinnamonSocialFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumAttachFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumCafeFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumImportantFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumInvoiceFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumScrapFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumSearchFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumSentNotiFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumSpamFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder;

public abstract class SFolderFactory
{
    /**
     * Forward table, written only in the static block; keys are folder type codes and values are
     * the concrete folder classes.
     */
    public static final ClassIdMap classesById;

    // Reverse lookup (class -> folder type), rebuilt lazily in idOf
    public static final HashMap typeIds;
    /**
     * typeIds is created empty here, so the first idOf call sees size 0 against 30 and builds it.
     */
    static
    {
        HashMap map = new HashMap();
        typeIds = map;
        // All 30 codes and all 30 classes below are distinct, so the reverse map keeps every entry
        // and matches this map's size after a rebuild. Similar folders get separate codes, for
        // example 106 for SentFolder and 2 for DaumSentFolder.
        ClassIdMap map2 = new ClassIdMap();
        map2.put(1, InboxFolder.class);
        map2.put(106, SentFolder.class);
        map2.put(3, TrashFolder.class);
        map2.put(204, SpamFolder.class);
        map2.put(5, DraftsFolder.class);
        map2.put(6, ArchiveFolder.class);
        map2.put(11, UserFolder.class);
        map2.put(107, SelfFolder.class);
        map2.put(70, UnreadFolder.class);
        map2.put(71, ImportantFolder.class);
        map2.put(72, AttachFolder.class);
        map2.put(73, SearchFolder.class);
        map2.put(999, AllFolder.class);
        map2.put(13, DaumReserveFolder.class);
        map2.put(2, DaumSentFolder.class);
        map2.put(4, DaumSpamFolder.class);
        map2.put(12, DaumSelfFolder.class);
        map2.put(102, DaumUnreadFolder.class);
        map2.put(103, DaumImportantFolder.class);
        map2.put(104, DaumAttachFolder.class);
        map2.put(109, DaumAllFolder.class);
        map2.put(78, DaumCafeFolder.class);
        map2.put(79, DaumInvoiceFolder.class);
        map2.put(14, DaumScrapFolder.class);
        map2.put(74, CinnamonBillFolder.class);
        map2.put(75, CinnamonShoppingFolder.class);
        map2.put(76, CinnamonSocialFolder.class);
        map2.put(77, CinnamonPromotionFolder.class);
        map2.put(101, DaumSentNotiFolder.class);
        map2.put(105, DaumSearchFolder.class);
        classesById = map2;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends SFolder> classFor(int folderType)
    {
        // A code with no entry, say 500, is logged and replaced by UserFolder, the class stored
        // under 11, so the result is never null.
        Class<? extends SFolder> target = (Class<? extends SFolder>) classesById.get(folderType);
        if (target == null) {
            try {
                // Any Throwable from logging is dropped so the fallback is still returned.
                Logger2.printLog(Log.WARN, "SFolderFactory", "folderType=" + folderType + ", classMap.size=" + classesById.size() + ", typeMap.size=" + typeIds.size());
            } catch (Throwable unused) {
            }
            target = UserFolder.class;
        }
        return target;
    }

    public static synchronized int idOf(Class<?> targetClazz)
    {
        // A size mismatch is the only rebuild trigger. Once rebuilt, both maps hold 30 entries and
        // later calls reuse typeIds as it is.
        if (typeIds.size() != classesById.size()) {
            typeIds.clear();
            for (Map.Entry entry : classesById.entrySet()) {
                typeIds.put(entry.getValue(), entry.getKey());
            }
        }
        // Example: DaumSentFolder.class yields 2. An unregistered class logs a warning and yields
        // 11, matching the UserFolder fallback in classFor.
        Integer type = (Integer) typeIds.get(targetClazz);
        if (type == null) {
            Logger2.printLog(Log.WARN, "SFolderFactory", "invalid targetClazz=" + targetClazz.getName());
            return 11;
        }
        return type.intValue();
    }

    public static SFolder createFolder(int folderType)
    {
        // Because classFor never returns null, an unknown code produces a UserFolder instance
        // rather than failing.
        return instantiate(classFor(folderType));
    }

    public static SFolder instantiate(Class<?> clazz)
    {
        try {
            // Any Exception from reflection, such as one for an abstract class or one without an
            // accessible no-argument constructor, is rethrown inside FolderModelException.
            return (SFolder)clazz.newInstance();
        } catch (Exception e) {
            throw new FolderModelException(e);
        }
    }
}
