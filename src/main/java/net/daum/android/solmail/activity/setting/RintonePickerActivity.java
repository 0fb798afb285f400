/*
 * Lists the device's notification sounds as radio items for one account and previews the sound
 * that is picked. On Android M and later, onCreate first asks for the storage permission; whether
 * it is granted or denied, it goes on to reverseTransition. That method shows a loading dialog and
 * starts RingtoneLoadTask, which queries RingtoneManager on a background thread into ringtones,
 * then hides the dialog and calls loadData when the query succeeds. A click plays the sound and
 * writes its URI to the account settings. Pressing back returns the chosen URI as the result.
 */
package net.daum.android.solmail.activity.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.setting.adapter.AbstractSettingAdapter;
import net.daum.android.solmail.activity.setting.adapter.SettingViewType;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.LoadingDialog;

import org.apache.commons.lang.StringUtils;

public class RintonePickerActivity extends AbstractSettingActivity {
	/**
	 * A copy-on-write list, because the background task adds to it while the main thread iterates
	 * it.
	 */
	CopyOnWriteArrayList<RingtoneItem> ringtones = new CopyOnWriteArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The volume keys adjust the notification stream while sounds are being previewed.
		setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
		// Below M, or when the permission is already held, loading starts right away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			PermissionHelper helper = new PermissionHelper(this);
			helper.clean();
			helper.addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			helper.addPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGrant() {
						reverseTransition();
					}

					@Override
					public void onPermissionDeny(List<String> deniedPermissions) {
						reverseTransition();
					}
				}).validate();
		} else {
			reverseTransition();
		}
	}

	private void reverseTransition() {
		LoadingDialog.showLoading(RintonePickerActivity.this);
		new RingtoneLoadTask().execute();
	}

	@Override
	public void onStop() {
		super.onStop();
		updateSystemUi();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the loading dialog in case the task has not finished yet.
		LoadingDialog.hideLoading();
	}

	@Override
	protected String getSettingTitle() {
		return getString(R.string.setting_push_select_sound);
	}

	@Override
	public void onBackPressed() {
		// pushSoundUri is set by a click, or when the stored name matches a title; if it is null,
		// or there is no adapter, the result is canceled.
		if (getAdapter() != null && ((RingtoneAdapter) getAdapter()).pushSoundUri != null) {

			Intent intent = new Intent();
			intent.setData(((RingtoneAdapter) getAdapter()).pushSoundUri);

			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
	}

	@Override
	protected AbstractSettingAdapter makeAdapter() {
		// The accountId extra defaults to 0. If no account is found, no adapter is made, and
		// onBackPressed then returns a canceled result.
		Account account = AccountManager.getInstance().getAccount(getIntent().getLongExtra("accountId", 0));
		if (account == null) {
			return null;
		}
		return new RingtoneAdapter(this, account);
	}

	/**
	 * Stops every ringtone that is playing. It runs on stop and before each preview, so only one
	 * sound plays at a time.
	 */
	private void updateSystemUi() {
		for (RingtoneItem item : ringtones) {
			if (item.ringtone.isPlaying()) {
				item.ringtone.stop();
			}
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_setting_base;
	}

	final class RingtoneItem {
		public final Ringtone ringtone;
		public final String title;
		public final Uri uri;
		public RingtoneItem(Ringtone ringtone, String title, Uri uri) {
			this.ringtone = ringtone;
			this.title = title;
			this.uri = uri;
		}
	}

	final class RingtoneAdapter extends AbstractSettingAdapter {
		Account account;
		String pushSoundName;
		Uri pushSoundUri;

		public RingtoneAdapter(Context context, Account account) {
			super(context);
			this.account = account;
			// The initial selection is found by comparing this stored name with the ringtone
			// titles.
			this.pushSoundName = account.getSettings().getPushSoundName();
		}

		@Override
		public void updateItem() {
			// Rebuilds the list as a 13-high blank header, one radio row per loaded ringtone and a
			// trailing padding row.
			list.clear();
			List<SettingItem> newList = new ArrayList<>();

			final SettingItem blank = new SettingItem();
			blank.setType(SettingViewType.HEADER_BLANK);
			blank.setKey("normal_blank");
			blank.setHeight(13);
			newList.add(blank);

			for (RingtoneItem ringtone : ringtones) {
				SettingItem i = new SettingItem();
				i.setType(SettingViewType.ONE_LINE_RADIO);
				i.setKey(ringtone.title);
				// The check policy runs each time the row is drawn; besides answering, it records
				// the matching URI.
				i.setCheckPolicy(() -> isSelectedRingtone(ringtone));
				i.setOnClickListener((v) -> onRingtoneClick(ringtone, v));
				newList.add(i);
			}

			final SettingItem padding = new SettingItem();
			padding.setType(SettingViewType.PADDING_16);
			newList.add(padding);

			list.addAll(newList);
			notifyDataSetChanged();
		}

		private boolean isSelectedRingtone(RingtoneItem ringtone) {
			// On a match, the title and URI are recorded, so pressing back returns the stored
			// sound even if the user never clicks.
			boolean res = StringUtils.equals(ringtone.title, pushSoundName);
			LogUtils.d("AbstractSettingGroupActivity", ringtone.title + " isSelected? " + res);
			if (res) {
				this.pushSoundName = ringtone.title;
				this.pushSoundUri = ringtone.uri;
			}
			return res;
		}

		private void onRingtoneClick(RingtoneItem ringtone, View v) {
			LogUtils.d("AbstractSettingGroupActivity", "click !!!");
			updateSystemUi();
			ringtone.ringtone.play();
			this.pushSoundName = ringtone.title;
			this.pushSoundUri = ringtone.uri;
			// Only the URI is written to the account settings, and it is written at once rather
			// than on back.
			account.getSettings().setPushSoundUri(ringtone.uri);
			// Redrawing runs the check policies again, which moves the radio mark to the clicked
			// row.
			notifyDataSetChanged();
		}
	}

	final class RingtoneLoadTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... voids) {
			return queryRingtones();
		}

		private Boolean queryRingtones() {
			Cursor cursor = null;
			try {
				final Context context = RintonePickerActivity.this.getApplicationContext();
				RingtoneManager manager = new RingtoneManager(context);

				manager.setType(RingtoneManager.TYPE_NOTIFICATION);

				cursor = manager.getCursor();

				// The cursor starts before the first row, so each moveToNext reaches the next
				// position until it returns false.
				while (!cursor.isAfterLast() && cursor.moveToNext()) {
					final int position = cursor.getPosition();

					Ringtone ringtone = manager.getRingtone(position);
					ringtones.add(new RingtoneItem(ringtone, ringtone.getTitle(getApplicationContext()), manager.getRingtoneUri(position)));
				}
			} catch (Exception ex) {
				// Any exception reports failure, which skips loadData; ringtones may still hold
				// the items added before the error.
				Log.e("RintonePickerActivity", "Failed to load ringtones", ex);
				return Boolean.FALSE;
			} finally {
				// The finally block closes the cursor on both success and failure.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The loading dialog is hidden whatever the result; the list is filled only on
			// success.
			LoadingDialog.hideLoading();
			if (result) {
				loadData();
			}
		}
	}
}
