/*
 * Keeps one process-wide build type in a lazily created singleton. The type defaults to
 * distribution until setBuildSettingType stores a value and marks the settings as configured. The
 * query methods compare the stored int against the three constants.
 */
package net.daum.mf.common;

/**
 * Build Type(Debug/Release/Distribution)에 따른 설정을 제공한다.
 */
public final class BuildSettings {
	// Constructor ===========================================================/
	private static volatile BuildSettings instance = null;

	private BuildSettings() {
		super();
	}

	public static BuildSettings getInstance() {
		if (instance == null) {
			// Second null check inside the lock, with the volatile field, stops two threads from
			// each creating an instance.
			synchronized (BuildSettings.class) {
				if (instance == null) {
					instance = new BuildSettings();
				}
			}
		}
		return instance;
	}

	// Public Constants ======================================================/
	public static final int BUILD_SETTINGS_TYPE_DEBUG = 0;
	public static final int BUILD_SETTINGS_TYPE_RELEASE = 100;
	public static final int BUILD_SETTINGS_TYPE_DISTRIBUTION = 200;

	// Private Fields ========================================================/
	private int buildSettingType = BUILD_SETTINGS_TYPE_DISTRIBUTION;
	private boolean configured = false;

	// Public Methods ========================================================/
	public final boolean isDebug() {
		return buildSettingType == BUILD_SETTINGS_TYPE_DEBUG;
	}

	/**
	 * @return Build Type : Release
	 */
	public final boolean isRelease() {
		return buildSettingType == BUILD_SETTINGS_TYPE_RELEASE;
	}

	public final boolean isDistribution() {
		return buildSettingType == BUILD_SETTINGS_TYPE_DISTRIBUTION;
	}

	public final boolean isDev() {
		// Any value other than 200, including one outside the constants such as 50, counts as dev.
		return !isDistribution();
	}

	public final boolean isSet() {
		return configured;
	}

	public final int getBuildSettingType() {
		return buildSettingType;
	}

	public final void setBuildSettingType(int buildSettingType) {
		this.buildSettingType = buildSettingType;
		// Nothing resets this flag, so isSet reports whether any type was ever assigned.
		configured = true;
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

		// For an unmatched type such as 50, no branch appends, so "build settings (" is returned.
		return sb.toString();
	}

}
