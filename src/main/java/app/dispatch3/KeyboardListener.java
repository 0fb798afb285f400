/*
 * Callback that gets the screen height, hidden height, root view and shown flag from
 * KeyboardHeightDetector.
 */
package app.dispatch3;

import android.view.View;

public interface KeyboardListener
{
	public void onKeyboardChanged(int screenHeight, int keyboardHeight, View rootView, boolean keyboardShown);
}
