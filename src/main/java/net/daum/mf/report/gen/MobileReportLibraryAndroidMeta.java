/*
 * Holds the report library's version string behind a static getter.
 */
package net.daum.mf.report.gen;

public class MobileReportLibraryAndroidMeta {
	protected MobileReportLibraryAndroidMeta() {

	}

	public static String getVersion() {
		return "1.4.1";
	}
}
