/*
 * Defines the storage contract for mail messages that concrete DAOs implement. It covers lookups
 * by message identifier, server UID or row id; paged and filtered folder listings; listings of
 * messages newer than a known id; counts by folder type; seen and flag updates; keyword search;
 * and attachment listing. Many queries come in pairs that take either a Context or an already open
 * SQLiteDatabase. The one concrete helper builds the SQL fragment that limits a query to a set of
 * folder types, for use by implementations of the type-based queries.
 */
package net.daum.android.solmail.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.base.SFolder;

public abstract class AbstractMessageDAO extends AbstractDAO {
    public abstract SMessage getMessageByMID(Context context, long aid, long fid, String messageidentation);

    public abstract SMessage getMessageByMID(Context context, long fid, String messageidentation);

    public abstract SMessage getMessageByUID(Context context, long aid, long fid, long uid);

    public abstract SMessage getMessageByUID(SQLiteDatabase db, long aid, long fid, long uid);

    public abstract SMessage getMessage(Context context, long id);

    public abstract SMessage getMessage(SQLiteDatabase db, long id);

    public abstract List<SMessage> getMessages(SQLiteDatabase db, long aid, long fid);

    public abstract List<SMessage> getMessages(Context context, long aid, long fid);

    public abstract List<SMessage> getMessages(Context context, long aid, long fid, int limit);

    public abstract List<SMessage> getMessages(SQLiteDatabase db, long aid, long fid, int page, int count);

    /**
     * Unlike the SQLiteDatabase overload above, this overload takes count before page, so
     * arguments must be passed in this order.
     */
    public abstract List<SMessage> getMessages(Context context, SFolder folder, int count, int page);

    public abstract List<SMessage> getUnreadMessages(Context context, long fid, int page, int count);

    public abstract List<SMessage> getAttachMessages(Context context, long fid,int page, int count);

    public abstract List<SMessage> getImportantMessages(Context context, long fid, int page,int count);

    public abstract List<SMessage> getNewMessages(Context context,long aid, long fid,long lastid);
    public abstract List<SMessage> getNewAttachMessages(Context context,long aid, long fid);
    public abstract List<SMessage> getNewImportantMessages(Context context,long aid, long fid);
    public abstract List<SMessage> getNewUnreadMessages(Context context,long aid, long fid);

    public abstract List<SMessage> getCombinedSentMessages(Context context, SFolder folder, int page, int count);

    public abstract List<SMessage> getFilteredMessages(Context context, SFolder folder, int filterFlag, int page, int count);

    public abstract List<SMessage> getMessagesByType(Context context, long fid, List<Integer> types, int includeFlag, int page, int count);

    public abstract int getMessageCountByType(Context context, long fid, List<Integer> types, boolean isUnread);

    public abstract void updateSeen(SQLiteDatabase db, SMessage message);

    public abstract void updateFlag(SQLiteDatabase db, SMessage message);

    public abstract List<SMessage> getSearchMessages(Context context, Account account, long folderId, String keyword, final int start, final int count);

    public abstract List<DAttachment> getAttachments(Context context);

    /**
     * Builds an OR group that is appended to an existing WHERE clause, hence the leading " and ".
     * For columnName "type" and types [1, 4] it returns " and (type=1 or type=4)". Values are
     * written into the SQL directly rather than bound, which works because they are Integers. The
     * list must not be null and needs at least one element to form a term.
     */
    protected String getWhereAboutFolderType(String columnName, List<Integer> types) {
        StringBuilder builder = new StringBuilder();
        builder.append(" and (");
        for (int i = 0; i < types.size(); i++) {
            builder.append(columnName + "=" + String.valueOf(types.get(i)));
            // The separator goes only between terms, so the last term is followed directly by the
            // closing parenthesis.
            if (i < types.size() - 1) {
                builder.append(" or ");
            }
        }
        builder.append(")");
        return builder.toString();
    }

}
