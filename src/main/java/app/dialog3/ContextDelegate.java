package app.dialog3;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.download.PermissionRequester;

import app.folder.MultiCallback;

import mail.util.DialogUtils;

/**
 * g is forwarded unchanged. a first asks about mobile data and gives the delegate, wrapped with
 * code 1, as the callback.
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
    public void g(int requestId)
    {
        this.delegate.g(requestId);
    }
    @Override
    public void a()
    {
        DialogUtils.confirmMobileData(this.context, new PermissionCodeLambda(this.delegate, 1));
    }
}
