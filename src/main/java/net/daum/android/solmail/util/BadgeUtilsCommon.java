/*
 * Publishes an unread badge count for an app component. It sends the same count on three
 * badge-update broadcast actions and writes it to an unread-count content provider.
 */
package net.daum.android.solmail.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BadgeUtilsCommon {
	/**
	 * Shared across calls: once an insert fails, the provider is not tried again for the life of
	 * the process.
	 */
	private static boolean unreadCountSupported = true;
	public static void badgeNumber(Context context, String pkgName, String className, int count){
		// The broadcasts are always sent; where no receiver is registered for an action, nothing
		// happens.
		Intent intent = new Intent("com.kakao.home.action.KAKAO_HOME_BADGE");
		intent.putExtra("PackageName", pkgName);
		intent.putExtra("ClassName", className);
		intent.putExtra("BadgeCount", count);
		context.sendBroadcast(intent);

		intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", pkgName);
		intent.putExtra("badge_count_class_name", className);
		context.sendBroadcast(intent);

		intent = new Intent("com.sec.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", pkgName);
		intent.putExtra("badge_count_class_name", className);
		context.sendBroadcast(intent);


		if(unreadCountSupported) {
			ContentValues contentValues = new ContentValues();
			// The row is keyed by the package name and class name joined with a slash.
			contentValues.put("tag", pkgName+"/"+className);
			contentValues.put("count", count);

			try {
				context.getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), contentValues);
			} catch (Exception e) {
				e.printStackTrace();
				unreadCountSupported = false;
			}
		}
	}
}
