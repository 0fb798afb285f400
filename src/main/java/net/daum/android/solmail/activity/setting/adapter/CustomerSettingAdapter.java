/*
 * Settings screen for the customer-help entries: updateItem() rebuilds the rows from createItems()
 * and refreshes the list. Each row opens a notice page or a web page in the hosting activity, but
 * only when a network connection is present, and then logs the click. The notice row and the
 * customer-center row appear only for the two application types checked here, while the FAQ row
 * always appears.
 */
package net.daum.android.solmail.activity.setting.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.SettingItem;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.env.MailProperties;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.NetworkUtils;

import org.apache.commons.lang.StringUtils;

public class CustomerSettingAdapter extends AbstractSettingAdapter {

	public CustomerSettingAdapter(Context context) {
		super(context);
	}


	@Override
	public void updateItem() {
		list.clear();
		list.addAll(createItems());
		notifyDataSetChanged();
	}

	/**
	 * Row order is a leading 13 dp blank, the optional notice and customer-center rows, the FAQ
	 * row, then bottom padding.
	 */
	private List<SettingItem> createItems() {
		List<SettingItem> list = new ArrayList<>();

		final AppInfo appInfo = MailApplication.getInstance().getAppInfo();

		SettingItem item;

		item = new SettingItem();
		item.setType(SettingViewType.HEADER_BLANK);
		item.setKey("normal_blank");
		item.setHeight(13);
		list.add(item);


		//공지사항
		if (ApplicationType.DAUM.equals(AppProperties.getApplicationType()) || ApplicationType.DEV.equals(AppProperties.getApplicationType())) {
			item = new SettingItem();
			item.setType(SettingViewType.ONE_LINE);
			item.setKey(getResource().getString(R.string.setting_notice_title));
			item.setOnClickListener(this::onNoticeClick);
			// The notice row gets the "new" description and badge when the user has never entered
			// the notice, or last entered before its update time; both times are parsed as
			// yyyyMMddHHmmss.
			if (null != appInfo && appInfo.getNoticeInfo() != null && (appInfo.getNoticeInfo().canShowNoticeInfo())) {
				//공지가 올라오고, 사용자는 클릭을 전혀 안한경우
				String updateDttm = appInfo.getNoticeInfo().getUpdateDttm();
				DateFormat updateDttmDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				try {
					Date date = updateDttmDateFormat.parse(updateDttm);
					String lastDate = EnvManager.getInstance().getLastEnterNoticeTime();
					if (StringUtils.isBlank(lastDate)) {
						item.setDesc(getResource().getString(R.string.setting_notice_new));
						item.setCheckDrawable(R.drawable.i_new);
					} else {
						Date startDate = updateDttmDateFormat.parse(lastDate);
						if (startDate.before(date)) {
							item.setDesc(getResource().getString(R.string.setting_notice_new));
							item.setCheckDrawable(R.drawable.i_new);
						}
					}
				} catch (ParseException ignored) {

				}
			}
			list.add(item);
		}

		//다음 고객센터
		if (ApplicationType.DAUM.equals(AppProperties.getApplicationType()) || ApplicationType.DEV.equals(AppProperties.getApplicationType())) {
			item = new SettingItem();
			item.setType(SettingViewType.ONE_LINE);
			item.setKey(getResource().getString(R.string.setting_about_daum_customer_center));
			item.setOnClickListener(this::onCustomerCenterClick);
			list.add(item);
		}

		//자주묻는 질문
		item = new SettingItem();
		item.setType(SettingViewType.ONE_LINE);
		item.setKey(getResource().getString(R.string.setting_about_faq));
		item.setOnClickListener(this::onFaqClick);
		list.add(item);

		//하단여백
		item = new SettingItem();
		item.setType(SettingViewType.PADDING_16);
		list.add(item);

		return list;
	}

	/**
	 * Does nothing if the context is gone or is not an Activity; with no connection a toast is
	 * shown and no click is logged.
	 */
	private void onNoticeClick(View view) {
		if ((this.getContext() instanceof Activity)) {
			if (NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(getContext())) {
				ActivityUtils.openNotice(((Activity) this.getContext()));
				this.sendClick("notice");
			}
		}
	}

	/**
	 * Same guard as onNoticeClick; opens the customer-service URL and logs an outlink click.
	 */
	private void onCustomerCenterClick(View view) {
		if ((this.getContext() instanceof Activity)) {
			if (NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(getContext())) {
				ActivityUtils.openWeb(((Activity) this.getContext()), MailProperties.getCSAskUrl(), true);
				this.sendClick("outlink cscenter");
			}
		}
	}

	/**
	 * Same guard again; opens the FAQ URL and logs an outlink click.
	 */
	private void onFaqClick(View view) {
		if ((this.getContext() instanceof Activity)) {
			if (NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(getContext())) {
				ActivityUtils.openWeb(((Activity) this.getContext()), MailProperties.getFaqUrl(), true);
				this.sendClick("outlink faq");
			}
		}
	}
}
