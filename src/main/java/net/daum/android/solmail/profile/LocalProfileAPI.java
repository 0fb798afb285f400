/*
 * Looks up a profile photo for an email address in the device contacts and emits it through an
 * RxJava Observable. fetchProfile defers the work to queryLocalProfile, which first checks the
 * inherited mAPIHashTable while holding a lock on the caller's key. On a miss it queries email
 * rows and, when a row has no photo, the owning contact's thumbnail. It then emits a ProfileInfo
 * whose ID embeds the contact's last-updated time, or null when no photo is found. supports gates
 * the whole path on the contacts permission.
 */
package net.daum.android.solmail.profile;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.Calendar;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.profile.model.IProfileModel;
import net.daum.android.solmail.util.LogUtils;

import rx.Observable;
import rx.Subscriber;

public class LocalProfileAPI extends AbstractProfileAPI<ProfileInfo> {
    /**
     * Used in place of the contact's last-updated time below API 18, where that column is not
     * queried; the constructor overwrites the initial "1".
     */
    String fallbackTimestamp = "1";

    public LocalProfileAPI(Context context) {
        super(context);
        Calendar cal = Calendar.getInstance();
        String year = String.valueOf(cal.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so the first month of the year yields "<year>_0", and IDs
        // built from this value change once a month.
        String month = String.valueOf(cal.get(Calendar.MONTH));
        fallbackTimestamp = year + "_" + month;
    }

    /**
     * Verbose-logs every column of the cursor's current row as name:value pairs, so the cursor
     * must already be positioned on a row.
     */
    private static void logCursor(String msg, Cursor cursor) {
        LogUtils.v("ProfileAPI", "--------------------------------------------------- title:" + msg);
        String[] columnNames = cursor.getColumnNames();
        StringBuilder sb = new StringBuilder();
        for(String name : columnNames) {
            sb.append(name + ":" + cursor.getString(cursor.getColumnIndex(name)));
            sb.append(", ");
        }
        LogUtils.v("ProfileAPI", sb.toString());
    }

    @Override
    final boolean supports(IProfileModel model) {
        // Returns false only on API 23 and later when READ_CONTACTS has not been granted; on
        // earlier versions the permission is granted at install, so the check always passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasPermission(MailApplication.getInstance().getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
            return false;
        }
        return true;
    }

    protected String getID(IProfileModel model, String timestamp) {
        return "profile_local_" + model.getEmail() + (TextUtils.isEmpty(timestamp) ? "" : ("_" + timestamp));
    }

    private String getContactTimestamp(Cursor cursor) {
        String timestamp;
        // The last-updated column exists only from API 18, which is also the only case in which
        // both queries below add it to their projection, so the column lookup finds it.
        if(Build.VERSION.SDK_INT >= 18) {
            timestamp = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP));
        } else {
            timestamp = fallbackTimestamp;
        }
        return timestamp;
    }

    @Override
    final Observable fetchProfile(final IProfileModel model, final Object key) {
        // Nothing runs until subscription, and each subscriber triggers its own call to
        // queryLocalProfile.
        return Observable.create(subscriber -> {
            queryLocalProfile(key, model, subscriber);
        });
    }

	private void queryLocalProfile(Object key, IProfileModel model, Subscriber subscriber) {
		// Locking on the caller-supplied key makes lookups that share that key object run one at a
		// time.
		synchronized (key) {
		    if(!mAPIHashTable.containsKey(buildCacheKey(model))) {
			    Cursor emailCursor = null;
			    String photo_uri = "";
			    String contact_last_updated_timestamp = "";
			    try {
					try {
						ContentResolver cr = contextRef.get().getContentResolver();
						emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
			                    Build.VERSION.SDK_INT >= 18 ? new String[] {ContactsContract.Data.CONTACT_ID,
			                    ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE, ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP}
			                : new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE},
			                ContactsContract.CommonDataKinds.Email.DATA + " LIKE ? ESCAPE '\\'",
			                new String[] {String.valueOf(model.getEmail()).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_")},
			                null);
		                if(emailCursor != null && emailCursor.moveToFirst()) {
			                do {
				                // This is the owning contact's ID, used below to look up that
				                // contact's thumbnail.
				                long dataId = emailCursor.getLong(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
				                photo_uri = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_URI));
				                contact_last_updated_timestamp = getContactTimestamp(emailCursor);

				                logCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI + " find:", emailCursor);

				                // Fall back to the contact's thumbnail when the email row has no photo
				                if(dataId != -1 && TextUtils.isEmpty(photo_uri)) {
				                    // Builds the single-contact URI, so the query returns just
				                    // that contact's row.
				                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, dataId);
						            Cursor namelookupCursor = cr.query(uri,
		                                    Build.VERSION.SDK_INT >= 18 ? new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP}
		                                : new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
		                                null,
		                                null,
		                                null);
					                try {
						                if(namelookupCursor != null && namelookupCursor.moveToFirst()) {
							                // The thumbnail URI and its timestamp replace the
							                // values taken from the email row; if the thumbnail is
							                // also empty, the loop moves on to the next email row.
							                photo_uri = namelookupCursor.getString(namelookupCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
							                contact_last_updated_timestamp = getContactTimestamp(namelookupCursor);
						                }
						                logCursor(uri + " find:", namelookupCursor);
					                } finally {
						                if(namelookupCursor != null) {namelookupCursor.close();}
					                }
				                }
			                } while(emailCursor.moveToNext() && TextUtils.isEmpty(photo_uri));
		                }

		                // When no photo was found this emits null rather than nothing, so
		                // downstream code sees a definite miss; nothing is emitted if the
		                // subscriber has already unsubscribed.
		                if(!subscriber.isUnsubscribed()) {
		                    if(!TextUtils.isEmpty(photo_uri)) {
		                        subscriber.onNext(new ProfileInfo(getID(model, contact_last_updated_timestamp), photo_uri));
		                    } else {
		                        subscriber.onNext(null);
		                    }
		                }
					} catch (Exception e) {
						subscriber.onError(e);
					}
				} finally {
					// The email cursor is closed on every path, including when a query throws.
					if (emailCursor != null) {
						emailCursor.close();
					}
					subscriber.onCompleted();
				}
			} else {
				if(!subscriber.isUnsubscribed()) {
					// Cache hit: the stored value is emitted without touching the contacts
					// provider.
					subscriber.onNext((ProfileInfo) mAPIHashTable.get(buildCacheKey(model)));
				}
			}
		}
	}
}
