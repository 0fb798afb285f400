package analytics.event;

import app.folder.BinaryPredicateAdapter;

import android.content.Context;

import app.lazylist.a0_2;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.util.LineInputStream;

import io.c0_2;
import io.j_2;
import io.l_2;
import io.m_2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.mail.d0_2;
import javax.mail.p0_2;
import javax.mail.s0_2;

import app.ui.Logger2;

import mail.sync.BaseSyncManager;

import mail.sync4.ImapSyncManager;

import mail.sync3.ImapSyncCallback;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.base.SFolder;

import app.dao.MailDao;

import tc.q_2;
import tc.x_2;

/**
 * What value holds depends on the constructor used. Each interface method casts value to the type
 * it expects, so calling a method on an adapter built for another use fails with
 * ClassCastException.
 */
public final class SyncAdapter implements io.reactivex.functions.Function, s0_2, ImapSyncCallback, j_2 {
    public SyncAdapter(Field field) {
        // Mode 2 always holds a non-null Field, which toString relies on.
        this.mode = 2;
        Objects.requireNonNull(field);
        this.value = field;
    }

    public SyncAdapter(Object object, int mode) {
        this.mode = mode;
        this.value = object;
    }

    public SyncAdapter(a0_2 source) {
        this.mode = 8;
        this.value = source;
    }

