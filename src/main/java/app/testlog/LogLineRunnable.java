/*
 * Logs the text at info level under TestActivity and appends it to the activity's result container
 * as a new wrap-content TextView. The view uses the given size, line limit and color, and is
 * aligned to the start and centered vertically. It changes the view tree, so Android requires it
 * to run on the main thread.
 */
package app.testlog;

import android.view.Gravity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daum.android.mail.logger.test.TestActivity;

public final class LogLineRunnable implements Runnable
{
    public final TestActivity activity;

    public final String text;

    /**
     * Passed to setTextSize, which reads it in scaled pixels.
     */
    public final int textSize;

    /**
     * Longer text is cut to this many lines by setMaxLines.
     */
    public final int maxLines;

    public final int textColor;

    public LogLineRunnable(TestActivity activity, String text, int textSize, int maxLines, int textColor)
    {
        this.activity = activity;
        this.text = text;
        this.textSize = textSize;
        this.maxLines = maxLines;
        this.textColor = textColor;
    }
    @Override
    public void run()
    {
        int defaultIndex = TestActivity.DEFAULT_INDEX;
        TestActivity activity = this.activity;
        activity.getClass();
        String text = this.text;
        Log.i("TestActivity", text);
        TextView view = new TextView(activity);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setTextSize(this.textSize);
        view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        view.setText(text);
        view.setMaxLines(this.maxLines);
        view.setTextColor(this.textColor);
        activity.getResultContainer().addView(view);
    }
}
