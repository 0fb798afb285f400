/*
 * Returns the launching intent itself, retargeted at this package's StartActivity, while keeping
 * its action, data and extras.
 */
package net.daum.android.mail;

import android.content.Intent;

public class ShareActivity extends net.daum.android.solmail.ShareActivity {

    @Override
    public Intent getStartActivityIntent() {
        Intent intent = getIntent();
        intent.setClassName(MailApplication.getInstance().getPackageName()
                , StartActivity.class.getName());
        return intent;
    }

}
