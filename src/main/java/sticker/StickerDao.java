package sticker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import app.ui.Logger2;

import java.util.ArrayList;

import net.daum.android.mail.command.cinnamon.model.sticker.StickerItem;

public class StickerDao {
   public static final StickerDao INSTANCE = new StickerDao();

   /**
    * Updates the rows for the sticker's image and pack and inserts only when none exists, so calling
    * this again for a known sticker adds no new row.
    */
   public static void insertSticker(SQLiteDatabase database, StickerItem item) {
      ContentValues values = new ContentValues();
      values.put("image", item.getImage());
      values.put("pack", item.getPack());
      values.put("imageUrl", item.getImageUrl());

      try {
         // The update matches on image and pack and writes the new imageUrl onto those rows.
         if (database.update("STICKER", values, "image=? and pack=?", new String[]{item.getImage(), item.getPack()}) == 0) {
            database.insertOrThrow("STICKER", (String)null, values);
         }
      } catch (SQLiteConstraintException e) {
         Logger2.verbose("skip url :" + item.getImageUrl() + " pack:" + item.getPack() + " image:" + item.getImage());
      }

   }

   public ArrayList getStickersByPack(Context context, String pkgName) {
      SQLiteDatabase db = StickerDatabaseHelper.getInstance(context).getReadableDatabase();
      ArrayList results = new ArrayList();

      // The column order here fixes the indexes 0 to 3 used below.
      try (Cursor c = db.rawQuery("SELECT _id, image, pack, imageUrl FROM STICKER WHERE pack=?", new String[]{pkgName})) {
         // With no rows moveToFirst is false, so an unknown pack yields an empty list.
         if (c.moveToFirst()) {
            do {
               results.add(new StickerItem(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)));
            } while(c.moveToNext());
         }
      }

      return results;
   }
}
