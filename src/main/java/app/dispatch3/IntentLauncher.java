/*
 * Single-method interface: launch receives the activity, intent, LaunchType, SchemeRequest, Uri
 * and a list, and returns a boolean.
 */
package app.dispatch3;

import app.base.BaseAppCompatActivity;
import app.folder.SchemeRequest;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public interface IntentLauncher
{
	public boolean launch(BaseAppCompatActivity activity, Intent intent, LaunchType type, SchemeRequest request, Uri uri, ArrayList arrayList);
}
