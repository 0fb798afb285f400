/*
 * Builds the grouped rows of the settings screen for an expandable list. The constructor fills
 * `groups` with key strings from the setting_list_key array and `children` with one `SettingItem`
 * list per key, in a fixed order: accounts, pass code, general, view, behavior, data, an optional
 * channel group, about, and an optional debug group. Each item gets its current value from
 * `EnvManager` and a click listener that changes the setting, writes it back to `EnvManager`,
 * updates the item and calls `notifyDataSetChanged`. Listeners share the inherited `dialog` field
 * and `isClickable` flag to avoid stacking dialogs or repeated launches. Index fields record where
 * certain rows sit so that later callbacks, `onChangePush` and `getChildView` can find them.
 */
package net.daum.android.solmail.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.MailProperties;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.setting.SettingActivity;
import net.daum.android.solmail.api.APIS;
import net.daum.android.solmail.command.APIRegisterForPushNotiCommand;
import net.daum.android.solmail.command.APIUnregisterForPushNotiCommand;
import net.daum.android.solmail.command.QuotaCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountColor;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.model.Quota;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.DeviceUtils;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.SolBrandingUtils;
import net.daum.android.solmail.widget.LoadingIndicator;
import net.daum.android.solmail.widget.MailDialog;
import net.daum.mf.common.BuildSettings;

import org.apache.commons.lang.StringUtils;

/**
 * Uses `res`, `groups`, `children`, `dialog`, `isClickable` and `context` from the base adapter,
 * and its `getChildView` for row building. This subclass fills the data and only adjusts the value
 * text color per row.
 */
public class SettingListAdapter extends AbstractSettingListAdapter {
	/**
	 * These three items are kept as fields so the password toggle and `setPasswordEnable` can
	 * change the dependent rows together. `notificationContextItem` stays null below API level 16
	 * (JELLY_BEAN), so every use checks it for null.
	 */
	private SettingItem passwordItem = null;
	private SettingItem changePasswordItem = null;
    private SettingItem notificationContextItem = null;

	/**
	 * Index n is always the key for the n-th kind of group, even when optional groups are skipped.
	 * So lookups through `children.get(groupKeys[i])` stay valid while list positions in `groups`
	 * may shift.
	 */
	private String[] groupKeys = null;

	//=======================================================
	// Group Position Index
	//=======================================================
	private int pushGroupIndex;
	/**
	 * `pushGroupIndex` is an index into `groupKeys`, not a position in `groups`. `onChangePush`
	 * reads the row at `pushItemIndex` from the list stored under that key.
	 */
	private int pushItemIndex;
	/**
	 * The image confirmation callback has no row view to read its item from, so it uses these two:
	 * a `groupKeys` index and a row index in that group's list.
	 */
	private int imageGroupIndex;
	private int imageItemIndex;
	/**
	 * Unlike the push and image indexes, this is a position in `groups`, which is what
	 * `getChildView` receives as `groupPosition`.
	 */
	private int noticeGroupIndex = -1;
	private int noticeItemIndex;

	/**
	 * Label arrays indexed by the integer stored in `EnvManager`. The stored value picks the label
	 * shown, and the position tapped in a dialog is stored back unchanged, so array order must
	 * match the stored codes.
	 */
	String[] fontSizeValues;
	String[] readSizeValues;
    String[] swipeTypeValues;
	/**
	 * Filled in the constructor only when their rows are built. `rotationType` stays null unless
	 * `DeviceUtils.isSupportLandscape()` is true.
	 */
	public String[] rotationType;
    public String[] toolbarType;
    public String[] unreadType;
	/**
	 * The constructor casts its context to this interface, so the context must implement it or
	 * construction ends in a `ClassCastException`. Rotation changes are reported through it.
	 */
	SettingListAdapterCallback callback;
    
    /**
     * Receives the position picked in the rotation dialog, after that value has been stored in
     * `EnvManager`.
     */
    public interface SettingListAdapterCallback {
    	void onSettingListAdapterCallback(int index);
    }
    
