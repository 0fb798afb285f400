/*
 * Overrides the pack lookup so that it ignores the pack name and instead returns recently used
 * stickers, newest first. It does this by joining RECENT to STICKER on the image URL. clearRecent
 * empties the RECENT table.
 */
package sticker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sticker.StickerConfig;
import app.sticker.StickerManager;

import java.util.ArrayList;

import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;

public final class RecentStickerDao extends StickerDao {
   public static final RecentStickerDao INSTANCE = new RecentStickerDao();

   @Override
   public final ArrayList getStickersByPack(Context context, String pkgName) {
      SQLiteDatabase db = StickerDatabaseHelper.getInstance(context).getReadableDatabase();
      ArrayList results = new ArrayList();

      // "LIMIT 0,N" skips no rows and returns at most N, where N is the iconSizeDp value of the
      // current StickerConfig. Because of the LEFT JOIN, a recent entry with no matching STICKER
      // row still yields a row, with its STICKER columns null.
      try (Cursor c = db.rawQuery("SELECT STICKER.* FROM RECENT LEFT JOIN STICKER ON RECENT.imageUrl = STICKER.imageUrl ORDER BY RECENT.updatetime DESC LIMIT 0," + ((StickerConfig)StickerManager.getInstance().target).iconSizeDp, (String[])null)) {
         if (c.moveToFirst()) {
            do {
               results.add(new StickerItem(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
            } while(c.moveToNext());
         }
      }

      return results;
   }

   public final void clearRecent(Context context) {
      // A null where clause deletes every row in RECENT but leaves the table itself in place.
      StickerDatabaseHelper.getInstance(context).getWritableDatabase().delete("RECENT", (String)null, (String[])null);
   }
}
