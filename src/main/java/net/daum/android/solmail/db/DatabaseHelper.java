/*
 * Creates and upgrades the app's SQLite mail database, daummail.db, at schema version 122, through
 * one shared helper. onCreate runs the create.sql asset and then seeds account colors. onUpgrade
 * first runs each migrate_to_<n>.sql asset whose version lies in the crossed range, in ascending
 * order, and then applies data migrations written in Java, each gated on the version it belongs
 * to. In DAUM builds, crossing into version 100 keeps only the last logged-in account and moves
 * its mail files. Any failure except a duplicate column recreates the schema, and the outcome is
 * reported as a delayed tracking event.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.migration.MigrationForLegacyEnvManager;
import net.daum.android.solmail.cryto.AccountCrytoManager;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.exception.DatabaseFailException;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SQLUtils;
import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.impl.LoginAccountManager;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = DatabaseHelper.class.getSimpleName();

    // versions without a migrate_to_<version>.sql script
    private static final HashSet<Integer> skippedVersions = new HashSet<>();

    static {
        // Versions are written as 100 + n to match the 100 + n checks in onUpgrade; listing a
        // version here only skips its script, so the Java steps gated on 105, 108, 119, 120 and
        // 121 still run.
        skippedVersions.add(100 + 5);
        skippedVersions.add(100 + 6);
        skippedVersions.add(100 + 8);
        skippedVersions.add(100 + 14);
        skippedVersions.add(100 + 19);
        skippedVersions.add(100 + 20);
        skippedVersions.add(100 + 21);
    }

    /**
     * Built lazily by getInstance from the application context, so the helper keeps no Activity
     * alive.
     */
    private static DatabaseHelper instance;

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Application context, used for assets, the files directory, resources and shared preferences
     * during create and upgrade.
     */
    private Context context;

    private DatabaseHelper(Context context) {
        // Raising 122 makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion;
        // the script loop then looks for migrate_to_<n>.sql for every n crossed up to the new
        // value.
        super(context, "daummail.db", null, 122);
        this.context = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failing script is wrapped, reported and rethrown, so opening the database fails
        // instead of going on with a partial schema.
        try {
            SQLUtils.execSQLs(db, context.getAssets().open("db/create.sql"));
        } catch (Exception e) {
            DatabaseFailException exception = new DatabaseFailException(e);
            LogUtils.makeCrashReport(LOG_TAG, "Failed to create Database", exception);
            throw exception;
        }
        // Runs after the script because it writes color rows into the freshly created tables.
        AccountColorDAO.insertColorDB(context, db);
        LogUtils.d(LOG_TAG, "Database oncreate is called.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.d(LOG_TAG, String.format("DatabaseHelper.onUpgrade(%d, %d)", oldVersion, newVersion));

        try {
            // DAUM builds treat anything below 10 as too old to migrate and rebuild the schema
            // instead; the return skips all later steps and the success event.
            if (AppProperties.getApplicationType() == ApplicationType.DAUM) {
                if (oldVersion < 10) {
                    onCreate(db);
                    return;
                }

                // Example: oldVersion 12 and newVersion 122 run migrate_to_13.sql and
                // migrate_to_14.sql here, then the 1xx loop below.
                for (int i = 10; i <= 14; i++) {
                    if (oldVersion < i && newVersion >= i) {
                        SQLUtils.execSQLs(db, context.getAssets().open("db/migrate_to_" + i + ".sql"));
                    }
                }
            } else {
                // Other builds start their own script series at 2; a missing script here is not
                // caught locally and goes to the outer catch, which recreates the schema.
                for (int i = 2; i <= 4; i++) {
                    if (oldVersion < i && newVersion >= i) {
                        SQLUtils.execSQLs(db, context.getAssets().open("db/migrate_to_" + i + ".sql"));
                    }
                }
            }

            // Example: from 110 to 122 this runs scripts 111, 112, 113, 115, 116, 117, 118 and
            // 122, because 114 lies outside the range and 119 to 121 are in the skip set.
            for (int i = 100; i <= newVersion; i++) {
                if (oldVersion < i && newVersion >= i && !skippedVersions.contains(i)) {
                    try {
                        SQLUtils.execSQLs(db, context.getAssets().open("db/migrate_to_" + i + ".sql"));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Data move for DAUM builds leaving the legacy numbering; it runs after the scripts so
            // the new tables already exist.
            if (AppProperties.getApplicationType() == ApplicationType.DAUM) {
                if (oldVersion < 100 && newVersion >= 100) {
                    LoginAccount loginAccount = LoginAccountManager.getInstance().getLastLoginAccount();
                    // Without a last login, or without auto-login, no account can be kept, so the
                    // schema is rebuilt and onUpgrade returns early, skipping every later step and
                    // the success event.
                    if (loginAccount == null || !loginAccount.isAutoLogin()) {
                        onCreate(db);
                        try {
                            if (loginAccount != null) {
                                postMigrationEvent("accountNotLogin");
                            } else {
                                postMigrationEvent("accountNull");
                            }
                        } catch (Throwable ignored) {
                        }

                        return;
                    }

                    // Collects one placeholder and one id argument for every account whose userid
                    // differs from the login id. Example: accounts 3, 5 and 7 with only 5 matching
                    // give "?,?" and ["3","7"].
                    List<Account> accounts = AccountDAO.getInstance().selectForMigrate(db);
                    List<String> ids = new ArrayList<>();
                    List<String> args = new ArrayList<>();
                    int removeCount = 0;
                    for (int i = 0; i < accounts.size(); i++) {
                        Account a = accounts.get(i);
                        if (!TextUtils.equals(loginAccount.getLoginId(), a.getUserid())) {
                            ids.add("?");
                            args.add(String.valueOf(a.getId()));
                            removeCount++;
                        }
                    }

                    // The same placeholder string and arguments go to every DAO, so each table
                    // loses the rows of exactly the same accounts.
                    if (removeCount > 0) {
                        String idString = TextUtils.join(",", ids);
                        String argsArray[] = args.toArray(new String[args.size()]);

                        AccountDAO.getInstance().deleteAllByAccounts(db, idString, argsArray);
                        FolderDAO.getInstance().deleteAllByAccounts(db, idString, argsArray);
                        MessageDAO.getInstance().deleteAllByAccounts(db, idString, argsArray);
                        HistoryDAO.getInstance().deleteAllByAccounts(db, idString, argsArray);
                        AllowImageDAO.getInstance().deleteAllByAccounts(db, idString, argsArray);
                        DownloadedMessageDao.getInstance().deleteAllByAccounts(db, idString, argsArray);
                        AddressDAO.getInstance().deleteAllByAccounts(db, idString, argsArray);
                    }

                    // Files directly under maildata named <accountId>_<mailId>_<rest> are moved to
                    // maildata/<accountId>/ and renamed <accountId>_<messageRowId>_<rest>; the
                    // pattern captures everything after the second underscore. Example:
                    // 3_abc_file.pdf for message row 42 becomes maildata/3/3_42_file.pdf.
                    File mailDir = new File(context.getFilesDir() + File.separator + "maildata");
                    if (mailDir.exists() && mailDir.isDirectory()) {
                        Pattern oldPattern = Pattern.compile("[^_]+_[^_]+_(.*)");

                        List<SMessage> messages = MessageDAO.getInstance().getAllMessagesForMigrate(db);
                        for (SMessage message : messages) {
                            String mailid = message.getAccountId() + "_" + message.getMailId() + "_";
                            // The trailing underscore in the prefix keeps mail id ab from matching
                            // another mail's files, since 3_abc_x does not start with 3_ab_.
                            File[] files = mailDir.listFiles(new FileNamePrefixFilter(mailid));
                            if (files != null) {
                                for (File file : files) {
                                    Matcher matcher = oldPattern.matcher(file.getName());
                                    if (matcher.find()) {
                                        File newDir = new File(mailDir.getAbsolutePath() + File.separator + message.getAccountId());
                                        if (!newDir.exists()) {
                                            newDir.mkdirs();
                                        }
                                        file.renameTo(new File(newDir.getAbsolutePath() + File.separator + message.getAccountId() + "_" + message.getId() + "_" + matcher.group(1)));
                                    }
                                }
                            }
                        }

                        // Plain files still left at the top of maildata belong to no kept message
                        // and are deleted; directories, including the new per-account ones, stay.
                        // Failures here are ignored.
                        try {
                            File[] files = mailDir.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    if (file.isFile()) {
                                        file.delete();
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                        }
                    }

                    // Colors are seeded again and the remaining DAUM account gets one fixed color
                    // value; if the account lookup or allocation fails, the error is swallowed and
                    // migration goes on.
                    AccountColorDAO.insertColorDB(context, db);
                    Account rest = AccountDAO.getInstance().selectByProvider(context, db, loginAccount.getLoginId(), MailServiceProvider.DAUM.getValue());
                    try {
                        AccountColorDAO.getInstance().allocateColor(db, rest.getId(), -8606985);
                    } catch (Throwable ignored) {
                    }

                    try {
                        // Legacy environment settings are moved onto the remaining account; any
                        // exception is ignored so it cannot trigger the schema rebuild in the
                        // outer catch.
                        MigrationForLegacyEnvManager.EnvMigrationManagerProxy migrationManager = new MigrationForLegacyEnvManager.EnvMigrationManagerProxy(context);
                        migrationManager.migrationAccountEnv(context, rest);
                    } catch (Exception ignored) {
                    }
                }
            }

            // Crossing 104 flags thread data for migration and overwrites the stored deviceToken
            // preference with the literal "EXPIRED".
            if (oldVersion < 100 + 4 && newVersion >= 100 + 4) {
                EnvManager.getInstance().setNeedThreadMigration(1);
                PreferenceUtils.putSharedPreference(context, "deviceToken", "EXPIRED");
            }

            // Runs when the range reaches 105 from below 106. If the column already exists, the
            // add is skipped and the later steps still run.
            if (oldVersion < 100 + 6 && newVersion >= 100 + 5) {
                LogUtils.d(LOG_TAG, "token encrypt migration");

                try {
                    db.execSQL("alter table ACCOUNT add column encrypted INTEGER;");
                } catch (SQLiteException e) {
                    if (e.getMessage() == null || !e.getMessage().startsWith("duplicate column name")) {
                        throw e;
                    }
                }
                String token;
                String email;
                String id;
                int encrypted;
                // Reads every account row; the encrypted flag keeps this step from encrypting one
                // token twice when it runs more than once.
                Cursor cursor = db.query("ACCOUNT",
                        new String[]{
                                "_id",
                                "email",
                                "token",
                                "encrypted"},
                        null, null, null, null, null, null);

                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                id = cursor.getString(cursor.getColumnIndex("_id"));
                                email = cursor.getString(cursor.getColumnIndex("email"));
                                token = cursor.getString(cursor.getColumnIndex("token"));
                                encrypted = cursor.getInt(cursor.getColumnIndex("encrypted"));
                                // Empty tokens are left untouched; any other row not marked 1 gets
                                // its encrypted token and the flag in one update of that row only.
                                if (encrypted != 1 && !TextUtils.isEmpty(token)) {
                                    String encryptedToken = AccountCrytoManager.getInstance().getEncryptedData(context, token);
                                    ContentValues values = new ContentValues();
                                    values.put("token", encryptedToken);
                                    values.put("encrypted", 1);
                                    db.update("ACCOUNT", values, "_id=" + id, null);
                                } else {
                                    LogUtils.v(LOG_TAG, email + "'s alreay has enrypted token " + encrypted);
                                }
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            }

            // Old color names are replaced by the new names at the same index in both the color
            // and account tables, then the extra new colors are added unassigned with account_id
            // "0". Example: 8 old and 10 new names rename indices 0 to 7 and insert 8 and 9; the
            // new array must be at least as long as the old one.
            if (oldVersion < 100 + 8 && newVersion >= 100 + 8) {
                LogUtils.d(LOG_TAG, "db update for account color update");
                Resources res = context.getResources();
                String[] colorNameArray = res.getStringArray(R.array.account_colors);
                String[] oldColorNameArray = res.getStringArray(R.array.old_account_colors);
                for (int i = 0; i < oldColorNameArray.length; i++) {
                    ContentValues values = new ContentValues();
                    values.put("color", colorNameArray[i]);
                    db.update("color", values, "color='" + oldColorNameArray[i] + "'", null);
                    db.update("account", values, "color='" + oldColorNameArray[i] + "'", null);
                }

                for (int i = oldColorNameArray.length; i < colorNameArray.length; i++) {
                    ContentValues values = new ContentValues();
                    values.put("color", colorNameArray[i]);
                    values.put("account_id", "0");
                    db.insert("color", null, values);
                }
            }

            // Deletes, in one transaction, messages with a mail id whose from, to, cc or bcc list
            // contains the keyword followed by one of the listed suffixes, matched as
            // %<keyword><suffix>%; the outer loop runs once for its single keyword.
            if (oldVersion < 100 + 19 && newVersion >= 100 + 19) {
                db.beginTransaction();
                try {
                    String tables[] = {"@hanmail", "@daum", "@tistory", "@paran", "@kakaocorp"};
                    String keywords[] = {"undefined"};
                    for (int j = 0; j <= 0; j++) {
                        String keyword = keywords[j];
                        for (int i = 0; i < tables.length; i++) {
                            String address = tables[i];
                            String where = "mailid IS NOT NULL and mailid <> '' and (from_list like ? OR to_list like ? OR cc_list like ? OR bcc_list like ?)";
                            int result = db.delete("MESSAGE", where, new String[]{"%" + keyword + address + "%", "%" + keyword + address + "%", "%" + keyword + address + "%", "%" + keyword + address + "%"});
                            if (result > 0) {
                                LogUtils.w(keyword + address + " removed:" + result);
                            }
                        }
                    }
                    // Reached only when every delete succeeds; otherwise endTransaction rolls back
                    // and the exception goes to the outer catch.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            // Removes messages whose mail id equals one of the three listed values, all in one
            // transaction.
            if (oldVersion < 100 + 20 && newVersion >= 100 + 20) {
                db.beginTransaction();
                try {
                    String tables[] = {"0000000000002dh", "0000000000002di", "0000000000002dj"};
                    for (int i = 0; i < tables.length; i++) {
                        String address = tables[i];
                        String where = "mailid=?";
                        int result = db.delete("MESSAGE", where, new String[]{address});
                        if (result > 0) {
                            LogUtils.w(address + " removed:" + result);
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            // Accounts with service DAUM and incoming_imap 1 are switched to incoming_imap 2.
            if (oldVersion < 100 + 21 && newVersion >= 100 + 21) {
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();
                    values.put("incoming_imap", 2);
                    int result = db.update("ACCOUNT", values, "incoming_imap=? and service=?", new String[]{"1", "DAUM"});
                    if (result > 0) {
                        LogUtils.w("account update to CinnamonType:" + result);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            // Posted only when every step finished; the early returns in the DAUM branches post
            // other events or none.
            postMigrationEvent("migrationSuccess " + newVersion + "<-" + oldVersion);
        } catch (Exception e) {
            // If onCreate here throws, that exception leaves onUpgrade and the error event is not
            // posted.
            DatabaseFailException exception = new DatabaseFailException(e);
            LogUtils.exception(LOG_TAG, "Failed to migrate Database", exception);

            // a column that already exists is not a reason to recreate the database
            if (!(e instanceof SQLiteException) || !e.getMessage().startsWith("duplicate column name")) {
                onCreate(db);
            }

            postMigrationEvent("migrationError " + newVersion + "<-" + oldVersion);
        }
    }

    /**
     * Queues the tracking call on the application handler 3000 ms later; any failure is logged and
     * never reaches the migration.
     */
    private static void postMigrationEvent(String action) {
        try {
            MailApplication.getInstance().getApplicationHandler().postDelayed(
                    () -> sendMigrationEvent(action),
                    3000L);
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }

    /**
     * Sends the action text as the label of a DB_UPDATE_VERSION event; exceptions are logged, not
     * thrown.
     */
    private static void sendMigrationEvent(String action) {
        try {
            TrackedLogManager.sendEvent(
                    "MAIN_MANGO", TrackedLogManager.EventCategory.GENERAL,
                    TrackedLogManager.EventName.DB_UPDATE_VERSION, action, null);
        } catch (Exception e) {
            LogUtils.exception(e);
        }
    }

    /**
     * Inner class, so it is created from the instance method onUpgrade; it accepts names that
     * start with the prefix exactly, with no case folding.
     */
    final class FileNamePrefixFilter implements FilenameFilter {

        private final String prefix;

        public FileNamePrefixFilter(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public final boolean accept(File dir, String name) {
            return name.startsWith(prefix);
        }


    }

}