	/**
	 * Builds every group eagerly. The order of the `groups.add` calls fixes each group's list
	 * position, while the numbers passed to the generate helpers only pick keys from `groupKeys`.
	 * The quota value for the data group arrives later from an asynchronous command.
	 */
	public SettingListAdapter(Context context) {
		super(context);
		// Must be read first, because every helper and group below looks up its key by index in
		// this array.
		groupKeys = res.getStringArray(R.array.setting_list_key);

		groups = new ArrayList<String>();
		children = new HashMap<String, List<SettingItem>>();

		// Starts unlocked. Listeners that launch another screen clear it to ignore repeated taps,
		// and some set it back when done. The three helpers below append their groups first, so
		// they take list positions 0, 1 and 2.
		isClickable = true;

		//=======================================================
		// MailAccount Settings
		//=======================================================
		generateAccountSetting(0);

		//=======================================================
		// Pass Code Settings
		//=======================================================
		generatePassCodeSetting(1);

		//=======================================================
		// General Settings
		//=======================================================
		generateGeneralSetting(2);

		//=======================================================
		// View Settings
		//=======================================================
		List<SettingItem> viewList = new ArrayList<SettingItem>();

        // The toggle inverts the stored `EnvManager` value rather than the item's own flag, then
        // copies the result into the item, so the row follows the stored setting.
        SettingItem previewItem = new SettingItem();
		previewItem.setType(1);
		previewItem.setKey(res.getString(R.string.setting_view_preview));
		previewItem.setChecked(EnvManager.getInstance().isDisplayPreview());
		previewItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean checked = (!EnvManager.getInstance().isDisplayPreview());
				EnvManager.getInstance().setDisplayPreview(checked);
				// The row view's tag is read as the `SettingItem` it displays; the cast depends on
				// the base adapter putting the item there.
				SettingItem item = (SettingItem) v.getTag();
				item.setChecked(checked);
				SettingListAdapter.this.notifyDataSetChanged();
				TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "preview " + (checked ? "on" : "off"));
			}
		});
		viewList.add(previewItem);
		
		SettingItem displayImageItem = new SettingItem();
		displayImageItem.setType(1);
		displayImageItem.setKey(res.getString(R.string.setting_view_image));
		displayImageItem.setChecked(EnvManager.getInstance().isDisplayImage());
		displayImageItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Turning images on asks for confirmation first; turning them off applies at once.
				// Both branches invert the stored flag and update the row found through the image
				// indexes.
				if (!EnvManager.getInstance().isDisplayImage()) {

					// A new dialog is built only when none is showing, so repeated taps do not
					// stack dialogs. Each new dialog replaces the shared field.
					if (dialog == null || !dialog.isShowing()) {
						dialog = new MailDialog.Builder(getContext())
						.setTitle(R.string.setting_dialog_image_title)
						.setMessage(R.string.setting_dialog_image_message).setDefaultButton()
						.setOnButtonClickListener(new MailDialog.OnButtonClickListener() {
							@Override
							public void onClick(Dialog dialog, int which) {
								// Only the positive button applies the change; any other button
								// leaves both the setting and the row untouched.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									final boolean checked = (!EnvManager.getInstance().isDisplayImage());
									EnvManager.getInstance().setDisplayImage(checked);
									// The dialog callback has no row view, so the item is found
									// through `groupKeys[imageGroupIndex]` and `imageItemIndex`,
									// assigned just after this listener.
									List<SettingItem> viewList = children.get(groupKeys[imageGroupIndex]);
									if (viewList != null) {
										SettingItem item = viewList.get(imageItemIndex);
										if (item != null) {
											item.setChecked(checked);
											notifyDataSetChanged();
										}
									}
									TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "imageview " + (checked ? "on" : "off"));
								}
							}
						}).create();
						dialog.show();
					}
				} else {
					final boolean checked = (!EnvManager.getInstance().isDisplayImage());
					EnvManager.getInstance().setDisplayImage(checked);
					List<SettingItem> viewList = children.get(groupKeys[imageGroupIndex]);
					if (viewList != null) {
						SettingItem item = viewList.get(imageItemIndex);
						if (item != null) {
							item.setChecked(checked);
							notifyDataSetChanged();
						}
					}
					TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "imageview " + (checked ? "on" : "off"));
				}
			}
		});
		// 3 is the `groupKeys` index this view group is stored under, and it must match the
		// literal used below. `imageItemIndex` is taken before the add, so with the preview row at
		// 0 the image row gets index 1.
		imageGroupIndex = 3;
		imageItemIndex = viewList.size();
		viewList.add(displayImageItem);

        SettingItem threadViewItem = new SettingItem();
		threadViewItem.setType(1);
		threadViewItem.setKey(res.getString(R.string.setting_use_thread_view));
		threadViewItem.setChecked(EnvManager.getInstance().isThreadView());
		threadViewItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean checked = (!EnvManager.getInstance().isThreadView());
				EnvManager.getInstance().setThreadView(checked);
				SettingItem item = (SettingItem) v.getTag();
				item.setChecked(checked);
				SettingListAdapter.this.notifyDataSetChanged();
				SettingListAdapter.this.notifyDataSetInvalidated();
				TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "threadview " + (checked ? "on" : "off"));
			}
		});
		viewList.add(threadViewItem);

		// The same literal index 3 as `imageGroupIndex`; changing one without the other makes the
		// image callback look in the wrong list.
		String groupKey = groupKeys[3];
		groups.add(groupKey);
		children.put(groupKey, viewList);

		//=======================================================
		// Behavior Settings
		//=======================================================
        List<SettingItem> behaviorList = new ArrayList<SettingItem>();

		// The swipe row exists only on API level 11 and above. `swipeTypeValues` stays null
		// otherwise, but only this row's listeners read it.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
            swipeTypeValues = res.getStringArray(R.array.setting_swipe_type);
			SettingItem swipeTypeItem = new SettingItem();
			swipeTypeItem.setType(0);
			swipeTypeItem.setKey(res.getString(R.string.setting_use_archive));
			// The stored swipe type indexes the label array directly, so it must be a valid
			// position; a value outside the array throws `ArrayIndexOutOfBoundsException` here.
			swipeTypeItem.setValue(swipeTypeValues[EnvManager.getInstance().getSwipeType()]);
			swipeTypeItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

                    if (dialog == null || !dialog.isShowing()) {

                        // The item is captured now because the selection callback receives only
                        // the dialog and the tapped position.
                        final SettingItem tag = (SettingItem) v.getTag();
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                // `which` is the tapped position in a `SettingDetailListAdapter`
                                // built from the same array, so it is stored as the swipe type and
                                // also picks the label. Tapping the second entry stores 1 and
                                // shows `swipeTypeValues[1]`.
                                EnvManager.getInstance().setSwipeType(which);
                                tag.setValue(swipeTypeValues[which]);
                                SettingListAdapter.this.notifyDataSetChanged();
                                SettingListAdapter.this.notifyDataSetInvalidated();
                                TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "swipetype " + swipeTypeValues[which]);

                            }
                        };
                        // Marks the stored choice as selected, so the list opens on the current
                        // value.
                        SettingDetailListAdapter adapter = new SettingDetailListAdapter(getContext(), swipeTypeValues);
                        adapter.setSelectedItemPosition(EnvManager.getInstance().getSwipeType());

                        dialog = new MailDialog.Builder(getContext())
                                .setTitle(res.getString(R.string.setting_use_archive))
                                .setAdapter(adapter, clickListener)
                                .create();
                        dialog.show();
                    }
				}
			});
			behaviorList.add(swipeTypeItem);
		}

        SettingItem toolbarItem = new SettingItem();
        toolbarType = res.getStringArray(R.array.setting_toolbar_type);
        toolbarItem.setType(0);
        toolbarItem.setKey(res.getString(R.string.setting_toolbar_type));
        toolbarItem.setValue(toolbarType[EnvManager.getInstance().getToolbarItemMode()]);
        toolbarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a separate toolbar settings screen. The label on this row is set only when
                // the constructor runs and is not updated by this listener.
                if (dialog == null || !dialog.isShowing()) {

                    ActivityUtils.openToolbarSetting((Activity) getContext());
                    TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "toolbartype");
                }
            }
        });
        behaviorList.add(toolbarItem);

        SettingItem unreadItem = new SettingItem();
        unreadType = res.getStringArray(R.array.setting_unread);
        unreadItem.setType(0);
        unreadItem.setKey(res.getString(R.string.setting_use_unread_count));
        // Read once here from `getUnreadBadge`. The listener below opens another screen without
        // touching this item, and without the shared dialog check the other rows use.
        unreadItem.setValue(unreadType[EnvManager.getInstance().getUnreadBadge()]);
        unreadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.openUnreadSetting((Activity) getContext());
            }
        });
        behaviorList.add(unreadItem);

		groupKey = groupKeys[4];
		groups.add(groupKey);
		children.put(groupKey, behaviorList);

		//=======================================================
		// Data Settings
		//=======================================================
		final List<SettingItem> dataList = new ArrayList<SettingItem>();
		// `DATA_KEY` and `OPTIMIZE_DATA_KEY` are final locals so the asynchronous quota callback
		// can find the group and row later by their key text.
		final String DATA_KEY = groupKeys[5];

		// Optimize Data
		final String OPTIMIZE_DATA_KEY = res.getString(R.string.setting_optimize_data_title);
		SettingItem optimizeData = new SettingItem();
		optimizeData.setType(0);
		optimizeData.setKey(OPTIMIZE_DATA_KEY);
		optimizeData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog == null || !dialog.isShowing()) {
					ActivityUtils.openOptimizeData((Activity) getContext());
					TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "optimize");
				}
			}
		});
		dataList.add(optimizeData);

		// Download Path
		SettingItem downloadPathData = new SettingItem();
		downloadPathData.setType(0);
		downloadPathData.setKey(res.getString(R.string.setting_data_download_path));
		String path = EnvManager.getInstance().getDownloadPath();
		// The path is shown only when write-external-storage permission is granted; without it the
		// row shows a failure string in place of the path.
		if(ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
			// The default mount prefix is stripped for display only; the stored path is not
			// changed. A stored path made of that prefix followed by /Download is shown as
			// /Download, while a path under another root is shown whole.
			if(path.startsWith(res.getString(R.string.setting_file_default_mount_path))) {
				path = path.substring(res.getString(R.string.setting_file_default_mount_path).length(), path.length());
			}
			downloadPathData.setValue(path);
		}
		else {
			downloadPathData.setValue(getContext().getString(R.string.setting_data_usage_fail));
		}
		downloadPathData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before the file explorer opens, so a second tap does
				// nothing. The `Runnable` handed to `openFileExplorer` sets it back.
				if(isClickable && getContext() instanceof Activity) {
					isClickable = false;
					ActivityUtils.openFileExplorer((Activity) getContext(), 1, 2, new Runnable() {
						@Override
						public void run() {
							isClickable = true;
						}
					});
				}
			}
		});
		dataList.add(downloadPathData);

		// The language row exists only on API level 17 (JELLY_BEAN_MR1) and above.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
			SettingItem LanguageItem = new SettingItem();
			LanguageItem.setType(0);
			LanguageItem.setKey(res.getString(R.string.setting_langueage_type));
			int languageType = EnvManager.getInstance().getLanguageType();

			// A stored value of -1 means follow the device and shows its own label. Any other
			// value indexes `MailApplication.supportLocales`, and the language name is rendered in
			// that same locale; a French locale, for example, displays as "français".
			if(languageType == -1){
				LanguageItem.setValue(res.getString(R.string.setting_langueage_type_device));
			}else{
				LanguageItem.setValue(MailApplication.supportLocales[languageType].getDisplayLanguage(MailApplication.supportLocales[languageType]));
			}

			LanguageItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						ActivityUtils.openLanguageSetting((Activity) getContext());
				}
			});
			dataList.add(LanguageItem);
		}

		groups.add(DATA_KEY);
		children.put(DATA_KEY, dataList);

		// update quota
		if (getContext() instanceof FragmentActivity) {
			// Runs only when the context is a `FragmentActivity`, which `execute` needs. On
			// success the used-quota text becomes the optimize row's value; a null result leaves
			// the row without a value.
			new QuotaCommand(getContext()).setCallback(new CommandCallback<Quota>() {
				@Override
				public void success(Quota result) {
					if (result != null) {
						List<SettingItem> list = children.get(DATA_KEY);
						if (list != null) {
							for (SettingItem item : list) {
								// The row is matched by its key text, so it is found wherever it
								// sits in the data group. The loop stops at the first match and
								// refreshes once.
								if (item.getKey().equals(OPTIMIZE_DATA_KEY)) {
									item.setValue(result.getUsedQuota());
									SettingListAdapter.this.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
			}).execute((FragmentActivity) getContext());
		}

		// MAIL SOL Settings
		if (MailProperties.getApplicationType() == ApplicationType.SOL) {
			// The channel group uses `groupKeys[6]` and is added only for this application type.
			// In other builds the about group sits at list position 6 while its key is still
			// `groupKeys[7]`.
			List<SettingItem> solList = new ArrayList<SettingItem>();

			SettingItem mailStudioItem = new SettingItem();
			mailStudioItem.setType(8);
			mailStudioItem.setKey(res.getString(R.string.setting_channel_homepage));
			mailStudioItem.setIcon(R.drawable.setting_img_solstudio_solmail);
			mailStudioItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Nothing opens and nothing is logged when the connectivity check fails.
					if (NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(getContext())) {
						ActivityUtils.openBrowser((Activity) getContext(), "http://mail.example");
						TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "outlink homepage");
					}
				}
			});
			solList.add(mailStudioItem);

			SettingItem uservoiceItem = new SettingItem();
			uservoiceItem.setType(8);
			uservoiceItem.setKey(res.getString(R.string.setting_channel_uservoice));
			uservoiceItem.setIcon(R.drawable.setting_img_uservoice);
			uservoiceItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(getContext())) {
						ActivityUtils.openBrowser((Activity) getContext(), "http://feedback.example");
						TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "outlink uservoice");
					}
				}
			});
			solList.add(uservoiceItem);

			groupKey = groupKeys[6];
			groups.add(groupKey);
			children.put(groupKey, solList);
		}

		//=======================================================
		// About Settings
		//=======================================================
		List<SettingItem> aboutList = new ArrayList<SettingItem>();
		// May be null; the notice and about rows then get no value.
		AppInfo appInfo = MailApplication.getInstance().getAppInfo();

		// The push toggle calls the server before changing the stored flag; see the listener
		// below.
		SettingItem pushItem = new SettingItem();
		pushItem.setType(1);
		pushItem.setKey(res.getString(R.string.setting_use_push));
		pushItem.setChecked(EnvManager.getInstance().canUsePush());
		pushItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared while a register or unregister request is in flight, so a second tap is
				// ignored. Both callbacks of either command set it back.
				if (isClickable) {
					isClickable = false;

					String message;

					// The action is chosen from the stored flag, not from the row: not enabled
					// leads to register, enabled leads to unregister. The flag is written only on
					// success, so a failure leaves the setting as it was and shows a toast.
					if (!EnvManager.getInstance().canUsePush()) {
						message = res.getString(R.string.setting_push_regist_message);
						LoadingIndicator.getInstance().show(context, message);
						new APIRegisterForPushNotiCommand(context).setCallback(new CommandCallback<Void>() {
							@Override
							public void success(Void result) {
								LoadingIndicator.getInstance().hide(context);
								// The flag is saved before `onChangePush`, because that method
								// reads `canUsePush` to set the row.
								EnvManager.getInstance().setUsePush(true);
								SettingListAdapter.this.onChangePush();
								isClickable = true;
							}

							@Override
							public boolean failure(Exception e) {
								LoadingIndicator.getInstance().hide(context);
								Toast.makeText(context, R.string.setting_push_regist_error, Toast.LENGTH_SHORT).show();
								isClickable = true;
								return true;
							}
						}).execute((FragmentActivity)context);
						// The click is logged right after the command starts, before its outcome
						// is known.
						TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "push on");
					}
					else {
						message = res.getString(R.string.setting_push_unregist_message);
						LoadingIndicator.getInstance().show(context, message);
						new APIUnregisterForPushNotiCommand(context).setCallback(new CommandCallback<Void>() {
							@Override
							public void success(Void result) {
								LoadingIndicator.getInstance().hide(context);
								EnvManager.getInstance().setUsePush(false);
								SettingListAdapter.this.onChangePush();
								isClickable = true;
							}

							@Override
							public boolean failure(Exception e) {
								LoadingIndicator.getInstance().hide(context);
								Toast.makeText(context, R.string.setting_push_unregist_error, Toast.LENGTH_SHORT).show();
								isClickable = true;
								return true;
							}
						}).execute((FragmentActivity)context);
						TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "push off");
					}
				}
			}
		});
		// 7 is the `groupKeys` index of the about group. `pushItemIndex` is `aboutList`'s size at
		// this moment, which is 0, and `onChangePush` reads that position.
		pushGroupIndex = 7;
		pushItemIndex = aboutList.size();
		
		// The notice row is built only for this application type; `noticeGroupIndex` stays -1
		// otherwise.
		if (ApplicationType.DAUM.equals(MailProperties.getApplicationType())) {
			SettingItem noticeItem = new SettingItem();
			noticeItem.setType(0);
			noticeItem.setKey(res.getString(R.string.setting_notice_title));
			// A value is set only when notice info exists and `canShowNoticeInfo` is true;
			// otherwise the row shows none.
			if (appInfo != null && appInfo.getNoticeInfo() != null && appInfo.getNoticeInfo().canShowNoticeInfo()) {
				String updateDttm = appInfo.getNoticeInfo().getUpdateDttm();
				// Both times are parsed as yyyyMMddHHmmss digits. A blank last-entry time shows
				// the localized new label, and an entry time earlier than the update time shows
				// the literal "NEW". Equal or later times leave the value empty, and an unparsable
				// time ends in the empty catch with no value.
				SimpleDateFormat sdPareser = new SimpleDateFormat("yyyyMMddHHmmss");
				try {
					Date checkedDate = sdPareser.parse(updateDttm);
					String enterTime = EnvManager.getInstance().getLastEnterNoticeTime();
					if(StringUtils.isBlank(enterTime)){
						noticeItem.setValue(res.getString(R.string.setting_notice_new));
					}
					else {
						Date enterDate = sdPareser.parse(enterTime);

						if (enterDate.before(checkedDate)) {
							noticeItem.setValue("NEW");
						}
					}
				} catch (ParseException e) {
					//ignore failed date
				}
			}
			noticeItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The notice, customer center and FAQ rows share this pattern: they need an
					// `Activity` context and a passing connectivity check, and clear `isClickable`
					// before opening. None of these listeners sets it back.
					if (isClickable && getContext() instanceof Activity) {
						if (NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(getContext())) {
							isClickable = false;
							ActivityUtils.openNotice((Activity) getContext());
							TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "outlink notice");
						}
					}
				}
			});
			// noticeGroupIndex and noticeItemIndex are compared with list positions in
			// getChildView to color this row's value. In non-DAUM builds noticeGroupIndex stays -1.
			noticeGroupIndex = groups.size();
			noticeItemIndex = aboutList.size();
			aboutList.add(noticeItem);
		}

		if(ApplicationType.DAUM.equals(MailProperties.getApplicationType())) {
			SettingItem customerCenterItem = new SettingItem();
			customerCenterItem.setType(0);
			customerCenterItem.setKey(res.getString(R.string.setting_about_daum_customer_center));
			customerCenterItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isClickable && getContext() instanceof Activity) {
						if(NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(getContext())) {
							isClickable = false;
							ActivityUtils.openWeb((Activity)getContext(), "http://support.example/m/ask?serviceId=266&categoryId=14495", true);
							TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "outlink cscenter");
						}
					}
				}
			});
			aboutList.add(customerCenterItem);
		}

		SettingItem faqItem = new SettingItem();
		faqItem.setType(0);
		faqItem.setKey(res.getString(R.string.setting_about_faq));
		faqItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isClickable && getContext() instanceof Activity) {
					if(NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(getContext())) {
						isClickable = false;
						ActivityUtils.openWeb((Activity) getContext(), MailProperties.getFaqURL(), true);
						TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "outlink faq");
					}
				}
			}
		});
		aboutList.add(faqItem);

		SettingItem aboutItem = new SettingItem();
		aboutItem.setType(0);
		aboutItem.setKey(res.getString(R.string.setting_etc_about));
		// No version label is set when `appInfo` or its version info is missing, or when
		// `SolBrandingUtils.isFotaUpdate` is true. Otherwise an installed code at or above the
		// latest gets the new-version label: 52 installed with 52 latest shows new, and 50
		// installed shows old.
		if (appInfo != null && appInfo.getVersionInfo() != null && !SolBrandingUtils.isFotaUpdate(getContext())) {
			if (MailApplication.getInstance().getVersionCode() >= appInfo.getVersionInfo().getLatestVersionCode()) {
				aboutItem.setValue(res.getString(R.string.setting_about_use_new_version));
			} else {
				aboutItem.setValue(res.getString(R.string.setting_about_use_old_version));
			}
		}
		aboutItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isClickable && getContext() instanceof Activity) {
					isClickable = false;
					ActivityUtils.openAbout((Activity)getContext());
				}
			}
		});
		aboutList.add(aboutItem);

		groupKey = groupKeys[7];
		groups.add(groupKey);
		children.put(groupKey, aboutList);

		//=======================================================
		// Development Settings
		//=======================================================
		if (BuildSettings.getInstance().isDebug()) {
			// Built only when `BuildSettings` reports a debug build; stored under `groupKeys[8]`
			// and appended last.
			List<SettingItem> debugList = new ArrayList<SettingItem>();
			MailApplication.getInstance().getAppInfo();

			SettingItem apiServerItem = new SettingItem();
			apiServerItem.setType(0);
			apiServerItem.setKey(res.getString(R.string.setting_dev_select_apiserver));
			// The stored server index picks from `APIS.API_SERVER_LIST`, and the position tapped
			// in the dialog is stored back directly.
			apiServerItem.setValue(APIS.API_SERVER_LIST[EnvManager.getInstance().getAPIServer()]);
			apiServerItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (dialog == null || !dialog.isShowing()) {
						final SettingItem tag = (SettingItem) v.getTag();
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								EnvManager.getInstance().setAPIServer(which);
								tag.setValue(APIS.API_SERVER_LIST[which]);
								SettingListAdapter.this.notifyDataSetChanged();
							}
						};
						SettingDetailListAdapter adapter = new SettingDetailListAdapter(context, APIS.API_SERVER_LIST);
						adapter.setSelectedItemPosition(EnvManager.getInstance().getAPIServer());
						dialog = new MailDialog.Builder(context)
								.setTitle(R.string.dialog_title_dev_select_apiserver)
								.setAdapter(adapter, clickListener).create();
						dialog.show();
					}
				}
			});
			debugList.add(apiServerItem);

			// Copy DB File
			SettingItem copyDBItem = new SettingItem();
			copyDBItem.setType(0);
			copyDBItem.setKey(res.getString(R.string.setting_dev_copy_db));
			copyDBItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The copy runs only once `WRITE_EXTERNAL_STORAGE` is granted; the deny
					// callback is empty, so a refusal does nothing.
					PermissionHelper helper = new PermissionHelper(getContext());
					helper.clean();
					helper.addPermission("android.permission.WRITE_EXTERNAL_STORAGE");
					helper.addPermissionListener(new PermissionListener() {
						@Override
						public void onPermissionGrant() {
							try {
								// The database is reached from the files directory through its
								// sibling databases folder. The copy goes to the external storage
								// root, named with the current milliseconds so successive copies
								// get distinct names.
								File decodeDb = new File(context.getFilesDir() + "/../databases/daummail.db");
								File copyDb = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + "_backup_daummail.db");
								InputStream in = new FileInputStream(decodeDb);
								OutputStream out = new FileOutputStream(copyDb);
								byte[] buf = new byte[1024];
								// Copies in 1024-byte chunks until `read` stops returning a
								// positive count; it returns -1 at end of stream.
								int readLength = -1;
								while ((readLength = in.read(buf)) > 0) out.write(buf, 0, readLength);
								in.close();
								out.close();
							}
							catch (IOException ie) {
								// Failures are printed only in debug builds; the user gets no
								// message either way.
								if(BuildSettings.getInstance().isDebug()) ie.printStackTrace();
							}
						}

						@Override
						public void onPermissionDeny(List<String> deniedPermissions) {}
					}).validate();
				}
			});
			debugList.add(copyDBItem);

			SettingItem viewLogItem = new SettingItem();
			viewLogItem.setType(0);
			viewLogItem.setKey("View Log File");
			viewLogItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bytes are decoded with the platform default charset. The FileSize header
					// counts characters of that decoded text, not bytes.
					byte[] file = FileLogUtil.getLogFile();
					String fileString = new String(file);
					String[] lines = fileString.split("\n");

					StringBuilder logSb = new StringBuilder();
					logSb.append("FileSize : " + fileString.length());
					logSb.append("\n");

					// Lines are appended in reverse, so the file's last line appears first, right
					// after the size header.
					for (int i = lines.length-1; i >= 0 ; i--) {
						logSb.append(lines[i]);
						logSb.append("\n");
					}

					String logString = logSb.toString();

					Context context = getContext();
					ScrollView layout = new ScrollView(context);
					TextView view = new TextView(context);
					// Small 6 pt black text inside a `ScrollView`, so a long log scrolls within
					// the dialog.
					view.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.0f);
					view.setTextColor(Color.BLACK);
					view.setText(logString);
					layout.addView(view);

					new AlertDialog.Builder(context)
							.setTitle("Log")
							.setView(layout)
							.setPositiveButton("OK", null)
							.show();
				}
			});
			debugList.add(viewLogItem);

			String debugKey = groupKeys[8];
			groups.add(debugKey);
			children.put(debugKey, debugList);
		}
		// Assigned after all groups are built. The rotation listener reads `callback` only on a
		// later click, so it is set by then.
		callback = (SettingListAdapterCallback)context;
	}

	/**
	 * Appends its group to `groups`, so the group's list position is the size of `groups` at call
	 * time; `groupPosition` only selects the key. A second call would add another group under the
	 * same key and replace its children.
	 */
	public void generateAccountSetting(int groupPosition) {
		//=======================================================
		// MailAccount Settings
		//=======================================================
		List<SettingItem> accountList = new ArrayList<SettingItem>();

		// A null or empty account list yields a group holding only the add-account row.
		List<Account> accounts = AccountManager.getInstance().getAccounts();
		if (accounts != null && accounts.size() > 0) {
			long defaultSendAccountID = EnvManager.getInstance().getDefaultSendAccountID();
			for (final Account account : accounts) {
				SettingItem item = new SettingItem();
				item.setType(2);
				item.setKey(account.getDisplayName());
				item.setDesc(account.getEmail());
				// A stored default send ID of 0 is treated as unset. The first account in the list
				// becomes the default and is saved, and the local copy is updated so later
				// accounts do not take over. The row label itself comes from `isDefaultSend`, not
				// from this ID.
				if(defaultSendAccountID == 0) {
					defaultSendAccountID = account.getId();
					EnvManager.getInstance().setDefaultSendAccountID(account.getId());
				}
				item.setValue(account.isDefaultSend() ? res.getString(R.string.setting_account_default) : "");
				item.setAccountColor(AccountColor.getColor(account.getColor()));
				if (account.isIncomingPop3()) {
					item.setShowPop3Icon(true);
				}
				// Copied into a final local so each row's listener opens the settings of its own
				// account.
				final long accountId = account.getId();
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.openAccountSetting((Activity) getContext(), accountId);
						TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "accountsetting");
					}
				});
				accountList.add(item);
			}
		}

		SettingItem item2 = new SettingItem();
		item2.setType(0);
		item2.setKey(res.getString(R.string.add_account));
		item2.setArrowResId(R.drawable.selector_mail_btn_add_right);
		item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getContext() instanceof Activity) {
					Activity activity = (Activity) getContext();
					// `size` of -1 is treated as a failed read and shows an error toast. 0 to 9
					// accounts open the presets list, and 10 or more show a dialog with the limit
					// filled into the message. With 9 accounts the list opens; with 10 the dialog
					// appears.
					int limitMax = 10;
					int size = AccountManager.getInstance().size();
					if (size == -1) {
						Toast.makeText(getContext(), R.string.error_temp, Toast.LENGTH_SHORT).show();
					}
					else if (size < limitMax) {
						ActivityUtils.goAccountPresetsList(activity);
						TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "accountadd");
					}
					else {
						dialog = new MailDialog.Builder(activity)
								.setTitle(R.string.notice)
								.setMessage(activity.getString(R.string.account_limit_max_format, limitMax))
								.setPositiveButton().create();
						dialog.show();
					}
				}
			}
		});
		accountList.add(item2);

		String accountKey = groupKeys[groupPosition];
		groups.add(accountKey);
		children.put(accountKey, accountList);
	}

	/**
	 * Builds the pass-code toggle, the change-password row and, on API level 16 and above, the
	 * notification-context row. The dependent rows are enabled only while a password is in use.
	 */
	public void generatePassCodeSetting(int groupPosition) {
        List<SettingItem> passCodeList = new ArrayList<SettingItem>();
        passwordItem = new SettingItem();

        passwordItem.setType(1);
        passwordItem.setKey(res.getString(R.string.setting_use_password));
        passwordItem.setChecked(EnvManager.getInstance().usePassword());

        passwordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is re-pointed to the tapped row's item, so later updates through
                // `setPasswordEnable` reach the item on screen.
                SettingItem temp = (SettingItem) v.getTag();
                passwordItem = temp;
                // Tapping a checked toggle turns the password off at once: the change row is
                // disabled, and notification context is forced on and saved. Tapping an unchecked
                // toggle only opens the password screen and does not check the row;
                // `setPasswordEnable` applies that change.
                if(passwordItem.isChecked()) {
                    passwordItem.setChecked(!passwordItem.isChecked());

                    EnvManager.getInstance().setUsePassword(false);

                    if(changePasswordItem != null) {
                    	changePasswordItem.setEnabled(false);
                    	changePasswordItem.setClickable(false);
                    }

                    if(notificationContextItem != null) {
						notificationContextItem.setEnabled(false);
						notificationContextItem.setClickable(false);
						notificationContextItem.setChecked(true);
						EnvManager.getInstance().setIsShowNotificationContext(true);
					}

                    SettingListAdapter.this.notifyDataSetChanged();
                }
                else {
                    ActivityUtils.goSettingPassword((Activity)getContext(), false);
                }
            }
        });
        passCodeList.add(passwordItem);

        // Enabled and clickable from the stored flag. The listener also checks `isEnabled`, so a
        // tap on a disabled row does nothing.
        changePasswordItem = new SettingItem();
        changePasswordItem.setType(0);
        changePasswordItem.setEnabled(EnvManager.getInstance().usePassword());
        changePasswordItem.setClickable(EnvManager.getInstance().usePassword());
        changePasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingItem tag = (SettingItem) v.getTag();
                if (tag.isEnabled()) {
                    ActivityUtils.goSettingPassword((Activity) getContext(), true);
                }
            }
        });
        changePasswordItem.setKey(res.getString(R.string.setting_change_password));
        passCodeList.add(changePasswordItem);

        // Not built below API level 16; the field then stays null.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            notificationContextItem = new SettingItem();
            notificationContextItem.setType(1);
            notificationContextItem.setKey(res.getString(R.string.setting_show_notification_context));
            notificationContextItem.setChecked(EnvManager.getInstance().isShowNotificationContext());
            notificationContextItem.setEnabled(EnvManager.getInstance().usePassword());
            notificationContextItem.setClickable(EnvManager.getInstance().usePassword());

            notificationContextItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingItem tag = (SettingItem) v.getTag();
                    if (tag.isEnabled()) {
                        // The new state is set on the item first and then saved from it, so the
                        // item and `EnvManager` agree.
                        tag.setChecked(!tag.isChecked());

                        EnvManager.getInstance().setIsShowNotificationContext(tag.isChecked());

						SettingListAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            passCodeList.add(notificationContextItem);
        }

        String passCodeKey = groupKeys[groupPosition];
        groups.add(passCodeKey);
        children.put(passCodeKey, passCodeList);
	}

	/**
	 * Builds the font size row, the read size row and, on devices that support landscape, the
	 * rotation row. All three pick a label by the stored index and store the tapped position.
	 */
	public void generateGeneralSetting(int groupPosition) {
		List<SettingItem> generalList = new ArrayList<SettingItem>();

		new SettingItem();
		fontSizeValues = res.getStringArray(R.array.setting_font_size);

		SettingItem fontSizeItem = new SettingItem();
		fontSizeItem.setType(0);
		fontSizeItem.setKey(res.getString(R.string.setting_view_fontSize));
		// The stored font theme must be a valid index into `fontSizeValues`.
		fontSizeItem.setValue(fontSizeValues[EnvManager.getInstance().getFontTheme()]);
		fontSizeItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                if (dialog == null || !dialog.isShowing()) {

                    final SettingItem tag = (SettingItem) v.getTag();
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            EnvManager.getInstance().setFontTheme(which);
                            tag.setValue(fontSizeValues[which]);
                            TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "fontsize " + fontSizeValues[which]);
                            SettingListAdapter.this.notifyDataSetChanged();

                        }
                    };
                    SettingDetailListAdapter adapter = new SettingDetailListAdapter(getContext(), fontSizeValues);
                    adapter.setSelectedItemPosition(EnvManager.getInstance().getFontTheme());

                    dialog = new MailDialog.Builder(getContext())
                            .setTitle(res.getString(R.string.setting_view_fontSize))
                            .setAdapter(adapter, clickListener)
                            .create();
                    dialog.show();
                }
            }
		});
		generalList.add(fontSizeItem);

		// Same pattern as font size: the stored read size indexes `readSizeValues`, and a dialog
		// pick is stored as given.
		readSizeValues = res.getStringArray(R.array.setting_read_size);
		SettingItem readSizeItem = new SettingItem();
		readSizeItem.setType(0);
		readSizeItem.setKey(res.getString(R.string.setting_view_readSize));
		readSizeItem.setValue(readSizeValues[EnvManager.getInstance().getReadSize()]);
		readSizeItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                if (dialog == null || !dialog.isShowing()) {

                    final SettingItem tag = (SettingItem) v.getTag();
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            EnvManager.getInstance().setReadSize(which);
                            tag.setValue(readSizeValues[which]);
                            SettingListAdapter.this.notifyDataSetChanged();
                            TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "readsize " + readSizeValues[which]);
                        }
                    };
                    SettingDetailListAdapter adapter = new SettingDetailListAdapter(getContext(), readSizeValues);
                    adapter.setSelectedItemPosition(EnvManager.getInstance().getReadSize());

                    dialog = new MailDialog.Builder(getContext())
                            .setTitle(res.getString(R.string.setting_view_readSize))
                            .setAdapter(adapter, clickListener)
                            .create();
                    dialog.show();
                }
            }
		});
		generalList.add(readSizeItem);
		
		// The rotation row exists only when `DeviceUtils.isSupportLandscape()` is true;
		// `rotationType` stays null otherwise.
		if(DeviceUtils.isSupportLandscape()) {
			rotationType = res.getStringArray(R.array.setting_rotation);
			SettingItem rotationItem = new SettingItem();
			rotationItem.setType(0);
			rotationItem.setKey(res.getString(R.string.setting_view_rotation));
			rotationItem.setValue(rotationType[EnvManager.getInstance().getRotationType()]);
			rotationItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	
					if (dialog == null || !dialog.isShowing()) {
	
						final SettingItem tag = (SettingItem) v.getTag();
						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, final int which) {
								EnvManager.getInstance().setRotationType(which);
								tag.setValue(rotationType[which]);
								SettingListAdapter.this.notifyDataSetChanged();
								// The constructor's context receives the chosen position after it
								// has been stored and the row refreshed.
								callback.onSettingListAdapterCallback(which);
								TrackedLogManager.sendClick("MAIN", SettingActivity.class.getSimpleName(), "rotation " + rotationType[which]);
							}
						};
						SettingDetailListAdapter adapter = new SettingDetailListAdapter(context, rotationType);
						adapter.setSelectedItemPosition(EnvManager.getInstance().getRotationType());
	
						dialog = new MailDialog.Builder(context)
						.setTitle(res.getString(R.string.setting_view_rotation))
						.setAdapter(adapter, clickListener)
						.create();
						dialog.show();
					}
				}
			});
			generalList.add(rotationItem);
		}

		String generalKey = groupKeys[groupPosition];
		groups.add(generalKey);
		children.put(generalKey, generalList);
	}

	/**
	 * Called from the push command callbacks after the flag is saved. Sets the checked state of
	 * the row at `pushItemIndex`, in the list stored under `groupKeys[pushGroupIndex]`, to
	 * `canUsePush`. If no list is stored under that key, only the refresh happens.
	 */
	public void onChangePush() {
		List<SettingItem> viewList = children.get(groupKeys[pushGroupIndex]);
		if (viewList != null) {
			boolean checked = EnvManager.getInstance().canUsePush();
			SettingItem item = viewList.get(pushItemIndex);
			if (item != null) {
				item.setChecked(checked);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Lets the base adapter build the row, then picks the color of its value text. The row at the
	 * notice list positions gets the notice selector.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

		TextView value = (TextView)view.findViewById(R.id.settingValue);
		if(value != null) value.setTextColor(res.getColorStateList(R.color.selector_setting_list_row_text_value));
		
		if(value != null) {
			if(groupPosition == noticeGroupIndex && childPosition == noticeItemIndex) {
				value.setTextColor(res.getColorStateList(R.color.selector_setting_list_row_text_value_notice));
			}
			else {
				// Row views are reused, and one may come from the notice row, so every other row
				// sets the normal color explicitly.
				value.setTextColor(res.getColorStateList(R.color.selector_setting_list_row_text_value));
			}
		}
		
		return view;
	}

	/**
	 * Applies a password on/off state to all three pass-code rows and saves it. Enabling unchecks
	 * notification context and saves false; disabling forces it checked and saves true, matching
	 * the toggle's off path. The change row is enabled and clickable exactly when `enable` is
	 * true.
	 */
	public void setPasswordEnable(boolean enable) {
		if(passwordItem != null) {
			passwordItem.setChecked(enable);
		}

		if(changePasswordItem != null) {
			changePasswordItem.setEnabled(enable);
			changePasswordItem.setClickable(enable);
		}

		if(notificationContextItem != null) {
			notificationContextItem.setEnabled(enable);
			notificationContextItem.setClickable(enable);
			if(!enable) {
				notificationContextItem.setChecked(true);
				EnvManager.getInstance().setIsShowNotificationContext(true);
			}
			else {
				notificationContextItem.setChecked(false);
				EnvManager.getInstance().setIsShowNotificationContext(false);
			}
		}
		// Saved after the dependent rows are updated, then a single refresh redraws them.
		EnvManager.getInstance().setUsePassword(enable);
		notifyDataSetChanged();
	}
}
