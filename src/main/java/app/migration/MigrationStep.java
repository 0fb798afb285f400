/*
 * Implements three migrations chosen by the integer type: 0 copies settings from a legacy
 * preference store, 1 relinks stored messages into threads account by account, and any other value
 * converts each account's folder push settings. needsMigration decides from a stored flag, a
 * stored failure counter or the accounts themselves, and migrate does the work. apply records
 * completion for types 0 and 1 so that needsMigration then returns false. Type 1 keeps a counter
 * in the migration preferences that every failed run raises, and it is retried while that counter
 * lies between 1 and 4.
 */
package app.migration;

import android.util.Log;
import prefs.LegacyPrefsReader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import listener.MigrationListener;

import account.AccountManager2;

import app.dao.MessageDao;
import app.mail.util.MailUtils;
import app.preference.PreferenceUtils;
import app.ui.Logger2;
import app.update.EnvManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;

public final class MigrationStep implements Migration {
   /**
    * The type picks the branch in every switch below: 0 is the legacy settings copy, 1 the thread
    * relinking, and any other value the per-account push-setting conversion.
    */
   public MigrationStep(int type) {
      this.type = type;
   }

   /**
    * Defaults to type 1, the thread migration.
    */
   public MigrationStep() {
      this.type = 1;
   }

   @Override
   public final void apply(Context context) {
      // Type 0 stores envMigration as false and type 1 resets the failure counter to 0, which
      // turns needsMigration false for both; other types store nothing.
      switch (this.type) {
         case 0:
            PreferenceUtils.putBoolean(context, "envMigration", false);
            break;
         case 1:
            PreferenceUtils.putInt(EnvManager.getInstance().application, 0, "migration", "threadMigration");
            break;
         default:
            return;
      }
   }

   @Override
   public final boolean needsMigration(Context context) {
   	boolean needed = false;
      switch (this.type) {
         case 0:
            // An absent key reads as true, so type 0 keeps reporting itself as needed until apply
            // stores false.
            return PreferenceUtils.getBoolean(context, "envMigration", true);
         case 1:
              // The counter reads 0 when absent or after apply, and migrate raises it by one on
              // each failure; a value of 3 gives true, while 5, reached after a fifth failure,
              // stops further retries.
              int num = PreferenceUtils.getInt(EnvManager.getInstance().application, 0, "migration", "threadMigration");
              boolean b = false;
              if (num > 0 && num < 5) {
                  b = true;
              }
            return b;
         default:
        	   Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
        	   List accounts = MailUtils.getAccountManager().getAccounts();
        	   // A null account list means there is nothing to convert; otherwise the first
        	   // account that still needs the folder push migration returns true.
        	   if(accounts != null) {
        	      Iterator iterator = accounts.iterator();
        	
        	      while(iterator.hasNext()) {
        	         Account account = (Account)iterator.next();
        	         if(account.getSettings().needFolderPushSettingMigration()) {
        	            needed = true;
        	            return needed;
        	         }
        	      }
        	      
        	   } else {
        	   	return false;
        	   }
        	
        	   return needed;
      }
   }

   /**
    * The listener is ignored, so no progress is reported.
    */
   @Override
   public final void setListener(MigrationListener listener) {
   }

