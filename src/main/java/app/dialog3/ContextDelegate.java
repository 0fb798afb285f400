package app.dialog3;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.download.PermissionRequester;

import app.folder.MultiCallback;

import mail.util.MailUtils;

/**
 * onFailed is forwarded unchanged. start first asks about mobile data and gives the delegate,
 * wrapped with code 1, as the callback.
 */
public final class ContextDelegate implements PermissionRequester
{
    public final Context context;

    public final PermissionRequester delegate;

    public ContextDelegate(FragmentActivity context, MultiCallback delegate)
    {
        this.context = context;
        this.delegate = delegate;
    }
    @Override
    public void onFailed(int requestId)
    {
        this.delegate.onFailed(requestId);
    }
    @Override
    public void start()
    {
        MailUtils.confirmMobileData(this.context, new PermissionCodeLambda(this.delegate, 1));
    }
}
