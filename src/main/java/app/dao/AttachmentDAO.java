/*
 * Base for attachment queries that return messages by account, folder, message id or download
 * state, each paged with an offset and a count. Two static helpers serve the implementations: one
 * appends a type filter to a SQL condition, and the other maps a cursor row to an Attachment.
 */
package app.dao;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import app.attachment.Attachment;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;

public abstract class AttachmentDAO extends AbstractDAO {
  /**
   * Lists the same twelve column names that fromCursor reads, so it can serve as the projection
   * for attachment queries.
   */
  public static final String[] ATTACHMENT_COLUMNS;

  public abstract ArrayList<SMessage> findAttachmentsByAccount(Context context, long accountId, int offset, int count);

  public abstract ArrayList<SMessage> findAttachmentsByFolder(Context context,SFolder folder, int offset, int count);

  public abstract ArrayList<SMessage> findDownloadedAttachments(Context context, long accountId, int offset, int count);

  public abstract ArrayList<SMessage> findAttachmentsByMessage(Context context, long accountId, long messageId, int offset, int count);

  public abstract ArrayList<SMessage> findFolderAttachments(Context context, SFolder folder, int offset, int count);

  public abstract ArrayList<SMessage> findAttachmentsByMessageIds(Context context, long accountId, ArrayList<?> messageIds, int offset, int count);

  public abstract ArrayList<SMessage> findUndownloadedAttachments(Context context, long accountId, int offset, int count);

  /**
   * Builds an OR group over alias b's type column, to be appended after an existing condition. For
   * example, types [1, 3] give " and (b.type=1 or b.type=3)", and an empty list gives " and ()".
   */
  public static String buildTypeFilter(ArrayList<?> types) {
    StringBuilder sb = new StringBuilder(" and (");
    for (int i = 0; i < types.size(); i++) {
      sb.append("b.type=").append(types.get(i));
      if (i < types.size() - 1) sb.append(" or ");
    }
    sb.append(")");

    return sb.toString();
  }

  /**
   * Reads the current row by column name, so the cursor must contain every column that fromCursor
   * reads or getColumnIndexOrThrow throws. Null text columns become empty strings, and downloaded
   * is true for any positive value.
   */
  public static Attachment fromCursor(Cursor c) {
    String str = c.getString(c.getColumnIndexOrThrow("save_path"));
    if (str == null) str = "";
    String filename = c.getString(c.getColumnIndexOrThrow("filename"));
    if (filename == null) filename = "";
    String contentType = c.getString(c.getColumnIndexOrThrow("content_type"));
    if (contentType == null) contentType = "";
    String disposition = c.getString(c.getColumnIndexOrThrow("disposition"));
    if (disposition == null) disposition = "";
    String contentId = c.getString(c.getColumnIndexOrThrow("content_id"));
    if (contentId == null) contentId = "";
    String sectionId = c.getString(c.getColumnIndexOrThrow("section_id"));
    if (sectionId == null) sectionId = "";

    return new Attachment(
        c.getInt(c.getColumnIndexOrThrow("_id")),
        c.getLong(c.getColumnIndexOrThrow("account_id")),
        c.getLong(c.getColumnIndexOrThrow("message_id")),
        c.getInt(c.getColumnIndexOrThrow("seq")),
        str,
        filename,
        contentType,
        disposition,
        contentId,
        sectionId,
        c.getLong(c.getColumnIndexOrThrow("size")),
        c.getInt(c.getColumnIndexOrThrow("downloaded")) > 0
    );
  }

  static {
    String[] strArr = {"_id", "account_id", "message_id", "seq", "filename", "content_type", "content_id", "size", "disposition", "section_id", "downloaded", "save_path"};
    ATTACHMENT_COLUMNS = strArr;
  }
}
