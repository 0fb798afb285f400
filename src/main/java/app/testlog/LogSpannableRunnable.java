/*
 * Appends a SpannableString to the activity's result container as a new wrap-content TextView,
 * aligned to the start and centered vertically, with the given line limit and color. The spans
 * reach the TextView, while the info log under TestActivity receives only the plain toString form.
 * It changes the view tree, so Android requires it to run on the main thread.
 */
package app.testlog;

import android.view.Gravity;
import android.text.SpannableString;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daum.android.mail.logger.test.TestActivity;

public final class LogSpannableRunnable implements Runnable
{
    public final TestActivity activity;

    public final SpannableString text;

    public final int maxLines;

    public final int textColor;

    public LogSpannableRunnable(TestActivity activity, SpannableString text, int maxLines, int textColor)
    {
        this.activity = activity;
        this.text = text;
        this.maxLines = maxLines;
        this.textColor = textColor;
    }
    @Override
    public void run()
    {
        int defaultIndex = TestActivity.DEFAULT_INDEX;
        TestActivity activity = this.activity;
        activity.getClass();
        SpannableString text = this.text;
        Log.i("TestActivity", text.toString());
        TextView view = new TextView(activity);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Size is fixed at 13 scaled pixels, with no constructor parameter to change it.
        view.setTextSize(13.0F);
        view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        view.setText(text);
        view.setMaxLines(this.maxLines);
        view.setTextColor(this.textColor);
        activity.getResultContainer().addView(view);
    }
}
