/*
 * Stores mail accounts in the account table and maps rows to Account objects. Most reads use
 * SELECT_ALL_QUERY, whose fixed column order accountFromCursor reads by position. On read, the
 * token and both passwords are decrypted through decryptValue according to the row's encrypted
 * version. Inserting an Account also claims a color through AccountColorDAO and writes it back
 * with updateAccount, and deleting accounts releases their colors. A single instance created at
 * class load is shared through getInstance.
 */
package net.daum.android.solmail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.cryto.AccountCrytoManager;
import net.daum.android.solmail.cryto.CipherManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.util.LogUtils;

public class AccountDAO extends AbstractDAO {
    private static final String TAG = AccountDAO.class.getSimpleName();
    public static final String TABLE_NAME = "account";
    public static final String COL_ID = "_id";
    public static final String COL_EMAIL = "email";
    public static final String COL_NICKNAME = "nickname";
    public static final String COL_UID = "uid";
    public static final String COL_TOKEN = "token";
    public static final String COL_NAME = "name";
    public static final String COL_USERID = "userid";
    public static final String COL_SERVICE = "service";
    public static final String COL_INCOMING_USERID = "incoming_userid";
    public static final String COL_INCOMING_PASSWORD = "incoming_password";
    public static final String COL_INCOMING_HOST = "incoming_host";
    public static final String COL_INCOMING_PORT = "incoming_port";
    public static final String COL_INCOMING_SECURITY = "incoming_security";
    public static final String COL_INCOMING_TYPE = "incoming_imap";
    public static final String COL_SMTP_USERID = "smtp_userid";
    public static final String COL_SMTP_PASSWORD = "smtp_password";
    public static final String COL_SMTP_HOST = "smtp_host";
    public static final String COL_SMTP_PORT = "smtp_port";
    public static final String COL_SMTP_SECURITY = "smtp_security";
    public static final String COL_COLOR = "color";
    public static final String COL_ENCRYPTED = "encrypted";
    public static final String COL_PUSH_ENABLED = "push_enabled";
    public static final String COL_DELETE_EMAIL_SERVER = "delete_email_server";

    /**
     * This order fixes the cursor positions used by accountFromCursor and selectForMigrate once
     * _id is put in front: email 1, name 2, nickname 3, userid 4, uid 5, encrypted 6, token 7,
     * service 8, and so on up to push_enabled at 22. Adding or reordering a column means updating
     * both readers.
     */
    private static final String ACCOUNT_COLUMNS = String.format("%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s",
            COL_EMAIL, COL_NAME, COL_NICKNAME, COL_USERID, COL_UID,
            COL_ENCRYPTED, COL_TOKEN, COL_SERVICE, COL_INCOMING_USERID, COL_INCOMING_PASSWORD, COL_INCOMING_HOST,
            COL_INCOMING_PORT, COL_INCOMING_SECURITY, COL_INCOMING_TYPE, COL_SMTP_USERID, COL_SMTP_PASSWORD,
            COL_SMTP_HOST, COL_SMTP_PORT, COL_SMTP_SECURITY, COL_COLOR, COL_DELETE_EMAIL_SERVER, COL_PUSH_ENABLED);

    private static final String SELECT_ALL_QUERY = "SELECT " + COL_ID + ", " + ACCOUNT_COLUMNS + " FROM " + TABLE_NAME;
    /**
     * "limit 0, 1" skips no rows and returns at most one; with no ORDER BY, the first account is
     * whichever row SQLite yields first.
     */
    private static final String SELECT_FIRST_QUERY = String.format("SELECT %s, " + ACCOUNT_COLUMNS + " FROM " + TABLE_NAME + " limit 0, 1", COL_ID);
    /**
     * Fetches only the id of at most one row, which is enough to tell whether the table is empty.
     */
    private static final String SELECT_ID_QUERY = String.format("SELECT %s FROM " + TABLE_NAME + " limit 0, 1", COL_ID);

    private static AccountDAO sInstance = new AccountDAO();

    private AccountDAO() {
    }

    public static AccountDAO getInstance() {
        return sInstance;
    }


