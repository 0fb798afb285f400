/*
 * Shows one centered title TextView in a RelativeLayout, starting with the add-account string in
 * white. Text size and letter spacing depend on whether AppUtils reports a Korean locale. The
 * setters only change that title's text, content description and letter spacing.
 */
package net.daum.android.mail.legacy.widget;

import app.folder.AppUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import net.daum.android.mail.R;

import app.mail.util2.MailUtils;

public class AccountHeaderView extends RelativeLayout {

	public TextView titleView;

	public AccountHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AccountHeaderView(Context context) {
		super(context);
		initView();
	}

	public final void initView() {
		titleView = new TextView(getContext());
		titleView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
		titleView.setText(getContext().getString(R.string.add_account));
		MailUtils.setTextViewBold(titleView, false);

		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		titleView.setLayoutParams(titleParams);
		titleView.setGravity(Gravity.CENTER);

		// Non-Korean locales get size 19 with 0.05 letter spacing; a Korean locale gets size 18
		// with no extra spacing.
		if(!AppUtils.isKoreanLocale()){
			setLetterSpacing(0.05f);
			titleView.setTextSize(19f);
		}else {
			setLetterSpacing(0f);
			titleView.setTextSize(18f);
		}

		addView(titleView);
	}

	public String getTitleText() {
		// The cast only works when the TextView currently holds a String.
		return (String) titleView.getText();
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setTitleText(int resId) {
		titleView.setText(getContext().getString(resId));
	}

	/**
	 * This overload takes a String, so it labels the title rather than the layout; a call whose
	 * argument is typed as CharSequence still reaches View's own method.
	 */
	public void setContentDescription(String desc) {
		titleView.setContentDescription(desc);
	}

	/**
	 * Only the title is affected; initView calls this before the title is added.
	 */
	public void setLetterSpacing(float letterSpacing){
		titleView.setLetterSpacing(letterSpacing);
	}
}
