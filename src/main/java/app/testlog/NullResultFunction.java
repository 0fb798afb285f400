/*
 * Kotlin no-argument function whose invoke returns null whatever kind holds; kind only feeds a
 * conditional whose two outcomes are both null.
 */
package app.testlog;

import kotlin.jvm.functions.Function0;

import net.daum.android.mail.logger.test.TestActivity;

public final class NullResultFunction implements Function0
{
    public final int kind;

    public NullResultFunction(int kind)
    {
        this.kind = kind;
    }
    @Override
    public Object invoke()
    {
        int defaultIndex = TestActivity.DEFAULT_INDEX;
        return this.kind != 0 ? null : null;
    }
}
