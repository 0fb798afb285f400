/*
 * Shows a list of mail service presets read from a raw JSON resource and sends a tapped preset to
 * one of three setup flows: the Daum simple-login link screen, Google web auth, or the generic
 * auto-setting screen. If the JSON cannot be read or parsed, it skips the list and goes straight
 * to auto-setting with a hand-built generic email preset. The Daum flow shares loginAccountKey
 * across two steps. The link listener builds the account and parks it in application temporary
 * data under that key. onActivityResult later reads it back, registers push, makes it the default
 * display account and goes home.
 */
package net.daum.android.solmail.activity.account;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.account.DaumLoginAccountLinkListener;
import net.daum.android.solmail.activity.GlobalLayoutChangeListenerImpl;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountPreset;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.push.PushManager;
import net.daum.android.solmail.util.AccountUtils;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.DeviceUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailToast;
import net.daum.mf.login.LoginAccountLinkListener;
import net.daum.mf.login.LoginAccountLinkStatus;
import net.daum.mf.login.MobileLoginLibrary;

public class AccountPresetsListActivity extends BaseAccountActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "AccountPresetsListActivity";

	/**
	 * Starts empty so the adapter has something to count before parsing. It is then replaced
	 * wholesale by the parsed list, and the adapter reads this field directly.
	 */
	private List<AccountPreset> presets;
	private PresetAdapter adapter;
	/**
	 * Set in onItemClick and read later by the Daum link listener to build the account, so it must
	 * still hold the preset that started that login.
	 */
	private AccountPreset selectedPreset;
	/**
	 * Key for the account parked in MailApplication temporary data between the link callback and
	 * onActivityResult. It is the current time in millis on a fresh start, and is restored from
	 * saved state after recreation so the later lookup still matches.
	 */
	private long loginAccountKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStatusBarStyleLight(true);

		if (savedInstanceState != null
				&& savedInstanceState.containsKey("loginAccountKey")) {
			loginAccountKey = savedInstanceState.getLong("loginAccountKey");
		} else {
			loginAccountKey = System.currentTimeMillis();
		}

		setContentView(R.layout.activity_account_presets_list);

		presets = new ArrayList<AccountPreset>();

		ListView presetList = (ListView) findViewById(R.id.preset_list);

		adapter = new PresetAdapter();
		presetList.setAdapter(adapter);
		presetList.setOnItemClickListener(this);

		InputStream is = null;
		try {
			is = getApplicationContext().getResources()
					.openRawResource(R.raw.account_preset);

			// The custom deserializer is registered so the preset type values in the JSON map onto
			// AccountPresetType.
			GsonBuilder gsonBilder = new GsonBuilder();
			gsonBilder.registerTypeAdapter(
					AccountPreset.AccountPresetType.class,
					new AccountPreset.AccountPresetTypeDeserializer());

			Gson gson = gsonBilder.create();

			Type listType = new TypeToken<List<AccountPreset>>() {
			}.getType();
			// Replaces the empty list. Because the adapter reads the field itself, notifying it is
			// enough to show the rows.
			presets = gson.fromJson(new InputStreamReader(is), listType);

			adapter.notifyDataSetChanged();

		} catch (Throwable t) {
			LogUtils.exception(t);
			AccountPreset etcPreset = new AccountPreset();
			etcPreset.setUseProvider(false);
			etcPreset.setType(AccountPreset.AccountPresetType.EMAIL);
			etcPreset.setId("others");
			etcPreset.setHint("example@domain.com");
			etcPreset.setName("etc");
			ActivityUtils.goAccountAutoSetting(this, etcPreset);
		} finally {
			// The stream is closed on both paths; a failure to close is only logged.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LogUtils.exception(e);
				}
			}
		}

		AccountManager.prepareProviderFuture(this);
	}

	@Override
	public void onDestroy() {
		// Resets the ignore-password flag that onItemClick sets for Daum login, in case the screen
		// is destroyed before a result comes back.
		MailApplication.getInstance().setIgnorePasswordTemporary(false);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong("loginAccountKey", loginAccountKey);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		LogUtils.i(TAG, "AccountPresetListActivity onResume");
		super.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 9029 is handled. For that code the password flags are updated whatever
		// the result code is.
		if (requestCode == 9029) {
			MailApplication.getInstance().setIgnorePasswordTemporary(false);
			LogUtils.i(TAG,
					"AccountPresetListActivity onActivityResult from daumLogin release password");
			MailApplication.getInstance().setIsReleasePassword(true);
			if (resultCode == RESULT_OK) {
				// Reads the account the link listener stored under loginAccountKey. It is null if
				// the link never succeeded, in which case nothing more happens and this screen
				// stays open.
				Account newAccount = (Account) MailApplication.getInstance()
						.getTemporaryData(loginAccountKey);

				// Only a Daum account moves on to push registration, becoming the default display
				// account, and going home.
				if (newAccount != null
						&& newAccount.getServiceProvider() == MailServiceProvider.DAUM) {
					PushManager.getInstance().registerToken(newAccount);

					EnvManager.getInstance().setDefaultDisplayAccountID(
							newAccount.getId());

					ActivityUtils.goHome(AccountPresetsListActivity.this,
							null, false);
					finish();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions past the end of the list are ignored.
		if (position < presets.size()) {
			selectedPreset = presets.get(position);
			if (selectedPreset != null) {
				sendClick("preset " + selectedPreset.getDomain());
			}

			// Dispatches by domain: daum.net goes to the simple-login link activity, given the ids
			// already linked; gmail.com goes to Google web auth; any other domain goes to
			// auto-setting.
			if ("daum.net".equals(selectedPreset.getDomain())) {
				// 다음일 경우
				MailApplication.getInstance().setIgnorePasswordTemporary(true);

				MobileLoginLibrary.getInstance().startSimpleLoginLinkActivity(
						this, daumLinkListener,
						AccountManager.getInstance().getLinkedLoginIdList(),
						true);

			} else if ("gmail.com".equals(selectedPreset.getDomain())) {
				// Google Auth
				ActivityUtils.goGoogleWebAuth(this, selectedPreset);

			} else {
				ActivityUtils.goAccountAutoSetting(this, selectedPreset);
			}
		}
	}

	/**
	 * Reads the outer presets field on every call rather than keeping its own copy, so reassigning
	 * that field plus notifyDataSetChanged updates the list. Row ids are simply positions.
	 */
	final class PresetAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return presets.size();
		}

		@Override
		public Object getItem(int position) {
			return presets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so every visibility and text setting below is reapplied on
			// each call.
			if (convertView == null) {
				convertView = MailLayoutInflater.inflate(
						AccountPresetsListActivity.this,
						R.layout.account_preset_row_new, null);
			}

			// On devices with a soft navigation bar, each row gets a fixed 70dp height; otherwise
			// the row keeps its inflated height.
			if (GlobalLayoutChangeListenerImpl
					.hasSoftButtonsBar(getApplicationContext())) {
				int height = UIUtils.convertDipToPx(getApplicationContext(), 70);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, height));
			}

			ImageView logo = (ImageView) convertView
					.findViewById(R.id.service_logo);
			TextView title = (TextView) convertView
					.findViewById(R.id.service_title);

			AccountPreset preset = presets.get(position);

			Drawable icon = null;

			// A preset whose id maps to a known logo shows that image and hides the title. Ids
			// with no logo, such as "others", show the preset name as text instead.
			if (preset != null) {
				if (getLogoResId(preset) != 0) {
					icon = UIUtils.getDrawable(
							getApplicationContext(), getLogoResId(preset));
				}

				if (icon != null) {
					logo.setVisibility(View.VISIBLE);
					logo.setImageDrawable(icon);
					title.setVisibility(View.GONE);
				} else {
					logo.setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
					title.setText(preset.getName());

					// LetterSpacing이 없는 Device에 대한 처리
					if (DeviceUtils.isKoreaLocale()
							|| Build.VERSION.SDK_INT < 21) {
						if (Build.VERSION.SDK_INT >= 21) {
							title.setLetterSpacing(0);
						}
						title.setTextSize(18);
					} else {
						// 간격좁히기
						title.setLetterSpacing((float) 0.05);
						title.setTextSize(21);
					}
				}

				// Substring checks run in a fixed order and the first match wins. For example, an
				// id containing both "daum" and "google" gets the Daum description; an id with no
				// match keeps the generic one.
				int titleResId = R.string.accessibility_account_preset_else;
				if (preset.getId().contains("daum")) {
					titleResId = R.string.accessibility_account_preset_daum;
				} else if (preset.getId().contains("google")) {
					titleResId = R.string.accessibility_account_preset_google;
				} else if (preset.getId().contains("nate")) {
					titleResId = R.string.accessibility_account_preset_nate;
				} else if (preset.getId().contains("naver")) {
					titleResId = R.string.accessibility_account_preset_naver;
				} else if (preset.getId().contains("outlook")) {
					titleResId = R.string.accessibility_account_preset_outlook;
				} else if (preset.getId().contains("yahoo")) {
					titleResId = R.string.accessibility_account_preset_yahoo;
				} else if (preset.getId().contains("icloud")) {
					titleResId = R.string.accessibility_account_preset_icloud;
				} else if (preset.getId().contains("aol")) {
					titleResId = R.string.accessibility_account_preset_aol;
				}
				convertView
						.setContentDescription(getString(titleResId));

				// The catch-all "others" row hides its bottom divider. Every other row shows it,
				// which also undoes a hidden divider left on a recycled row.
				if (preset.getId().contains("others")) {
					convertView.findViewById(R.id.service_bottom_divider)
							.setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.service_bottom_divider)
							.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}

		/**
		 * Uses the same substring order as the accessibility lookup. A return of 0 means no logo,
		 * which makes getView skip loading a drawable and show the text title.
		 */
		private int getLogoResId(AccountPreset preset) {
			if (preset.getId().contains("daum")) {
				return R.drawable.logo_daum;
			} else if (preset.getId().contains("google")) {
				return R.drawable.logo_google;
			} else if (preset.getId().contains("nate")) {
				return R.drawable.logo_nate;
			} else if (preset.getId().contains("naver")) {
				return R.drawable.logo_naver;
			} else if (preset.getId().contains("outlook")) {
				return R.drawable.logo_outlook;
			} else if (preset.getId().contains("yahoo")) {
				return R.drawable.logo_yahoo;
			} else if (preset.getId().contains("icloud")) {
				return R.drawable.logo_icloud;
			} else if (preset.getId().contains("aol")) {
				return R.drawable.logo_aol;
			}

			return 0;
		}
	}

	LoginAccountLinkListener daumLinkListener = new LoginAccountLinkListener() {

		@Override
		public void onLinkSuccess(LoginAccountLinkStatus status) {
			final String id = status.getAssociatedDaumId();

			Account oldAccount = AccountManager.getInstance().getAccount(MailApplication
					.getInstance().getApplicationContext(), id,
					MailServiceProvider.DAUM);

			// An already registered Daum id only triggers a toast. The account is still rebuilt
			// and stored, so onActivityResult goes on as it would for a new one.
			if (oldAccount != null) {
				String msg = id
						+ getApplicationContext().getString(
								R.string.account_duplicate_message_finish);
				// toast
				MailToast.makeText(getApplicationContext(), msg,
						0).show();
			}

			Account account = AccountUtils.makeDaumAccount(
					getApplicationContext(), status, selectedPreset);
			// onActivityResult picks this account up with the same key.
			MailApplication.getInstance().putTemporaryData(loginAccountKey,
					account);
		}

		@Override
		public void onLinkFail(int errorCode, String errorString, String loginId) {
			// Warns the user, then files a crash report. Error codes 2, 6 and 7 each get their own
			// exception subclass, and all other codes get the base one. The login id is masked in
			// the exception message and encrypted in the report text.
			snackbarWarn(getString(R.string.daum_error_account_login), null,
					null);

			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
			RuntimeException exception;
			switch (errorCode) {
			case 2:
				exception = new DaumLoginAccountLinkListener.LinkFailException2("LoginFailed loginId:"
						+ LogUtils.getMaskedEmail(loginId)
						+ " errorCode:"
						+ errorCode + " date:" + sdf.format(new Date()));
				break;
			case 6:
				exception = new DaumLoginAccountLinkListener.LinkFailException6("LoginFailed loginId:"
						+ LogUtils.getMaskedEmail(loginId)
						+ " errorCode:"
						+ errorCode + " date:" + sdf.format(new Date()));
				break;
			case 7:
				exception = new DaumLoginAccountLinkListener.LinkFailException7("LoginFailed loginId:"
						+ LogUtils.getMaskedEmail(loginId)
						+ " errorCode:"
						+ errorCode + " date:" + sdf.format(new Date()));
				break;
			default:
				exception = new DaumLoginAccountLinkListener.LinkFailException("LoginFailed loginId:"
						+ LogUtils.getMaskedEmail(loginId)
						+ " errorCode:"
						+ errorCode + " date:" + sdf.format(new Date()));
			}
			LogUtils.makeCrashReport(
					"LoginFailed:" + errorString + " errorCode:" + errorCode
							+ " id:"
							+ LogUtils.getSimpleEncryptedString(loginId),
					exception);
		}
	};
}
