/*
 * Copies account rows from another app's content provider into this app's account database and
 * registers them. onCreate reads the rows on a MailThreadPool thread, inserts each row whose
 * service is not GMAIL through AccountDAO and emits its new id. On the main thread each id is
 * loaded back, registered with AccountManager and kept in accounts, which onCompleted reads to
 * register a push token, move to the start screen or finish. The static
 * checkSolAccountInfoAndDoMigration acts only when AppProperties.isTestCode() holds, asks through
 * a dialog and starts this activity for a result.
 */
package net.daum.android.solmail.activity.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.AccountDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.widget.NewMailDialog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SolMigrationActivity extends Activity {
	/**
	 * Both the activity's query and the static check append "migration" to this prefix, so they
	 * read the same rows.
	 */
	private static final String BASE_URI_SOLMAIL = "content://net.daum.android.solmail.provider.SolContentProvider/";

	/**
	 * Filled only by onNext on the main thread with accounts AccountManager accepted; an empty
	 * list at completion ends in finish().
	 */
	ArrayList<Account> accounts = new ArrayList<Account>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Solmail 의 계정 정보를 작업 스레드에서 읽어 새 DB 에 저장하고, 메인 스레드에서 계정을 등록한다.

		Observable<Long> observable = Observable.create(new Observable.OnSubscribe<Long>() {

			@Override
			public void call(Subscriber subscriber) {
				Cursor cursor = null;
				try {
					ContentResolver cr = getContentResolver();
					String url = BASE_URI_SOLMAIL + "migration";
					cursor = cr.query(Uri.parse(url), null, null, null, null, null);

					if (cursor != null) {
						if (cursor.moveToFirst()) {
							do {
								ContentValues contentValues = new ContentValues();
								boolean isGmail = false;
								// Every column is read as a string and put under its own name, so
								// the provider's column names are the keys passed to
								// insertAccount.
								for (String colunmName : cursor.getColumnNames()) {
									int columnIndex = cursor.getColumnIndex(colunmName);
									String value = cursor.getString(columnIndex);
									LogUtils.v(colunmName + "->" + value);
									if ("service".equals(colunmName)) {
										if ("GMAIL".equals(value)) {
											isGmail = true;
										}
									}

									if ("color".equals(colunmName)) {
										// An old colour code is replaced by the code at the same
										// index in the new array, e.g. a value equal to
										// old_account_colors[3] is stored as account_colors[3]; a
										// value in neither array is stored unchanged.
										String[] colorCodes = getResources().getStringArray(R.array.account_colors);
										String[] oldColorCodes = getResources().getStringArray(R.array.old_account_colors);
										for (int i = 0; i < oldColorCodes.length; i++) {
											if (oldColorCodes[i].equals(value)) {
												value = colorCodes[i];
											}
										}
										contentValues.put(colunmName, value);
									} else if ("incoming_imap".equals(colunmName)
											|| "delete_email_server".equals(colunmName)
											|| "push_enabled".equals(colunmName)) {
										// A null or non-numeric value here makes parseInt throw,
										// which reaches the catch and is reported through onError.
										contentValues.put(colunmName, Integer.parseInt(value));
									} else {
										// Empty values and the literal strings null and NULL are
										// all stored as an empty string.
										if (TextUtils.isEmpty(value) || value.equals("null") || value.equals("NULL")) {
											contentValues.put(colunmName, "");
										} else {
											contentValues.put(colunmName, value);
										}
									}
								}

								// GMAIL rows are neither inserted nor emitted, as the dialog text
								// warns.
								if (!isGmail) {
									Long id = AccountDAO.getInstance().insertAccount(getApplicationContext(),
											contentValues);
									subscriber.onNext(id);
								}
							} while (cursor.moveToNext());
						}
					}
				} catch (Throwable t) {
					subscriber.onError(t);
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					subscriber.onCompleted();
				}
			}
		});

		// The query and inserts run on the mail pool, while results arrive on the main thread,
		// where AccountManager and navigation are used.
		observable.subscribeOn(Schedulers.from(MailThreadPool.getPool())).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Long>() {
					@Override
					public void onNext(Long id) {
						Account newAccount = AccountDAO.getInstance().selectById(getApplicationContext(), id);
						if (newAccount != null) {
							long newId = AccountManager.getInstance()
									.setAccount(newAccount);
							// A result of -1 means the account was not registered, so it gets no
							// push setting and is left out of the list.
							if (newId != -1) {
								newAccount.setId(newId);// 기존 아이디로 새로 생긴 계정 아이디 교체
								newAccount.getSettings().setUseImapPush(newAccount.isPushEnabled(), true);
								accounts.add(newAccount);
							}
						}
					}

					@Override
					public void onCompleted() {
						if (accounts.size() > 0) {//계정 정보가 1개 이상
							boolean isDaum = false;
							boolean IsGmail = false;
							for (Account account : accounts) {
								if (MailServiceProvider.DAUM.equals(account.getServiceProvider())) {
									isDaum = true;
								} else if (MailServiceProvider.GMAIL.equals(account.getServiceProvider())) {
									IsGmail = true;
								}
							}
							//다음메일 계정이 있는 경우 푸시 토큰 등록
							if (isDaum) {
								PushManager.getInstance().processRegistgerToken(null, null);
							}

							if (!IsGmail) {
								ActivityUtils.goStart(SolMigrationActivity.this);//Gmail 계정이 없으면 시작 화면으로 이동
							}
						} else {//계정정보가 없으면 취소...
							finish();
						}
					}

					@Override
					public void onError(Throwable e) {
						// Rows already handled in onNext stay registered; the activity just
						// closes.
						e.printStackTrace();
						finish();
					}
				});
	}

	public static void checkSolAccountInfoAndDoMigration(Activity activity) {
		if (AppProperties.isTestCode()) {
			String url = BASE_URI_SOLMAIL + "migration";
			Cursor cursor = activity.getContentResolver().query(Uri.parse(url), null, null, null, null, null);
			try {
				// The dialog appears only when the provider returns at least one row.
				if (cursor != null && cursor.getCount() > 0) {
					final NewMailDialog.Builder builder = new NewMailDialog.Builder(activity)
							.setTitle(R.string.notice)
							.setMessage("Solmail 에서 계정 정보가 확인됩니다. \n복구 하시겠습니까 ? \n\n (Gmail 계정은 복구 되지 않습니다.)")
							.setPositiveButton().setNegativeButton();
					builder.setOnButtonClickListener((dialog1, which) -> {
						onMigrationDialogResult(activity, dialog1, which);
					});
					builder.create().show();
				}
			} catch (Exception ignore) {
				ignore.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	private static void onMigrationDialogResult(Activity activity, DialogInterface dialog, int which) {
		// Only the positive button starts the migration, with request code 1025; every button
		// dismisses the dialog.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// 복구 CASE
			Intent sintent = new Intent(activity.getApplicationContext(), SolMigrationActivity.class);
			activity.startActivityForResult(sintent, 1025);
		}

		dialog.dismiss();
	}

}
