/*
 * Three inflate wrappers around LayoutInflater. When the app setting's font type is 1, each walks
 * the inflated view tree with FontChangeCrawler to apply the bundled nanum_light font. Any failure
 * while loading or applying the font is printed, and the view is returned as inflated.
 */
package net.daum.android.solmail.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.daum.android.solmail.R;
import net.daum.android.solmail.env.EnvManager;

public class MailLayoutInflater {

	/**
	 * With a non-null root, LayoutInflater attaches the layout and returns root itself. In that
	 * case the font pass covers the whole root tree, not only the new views.
	 */
	public static View inflate(Context context, @LayoutRes int resource, ViewGroup root) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(resource, root);
		int fontType = EnvManager.getInstance().getFontType();
		// Only font type 1 triggers the replacement; any other value keeps the layout's own fonts.
		if (fontType == 1) {
			try {
				Typeface typeFace = ResourcesCompat.getFont(context, R.font.nanum_light);
				new FontChangeCrawler(typeFace).replaceFonts(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	public static View inflate(Context context, @LayoutRes int resource, @Nullable ViewGroup root, boolean attachToRoot) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(resource, root, attachToRoot);
		int fontType = EnvManager.getInstance().getFontType();
		if (fontType == 1) {
			try {
				Typeface typeFace = ResourcesCompat.getFont(context, R.font.nanum_light);
				new FontChangeCrawler(typeFace).replaceFonts(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	/**
	 * Uses the caller's inflater, such as a themed one. The context is used only to load the font.
	 */
	public static View inflate(Context context, LayoutInflater inflater, @LayoutRes int resId, @Nullable ViewGroup root, boolean attachToRoot){
		View v = inflater.inflate(resId, root, attachToRoot);
		int fontType = EnvManager.getInstance().getFontType();
		if (fontType == 1) {
			try {
				Typeface typeFace = ResourcesCompat.getFont(context, R.font.nanum_light);
				new FontChangeCrawler(typeFace).replaceFonts(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return v;
	}

}
