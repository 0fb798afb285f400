/*
 * Trampoline activity: on creation it starts the intent a subclass supplies, brought to an
 * existing top instance and told to skip the splash, then finishes itself.
 */
package net.daum.android.solmail;

import android.content.Intent;
import android.os.Bundle;

abstract public class ShareActivity extends TranslateBaseActivity{
    @Override
    protected int[] getTranslate() {
        return new int[]{};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getStartActivityIntent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("doNotShowSplash", true);
        startActivity(intent);
        finish();
    }

    abstract protected Intent getStartActivityIntent();
}
