/*
 * Opens sticker.db at schema version 5 through one process-wide helper. onCreate creates the
 * PACKAGE, STICKER and RECENT tables. On any upgrade, onUpgrade drops all three tables and runs
 * onCreate again, so an upgrade discards all stored stickers and recents.
 */
package sticker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.daum.android.mail.MailApplication;

public final class StickerDatabaseHelper extends SQLiteOpenHelper {
   public static StickerDatabaseHelper instance;
   public static final String[] DROP_TABLE_STATEMENTS = new String[]{"drop table if exists PACKAGE;", "drop table if exists STICKER;", "drop table if exists RECENT;"};

   public StickerDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
   }

   public static StickerDatabaseHelper getInstance(Context context) {
      // The helper is built on the first call from the application context. Contexts passed in on
      // later calls are ignored.
      if (instance == null) {
         // Raising the version 5 here makes SQLiteOpenHelper call onUpgrade on existing databases.
         instance = new StickerDatabaseHelper(context.getApplicationContext(), "sticker.db", null, 5);
      }

      return instance;
   }

   @Override
   public final void onCreate(SQLiteDatabase db) {
      if (MailApplication.debugForceLog) {
         Log.d("DatabaseHelper", "Database oncreate is called.");
      }

      db.execSQL("CREATE TABLE IF NOT EXISTS PACKAGE (_id INTEGER primary key autoincrement,pack TEXT,revision INTEGER,icon TEXT,type INTEGER,unique(pack));");
      // unique(imageUrl) makes a second insert with the same URL fail with a constraint error.
      // StickerDao.insertSticker catches that error, logs it and skips the row.
      db.execSQL("CREATE TABLE IF NOT EXISTS STICKER (_id INTEGER primary key autoincrement,image TEXT,pack TEXT,imageUrl TEXT,unique(imageUrl));");
      // Each image URL can hold only one recent row. RecentStickerDao sorts on updatetime, which
      // is stored as TEXT, so the ordering is textual.
      db.execSQL("CREATE TABLE IF NOT EXISTS RECENT (_id INTEGER primary key autoincrement,image TEXT,imageUrl TEXT,updatetime TEXT,unique(imageUrl));");
   }

   @Override
   public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      if (MailApplication.debugForceLog) {
         Log.d("DatabaseHelper", "Database onUpgrade is called.");
      }

      // The drop runs for every table whatever oldVersion is, before onCreate rebuilds the empty
      // schema.
      String[] statements = DROP_TABLE_STATEMENTS;
      int count = statements.length;

      for(int index = 0; index < count; ++index) {
         String stmt = statements[index];
         db.execSQL(stmt);
      }

      this.onCreate(db);
   }
}
