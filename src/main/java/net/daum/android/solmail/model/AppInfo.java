/*
 * Holds the app configuration as a bundle of read-only values: promotions, version, notice,
 * campaign notifications and feature switches. Fields have getters only, so they are filled by
 * reflection or deserialization rather than setters.
 */
package net.daum.android.solmail.model;

import java.util.List;

public class AppInfo {
	private GnbPromotionInfo gnbPromotionInfo;
	private PromotionInfo promotionInfo;
	private VersionInfo versionInfo;
	private NoticeInfo noticeInfo;
	private List<CampaignNotification> notificationInfoList;
	/**
	 * Kept as text rather than a boolean; isNeedShutdown() interprets it.
	 */
	private String needShutdown;
	private boolean enableGA;
	private boolean sequentialDeploying;
	private boolean enableSnapshot;

	public GnbPromotionInfo getGnbPromotionInfo() {
		return gnbPromotionInfo;
	}

	public PromotionInfo getPromotionInfo() {
		return promotionInfo;
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	public NoticeInfo getNoticeInfo() {
		return noticeInfo;
	}

	public List<CampaignNotification> getNotificationInfoList() {
		return notificationInfoList;
	}

	public boolean isNeedShutdown() {
		// Only "Y" in either case gives true. Null, "N" or any other text gives false.
		return needShutdown != null && "Y".equalsIgnoreCase(needShutdown);
	}

	public boolean isEnableGA() {
		return enableGA;
	}

	public boolean isSequentialDeploying() {
		return sequentialDeploying;
	}

	public boolean isEnableSnapshot() {
		return enableSnapshot;
	}

}
