/*
 * Callback contract for receiving a changed device Configuration from a caller.
 */
package app.fragment;

import android.content.res.Configuration;

public interface ConfigurationListener {
	public void onConfigurationChanged(Configuration config);
}