   @Override
   public final void migrate(Context context) {
      switch (this.type) {
         case 0:
            // Each copy call moves one key from the legacy store into current preferences.
            LegacyPrefsReader reader = new LegacyPrefsReader(context, 19);
            Logger2.printLog(Log.INFO, "MigrationSetting", "[migration] env migrationEnv");
            reader.copyBoolean(context, "displayPreview");
            // The mere presence of the legacy guide key, whatever its value, turns the first-run
            // guide off.
            if(reader.preferences.contains("guideLayerHome")) {
               PreferenceUtils.putBoolean(context, "guide", "firstRunning", false);
            }

            reader.copyBoolean(context, "displayImage");
            reader.copyInt(context, 0, "readSize");
            reader.copyInt(context, 1, "fontTheme");

            // A failure while reading downPath is logged and swallowed, so migrate still returns
            // normally after the other keys have been copied.
            try {
               if(reader.hasValue(context, "downPath")) {
                  String downPath = reader.preferences.getString("downPath", "");
                  Logger2.printLog(Log.VERBOSE, "MigrationSetting", "[migration] migrationSettingKey old downPath migration " + downPath);
                  PreferenceUtils.putString(context, "downPath", downPath);
               }
            } catch (Throwable e) {
               Logger2.error("MigrationSetting", "[migration] migrationSettingKey fail", e);
            }
            break;
         case 1:
            try {
            	Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
            	
            	Iterator iterator = MailUtils.getAccountManager().getAccounts().iterator();
            	
            	while(iterator.hasNext()) {
            	   Account account = (Account)iterator.next();
            	   // The rows of this account are counted first so the paging loop knows where to
            	   // stop.
            	   SQLiteDatabase database = MessageDao.instance.getWritableDatabase(context);
            	   Cursor cursorCount = MessageDao.instance.query(database, "MESSAGE", new String[]{"count(account_id)"}, "account_id=?", new String[]{String.valueOf(account.getId())}, null);
            	   // primaryError lets the finally block attach a close failure as suppressed
            	   // rather than let it mask the original exception, the same way
            	   // try-with-resources does.
            	   Throwable primaryError = null;
            	   int count = 0;
            	
            	   try {
            	      // An empty cursor leaves count at 0, so the account is skipped.
            	      if(cursorCount.moveToFirst()) {
            	         count = cursorCount.getInt(0);
            	      }
            	   } catch (Throwable e) {
            	      primaryError = e;
            	      throw e;
            	   } finally {
            	      if(cursorCount != null) {
            	         if(primaryError != null) {
            	            try {
            	               cursorCount.close();
            	            } catch (Throwable closeError) {
            	               primaryError.addSuppressed(closeError);
            	            }
            	         } else {
            	            cursorCount.close();
            	         }
            	      }
            	
            	   }
            	
            	   // Pages are fetched by offset: with 450 messages the loop asks for offsets 0,
            	   // 200 and 400.
            	   int pageSize = 200;
            	
            	   for(int i = 0; i < count; i += pageSize) {
            	      ArrayList<SMessage> messageList = MessageDao.instance.getAccountMessagesPage(database, account, i);
            	      int j = 0;
            	
            	      for(int size = messageList.size(); j < size; ++j ) {
            	         SMessage message = messageList.get(j);
            	         // Any exception here leaves the remaining accounts unprocessed and
            	         // reaches the catch below.
            	         MailUtils.linkThreadMessages(context, account, message);
            	      }
            	   }
            	}
            	break;
            } catch (Throwable e) {
            	// a failed run is counted so that the migration is retried later
            	EnvManager env = EnvManager.getInstance();
            	// The counter is read again and written back one higher before the exception is
            	// rethrown; a stored 2 becomes 3.
            	int num = PreferenceUtils.getInt(EnvManager.getInstance().application, 0, "migration", "threadMigration");
                PreferenceUtils.putInt(env.application, num + 1, "migration", "threadMigration");
                throw e;
            }
         default:
        	Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
        	        	
        	List accounts = MailUtils.getAccountManager().getAccounts();
        	if(accounts == null) {
        	   return;
        	}

       	   Iterator iterator = accounts.iterator();

       	   while(iterator.hasNext()) {
       	      Account acc = (Account)iterator.next();
       	      acc.getSettings().migrationToFolderPushSetting();
       	   }
      }
   }

   @Override
   public final String getName() {
      // Every type other than 0 and 1 reports the push-setting name.
      switch (this.type) {
         case 0:
            return "legacyEnvManager";
         case 1:
            return "legacyThreadMigration";
         default:
            return "PushSettingMigration";
      }
   }
   
   /**
    * Fixed at construction and selects the branch in each method.
    */
   public final int type;
}
