package net.daum.android.solmail.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import java.util.Locale;

import net.daum.android.solmail.R;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;

public class TextBuilder {

    /**
     * The whole text is bold when unread. Empty or null text yields an empty builder.
     */
    public static SpannableStringBuilder getWidgetText(Context context, final String text, boolean readStatus) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (!SStringUtils.isEmpty(text)) {
            builder.append(text);
            if(!readStatus) builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, builder.length(), 0);
        }
        return builder;
    }

    /**
     * Prefixes two placeholder characters: the first carries the icon, the second a transparent
     * spacer.
     */
    public static SpannableStringBuilder getRelatedPreviewText(Context context, CharSequence text, int imgId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);

        if (!TextUtils.isEmpty(text)) {
            // The placeholder character is drawn as the image span, not as text.
            builder.insert(0, "i");
            int leftMargin = UIUtils.convertDipToPx(context, 0);
            int rightMargin = UIUtils.convertDipToPx(context, 4);
            Drawable icon = context.getResources().getDrawable(imgId);
            // The icon is scaled to 90%, so a 40px intrinsic height gives 36px. leftMargin is 0dp,
            // so there is no offset.
            int bottomMargin = (int)(icon.getIntrinsicHeight()*0.9);
            icon.setBounds(leftMargin, 0, (int)(icon.getIntrinsicWidth()*0.9)+leftMargin, bottomMargin);
            CustomImageSpan img = new CustomImageSpan(icon, 4);
            builder.setSpan(img, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Inserted after the icon span is set on 0..1. The exclusive flags keep that span from
            // growing over the new character.
            builder.insert(1, "i");
            Drawable pixel = context.getResources().getDrawable(R.drawable.empty);
            // A 4dp wide transparent image makes the gap between the icon and the text.
            pixel.setBounds(0, 0, rightMargin, 1);
            ImageSpan imgPixel = new ImageSpan(pixel, 4);
            builder.setSpan(imgPixel, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Highlights every case-insensitive occurrence of the keyword.
     */
    public static SpannableStringBuilder getSearchStyleSpan(Context context, String text, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        if (!SStringUtils.isEmpty(text)) {
            builder.append(text);
            if(!SStringUtils.isEmpty(keyword))
                applySpans(builder, keyword, new BackgroundColorSpan(0xFFEEF87D), null);
        }
        return builder;
    }

    /**
     * Modifies the caller's builder in place and returns that same object.
     */
    public static SpannableStringBuilder getSearchStyleSpan(Context context, SpannableStringBuilder object, String keyword) {
        applySpans(object, keyword, new BackgroundColorSpan(0xFFEEF87D), null);
        return object;
    }

    public static SpannableStringBuilder getAccountNameByList(Context context, Account account) {
        String displayName = account.getDisplayName();
        SpannableStringBuilder list_name_builder = new SpannableStringBuilder(displayName);
        String email = account.getEmail();

        if (account.isCombined()) {
            applySpans(list_name_builder, displayName, null, new StyleSpan(android.graphics.Typeface.BOLD));
        } else {
            if (email.equals(displayName)) {
                String[] email_parse = displayName.split("@");
                applySpans(list_name_builder, email_parse[1], null, new StyleSpan(android.graphics.Typeface.BOLD));
            }
        }
        return list_name_builder;
    }

    /**
     * Matching is case-insensitive. The search resumes after each match, so overlapping hits are
     * skipped: "aa" in "aaa" marks only 0..2.
     */
    private static void applySpans(SpannableStringBuilder p_u_object, String one, BackgroundColorSpan bgSpan,
            StyleSpan styleSpan) {

        String lowStr = p_u_object.toString().toLowerCase(Locale.ENGLISH);
        String lowOne = one.toLowerCase(Locale.ENGLISH);
        int onelen = lowOne.length();
        int idx = 0;
        int newIdx;

        // an empty term would match at every position forever
        if (onelen == 0) {
            return;
        }

        do {
            newIdx = lowStr.indexOf(lowOne, idx);

            if (newIdx != -1) {
                if (bgSpan != null)
                    p_u_object.setSpan(bgSpan, newIdx, newIdx + onelen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (styleSpan != null)
                    p_u_object.setSpan(styleSpan, newIdx, newIdx + onelen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // When newIdx is -1 the loop ends, so this value is never used.
            idx = newIdx + onelen;
        } while (newIdx != -1);
    }
}