    public boolean hasAccount(Context c) {
        boolean hasAccount = false;
        SQLiteDatabase db = getReadableDatabase(c);
        Cursor cursor = null;
        try {
            cursor = super.rawQuery(db, SELECT_ID_QUERY, null);
            if (cursor != null && cursor.moveToFirst()) {
                hasAccount = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasAccount;
    }

    /**
     * 로컬 DB에서 첫번째 계정을 반환한다.
     */
    public Account selectFirst(Context c) {
        SQLiteDatabase db = getReadableDatabase(c);
        Cursor cursor = super.rawQuery(db, SELECT_FIRST_QUERY, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                return accountFromCursor(c, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    public Account selectByEmail(Context c, String email) {

        return queryByColumn(c, COL_EMAIL, email);
    }

    public Account selectByUserId(Context c, String userId) {

        return queryByColumn(c, COL_USERID, userId);
    }

    public Account selectById(Context c, long accountId) {

        return queryByColumn(c, COL_ID, String.valueOf(accountId));
    }

    /**
     * 주어진 컬럼의 값으로 조건을 설정하여 계정을 조회한다
     */
    private Account queryByColumn(Context c, String whereColumn, String whereValue) {
        // whereColumn is concatenated into the SQL while whereValue is bound, so the callers here
        // pass only COL_ constants as the column. Returns the first match, or null when none.
        SQLiteDatabase db = getReadableDatabase(c);
        Account account = null;
        Cursor cursor = null;
        try {
            cursor = super.rawQuery(db, SELECT_ALL_QUERY + " where " + whereColumn + " = ?", new String[] {
                whereValue
            });
            if (cursor != null && cursor.moveToFirst()) {
                account = accountFromCursor(c, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return account;
    }

    /**
     * 주어진 컬럼의 값으로 계정의 존재여부를 파악한다
     */
    private boolean existsByColumn(Context c, String whereColumn, String whereValue) {
        // Runs the same query as queryByColumn but builds no Account, so no decryption takes
        // place.
        SQLiteDatabase db = getReadableDatabase(c);
        Cursor cursor = null;
        try {
            cursor = super.rawQuery(db, SELECT_ALL_QUERY + " where " + whereColumn + " = ?", new String[] {
                whereValue
            });
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    public boolean checkById(Context c, long accountId) {
        return existsByColumn(c, COL_ID, String.valueOf(accountId));
    }

    public List<Account> selectAll(Context c) {
        SQLiteDatabase db = getReadableDatabase(c);
        List<Account> accountList = new ArrayList<Account>();
        Cursor cursor = null;
        try {
            cursor = super.rawQuery(db, SELECT_ALL_QUERY, null);
            while (cursor != null && cursor.moveToNext()) {
                accountList.add(accountFromCursor(c, cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return accountList;
    }

    public int getAccountCount(Context c) {
        int ret = 0;
        SQLiteDatabase db = getReadableDatabase(c);
        Cursor cursor = null;
        try {
            // count(1) always yields one row holding the number of accounts, which is 0 for an
            // empty table.
            cursor = super.rawQuery(db, "SELECT count(1) FROM " + TABLE_NAME, null);
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public ArrayList<String> getAllEmailColumnFromTable(Context c) {
        ArrayList<String> result = new ArrayList<String>();

        SQLiteDatabase db = getReadableDatabase(c);

        Cursor cursor = null;
        try {
            cursor = super.rawQuery(db, "SELECT " + COL_EMAIL + " FROM " + TABLE_NAME, null);
            while (cursor != null && cursor.moveToNext()) {
                String[] strAry = cursor.getString(0).split("\\@");
                result.add(strAry[1].substring(0, 4));
            }
        } catch (Exception ex) {
            // do nothoing
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public long insertAccount(Context c, Account account) throws SQLException {
        SQLiteDatabase db = getWritableDatabase(c);
        // Stores the generated id on account before allocating, because the color row is keyed by
        // that account id. If allocation yields no color, the fixed default string is used.
        // updateAccount then writes the chosen color into the account row. SQLException from the
        // insert propagates to the caller.
        long id = insertOrThrow(db, TABLE_NAME, null, account.getContentValues(c));
        account.setId(id);

        String colorString = AccountColorDAO.getInstance().allocateColor(c, id, account.getColor()) != null
                ? AccountColorDAO.getInstance().allocateColor(c, id, account.getColor()).getColorString() : "#ffbebebe";
        account.setColor(colorString);

        updateAccount(c, account);

        return id;
    }

    /**
     * Raw insert: no color is allocated and no id is set on any Account.
     */
    public long insertAccount(Context c, ContentValues values) throws SQLException {
        SQLiteDatabase db = getWritableDatabase(c);
        return insertOrThrow(db, TABLE_NAME, null, values);
    }

    public long updateAccount(Context c, Account account) {
        // Rewrites every column from account.getContentValues, matched by _id. Returns the id when
        // exactly one row changed, and -1 when none matched or an SQLException was logged.
        int ret = 0;
        SQLiteDatabase db = getWritableDatabase(c);
        try {
            ret = update(db, TABLE_NAME, account.getContentValues(c), COL_ID + "=?", new String[] {
                String.valueOf(account.getId())
            });
            if (ret == 1) {
                return account.getId();
            }
        } catch (SQLException ex) {
            LogUtils.makeCrashReport(TAG, "CANNOT_UPDATE_ACCOUNT", ex);
        }
        return -1;
    }

    /**
     * 계정들 삭제하기
     */
    public void deleteAllByAccounts(SQLiteDatabase db, String ids, String[] args) {
        // ids goes into the IN clause as text and args are bound to it, so ids must hold one "?"
        // per element of args, e.g. "?,?" for {"3","7"}. Each arg is then parsed with Long.valueOf
        // to release that account's color; a non-numeric arg throws NumberFormatException after
        // the delete has already run.
        delete(db, TABLE_NAME, COL_ID + " in (" + ids + ")", args);

        for (String accountId : args) {
            AccountColorDAO.getInstance().deallocateColor(db, Long.valueOf(accountId));
        }
    }

    public Account selectByProvider(Context c, String userId, String providerName) {
        SQLiteDatabase db = getReadableDatabase(c);

        return selectByProvider(c, db, userId, providerName);
    }

    public Account selectByProvider(Context c, SQLiteDatabase db, String userId, String providerName) {
        // Matches on both userid and service and returns the first match, or null.
        Account account = null;
        Cursor cursor = null;
        try {
            cursor = super.rawQuery(db, SELECT_ALL_QUERY + " where userid = ? and service = ?", new String[] {
                userId, providerName
            });
            if (cursor != null && cursor.moveToFirst()) {
                account = accountFromCursor(c, cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return account;
    }

    public void deleteForMigrate(SQLiteDatabase db, String accountId) {
        // Compares the argument against the userid column, not _id, and deletes every account
        // whose userid differs, keeping only rows for that user.
        db.delete(TABLE_NAME, "userid <> ?", new String[] {
            accountId
        });
    }

    public List<Account> selectForMigrate(SQLiteDatabase db) {

        // Reads the same positions as accountFromCursor but keeps token and passwords exactly as
        // stored, with no decryption.
        List<Account> accountList = new ArrayList<Account>();
        Cursor cursor = null;

        try {
            cursor = super.rawQuery(db, SELECT_ALL_QUERY, null);
            while (cursor != null && cursor.moveToNext()) {
                Account account = new Account();
                account.setId(cursor.getLong(0));
                account.setEmail(cursor.getString(1));
                account.setDescription(cursor.getString(2));
                account.setName(cursor.getString(3));
                account.setUserid(cursor.getString(4));
                account.setUid(cursor.getString(5));
                // 6번은 암호화 버전 컬럼이다
                account.setToken(cursor.getString(7));
                account.setServiceProvider(MailServiceProvider.fromValue(cursor.getString(8)));
                account.setIncomingUserid(cursor.getString(9));
                account.setIncomingPassword(cursor.getString(10));
                account.setIncomingHost(cursor.getString(11));
                account.setIncomingPort(cursor.getInt(12));
                account.setIncomingSecurity(cursor.getString(13));
                account.setIncomingImapType(cursor.getInt(14));
                account.setSmtpUserid(cursor.getString(15));
                account.setSmtpPassword(cursor.getString(16));
                account.setSmtpHost(cursor.getString(17));
                account.setSmtpPort(cursor.getInt(18));
                account.setSmtpSecurity(cursor.getString(19));
                account.setColor(cursor.getString(20));
                account.setDeleteEmailServer(cursor.getInt(21) != 0 ? true : false);
                account.setPushEnabled(cursor.getInt(22) != 0 ? true : false);
                accountList.add(account);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return accountList;
    }


    private static Account accountFromCursor(Context c, Cursor cursor) {
        // pos advances by one per read, so every getX call must stay in step with ACCOUNT_COLUMNS.
        // Column 2 (name) goes to description and column 3 (nickname) goes to name.
        Account account = new Account();

        int pos = 0;
        account.setId(cursor.getLong(pos++));
        account.setEmail(cursor.getString(pos++));
        account.setDescription(cursor.getString(pos++));
        account.setName(cursor.getString(pos++));
        
        account.setUserid(cursor.getString(pos++));
        account.setUid(cursor.getString(pos++));
        
        final int encryptedVersion = cursor.getInt(pos++);        
        
        final String encryptedToken = cursor.getString(pos++);
        // A null or empty token is stored as is, skipping decryptValue.
        final String tokenValue = !TextUtils.isEmpty(encryptedToken) ? decryptValue(c, encryptedVersion, COL_TOKEN, encryptedToken) : encryptedToken;
        account.setToken(tokenValue);
        account.setServiceProvider(MailServiceProvider.fromValue(cursor.getString(pos++)));
        
        account.setIncomingUserid(cursor.getString(pos++));
        
        final String encryptedIncomingPassword = cursor.getString(pos++);
        // No emptiness check here because decryptValue turns a null or empty password into "".
        final String incomingPasswordValue = decryptValue(c, encryptedVersion, COL_INCOMING_PASSWORD, encryptedIncomingPassword);
        account.setIncomingPassword(incomingPasswordValue);
        
        account.setIncomingHost(cursor.getString(pos++));
        account.setIncomingPort(cursor.getInt(pos++));
        account.setIncomingSecurity(cursor.getString(pos++));
        account.setIncomingImapType(cursor.getInt(pos++));
        account.setSmtpUserid(cursor.getString(pos++));
        
        final String encryptedSmtpPassword = cursor.getString(pos++);
        // A null SMTP password leaves the Account's SMTP password unset. When the stored SMTP
        // value equals the stored incoming one, the already decrypted incoming password is reused
        // instead of decrypting again.
        if (encryptedSmtpPassword != null) {
            if (encryptedSmtpPassword.equals(encryptedIncomingPassword)) {
                account.setSmtpPassword(account.getIncomingPassword());
            } else {
                final String smtpPasswordValue = decryptValue(c, encryptedVersion, COL_SMTP_PASSWORD, encryptedSmtpPassword);
                account.setSmtpPassword(smtpPasswordValue);
            }
        }
        
        account.setSmtpHost(cursor.getString(pos++));
        account.setSmtpPort(cursor.getInt(pos++));
        account.setSmtpSecurity(cursor.getString(pos++));
        account.setColor(cursor.getString(pos++));
        // Booleans are stored as integers, and any nonzero value means true.
        account.setDeleteEmailServer(cursor.getInt(pos++) != 0 ? true : false);
        account.setPushEnabled(cursor.getInt(pos++) != 0 ? true : false);


        return account;
      
    }

    /**
     * 암호화 버전과 컬럼 종류에 맞게 값을 복호화한다
     */
    private static String decryptValue(Context c, final int encryptedVersion, String encryptedType, String encrypteddValue) {
        // Picks the scheme by version and column. A token at version 1, or any other column at a
        // version below 2, goes through AccountCrytoManager; version 2 goes through CipherManager
        // for every column. Any other case, such as a token at version 0, returns the stored text
        // unchanged. So a password at version 0 or 1 uses AccountCrytoManager, while a token at
        // version 0 is passed through.
        String value = TextUtils.isEmpty(encrypteddValue)?"":encrypteddValue;
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        if( COL_TOKEN.equals(encryptedType) && encryptedVersion == 1 || 
                !COL_TOKEN.equals(encryptedType) && encryptedVersion < 2  ){
            value = AccountCrytoManager.getInstance().getDecryptedData(c, encrypteddValue);
            
        } else if (encryptedVersion == 2) {  
            value = CipherManager.getInstance().decrypt(encrypteddValue);
            
        }
        // A null result from either manager is logged and returned as null.
        if(value == null){
            LogUtils.e("data:"+encrypteddValue+" decrpyt fail");
        }
        return value;
    }

}