    public SyncAdapter(int mode) {
        this.mode = mode;
        // Only mode 7 starts with an empty insertion-ordered set; every other mode leaves value
        // null.
        if (mode != 7) {
            this.value = null;
        } else {
            this.value = new LinkedHashSet();
        }
    }

    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) {
        Object[] values = (Object[]) obj;
        // Only pairs are accepted, and they are forwarded as two separate arguments. Any other
        // length is rejected.
        if (values.length == 2) {
            io.reactivex.functions.BiFunction function = (io.reactivex.functions.BiFunction) this.value;
            return ((BinaryPredicateAdapter) function).apply(values[0], values[1]);
        }
        throw new IllegalArgumentException("Array of size 2 expected but got " + values.length);
    }

    @Override // io.j_2
    public final Object g(c0_2 call) {
        // The result is created before G so that the callback passed to G can refer to it.
        m_2 result = new m_2(call);
        call.G(new l_2(1, this, result));
        return result;
    }

    @Override // mail.sync3.ImapSyncCallback
    public final void onAccountSynced(Context context, Account account) {
        // Nothing to do once the whole account is synced.
    }

    @Override // javax.mail.s0_2
    public final void j(InputStream inputStream) throws IOException {
        p0_2 registry = (p0_2) this.value;

        // Reads one provider entry per line until end of stream and skips lines starting with #.
        // Each line is ;-separated key=value pairs, e.g. "protocol=imap; type=store; class=X".
        // Unknown keys are ignored. A repeated key keeps its last value.
        LineInputStream lineInputStream = new LineInputStream(inputStream);
        while (true) {
            String line = lineInputStream.readLine();
            if (line != null) {
                if (!line.startsWith("#")) {
                    StringTokenizer stringTokenizer = new StringTokenizer(line, ";");
                    javax.mail.c0_2 providerType = null;
                    String protocol = null;
                    String className = null;
                    String vendor = null;
                    String version = null;
                    while (stringTokenizer.hasMoreTokens()) {
                        String entry = stringTokenizer.nextToken().trim();
                        // The entry starts with "key=", so this finds that first '='. A value may
                        // itself contain '=': "class=a=b" gives "a=b".
                        int indexOf = entry.indexOf("=");
                        if (entry.startsWith("protocol=")) {
                            protocol = entry.substring(indexOf + 1);
                        } else if (entry.startsWith("type=")) {
                            String typeName = entry.substring(indexOf + 1);
                            // The type is matched case-insensitively. Any other value leaves
                            // providerType null, so the line is rejected below.
                            if (typeName.equalsIgnoreCase("store")) {
                                providerType = javax.mail.c0_2.b;
                            } else if (typeName.equalsIgnoreCase("transport")) {
                                providerType = javax.mail.c0_2.c;
                            }
                        } else if (entry.startsWith("class=")) {
                            className = entry.substring(indexOf + 1);
                        } else if (entry.startsWith("vendor=")) {
                            vendor = entry.substring(indexOf + 1);
                        } else if (entry.startsWith("version=")) {
                            version = entry.substring(indexOf + 1);
                        }
                    }

                    // An entry needs a known type and a non-empty protocol and class; vendor and
                    // version may be null. Rejected lines are reported only when the registry's d
                    // flag is set.
                    if (providerType != null && protocol != null && className != null && protocol.length() > 0 && className.length() > 0) {
                        registry.a(new d0_2(providerType, protocol, className, vendor, version));
                    } else if (registry.d) {
                        registry.m("DEBUG: Bad provider entry: ".concat(line));
                    }
                }
            } else {
                return;
            }
        }
    }

    @Override // mail.sync3.ImapSyncCallback
    public final void onFolderSynced(Context context, Account account, SFolder folder, IMAPFolder imapFolder) {
        // All counts are capped at 1000. A -1 from the folder info is first stored as is, then
        // replaced by a count fetched from the folder. If the info is of neither type, the
        // existing counts are kept and still saved below.
        try {
            Object folderInfo = imapFolder.getFolderInfo();
            if (folderInfo instanceof x_2) {
                x_2 folderStatus = (x_2) folderInfo;
                folder.setTotalCount(Math.min(folderStatus.b, 1000));
                folder.setUnreadCount(Math.min(folderStatus.f, 1000));
                if (folderStatus.b == -1) {
                    folder.setTotalCount(Math.min(imapFolder.getMessageCount(), 1000));
                }
                if (folderStatus.f == -1) {
                    folder.setUnreadCount(Math.min(imapFolder.getUnreadMessageCount(), 1000));
                }
            } else if (folderInfo instanceof q_2) {
                q_2 mailboxInfo = (q_2) folderInfo;
                // For this info type only the total comes from it; unread is always fetched from
                // the folder.
                folder.setTotalCount(Math.min(mailboxInfo.c, 1000));
                folder.setUnreadCount(Math.min(imapFolder.getUnreadMessageCount(), 1000));
                if (mailboxInfo.c == -1) {
                    folder.setTotalCount(Math.min(imapFolder.getMessageCount(), 1000));
                }
            }
        } catch (MessagingException e) {
            // Fall back to asking the folder directly for its counts.
            try {
                // If this also fails, the folder is neither saved nor reported to the manager.
                folder.setTotalCount(Math.min(imapFolder.getMessageCount(), 1000));
                folder.setUnreadCount(Math.min(imapFolder.getUnreadMessageCount(), 1000));
            } catch (MessagingException e2) {
                Logger2.error("IMAPSyncManager", "updateFolder", e2);
                return;
            }
        }

        Logger2.printLog(4, "HISTORY_SYNC",
                "[" + Logger2.maskEmail(account.getEmail()) + "] Sync history updateFolder unread:" + folder.getUnreadCount()
                + "/ total:" + folder.getTotalCount());
        // The folder is saved before the manager is told of the new counts.
        MailDao.FOURTH_INSTANCE.updateFolder(context, folder);
        // In this use, value must be the ImapSyncManager.
        BaseSyncManager manager = (ImapSyncManager) this.value;
        int totalCount = folder.getTotalCount();
        int unreadCount = folder.getUnreadCount();
        int syncMode = ImapSyncManager.syncMode;
        manager.onFolderCountChanged(folder, totalCount, unreadCount);
    }

    @Override
    public final String toString() {
        // Only modes 1 (URL) and 2 (Field) have their own text; every other mode uses the default.
        switch (this.mode) {
            case 1:
                return ((URL) this.value).toString();
            case 2:
                return ((Field) this.value).toString();
            default:
                return super.toString();
        }
    }

    public final int mode;

    public Object value;

    @Override // io.j_2
    public final Type e() {
        // In this use, value must be a Type.
        return (Type) this.value;
    }
}
