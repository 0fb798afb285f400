/*
 * Holds the build type as a single shared instance, created lazily. The type starts as
 * distribution and changes only through setBuildSettingType, which also records that it was set
 * explicitly. The query methods compare the stored int with the three constants.
 */
package net.daum.mf.login.common.misc;

public final class BuildSettings {

	/**
	 * Volatile so the double-checked lock in getInstance hands other threads a fully built object.
	 */
	private static volatile BuildSettings instance;

	public final static int BUILD_SETTINGS_TYPE_DEBUG = 0;
	public final static int BUILD_SETTINGS_TYPE_RELEASE = 100;
	public final static int BUILD_SETTINGS_TYPE_DISTRIBUTION = 200;

	private int buildSettingType = BUILD_SETTINGS_TYPE_DISTRIBUTION;
	/**
	 * Lets callers tell the distribution default apart from an explicit choice, since both read
	 * back as 200.
	 */
	private boolean typeSet = false;

	private BuildSettings() {
	}

	public static BuildSettings getInstance() {
		if (instance == null) {
			synchronized (BuildSettings.class) {
				if (instance == null) {
					instance = new BuildSettings();
				}
			}
		}
		return instance;
	}

	public final boolean isDebug() {
		return buildSettingType == BUILD_SETTINGS_TYPE_DEBUG;
	}

	public final boolean isRelease() {
		return buildSettingType == BUILD_SETTINGS_TYPE_RELEASE;
	}

	public final boolean isDistribution() {
		return buildSettingType == BUILD_SETTINGS_TYPE_DISTRIBUTION;
	}

	public final boolean isDev() {
		// True for debug, release or any other int not equal to 200, e.g. 50.
		return !isDistribution();
	}

	public final boolean isSet() {
		return typeSet;
	}

	public final int getBuildSettingType() {
		return buildSettingType;
	}

	/**
	 * Any int is accepted; a value like 50 makes isDebug, isRelease and isDistribution all false.
	 */
	public final void setBuildSettingType(int buildSettingType) {
		this.buildSettingType = buildSettingType;
		this.typeSet = true;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("build settings (");
		if (isDebug()) {
			sb.append("Debug)");
		} else if (isRelease()) {
			sb.append("Release)");
		} else if (isDistribution()) {
			sb.append("Distribution)");
		}
		return sb.toString();
	}
}
