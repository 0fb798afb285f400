/*
 * Callback contract notified with the Star whose state changed.
 */
package mail.widget;

import net.daum.android.mail.legacy.widget.Star;

public interface StarListener {
	public void onStarChanged(Star star);
}
