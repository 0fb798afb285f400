package operation;

import android.database.sqlite.SQLiteDatabase;

import app.dao.AbstractDAO;
import net.daum.android.mail.MailApplication;

/**
 * One database call that AbstractDAO.execute runs with its lock retries. The subclass does the
 * work in execute; getDatabase gives it an open handle of the dao.
 */
public abstract class Operation {
    public final AbstractDAO dao;

    public Operation(AbstractDAO dao) {
        this.dao = dao;
    }

    public abstract Object execute(SQLiteDatabase db);

    /**
     * A closed handle is replaced by a new one of the dao with the same read-only mode. A null
     * handle is passed through as is.
     */
    protected final SQLiteDatabase getDatabase(SQLiteDatabase db) {
        if (db != null && !db.isOpen()) {
            return db.isReadOnly() ? dao.getReadableDatabase(MailApplication.getInstance())
                    : dao.getWritableDatabase(MailApplication.getInstance());
        }
        return db;
    }
}
