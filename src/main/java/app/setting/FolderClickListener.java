/*
 * Click handler that opens a multi-select folder picker for an account setting. It builds a
 * FolderPickerAdapter over the owner's sorted folders and wires a FolderSelectListener to it. It
 * then posts an UnreadFolderDialog to the application's main handler, so the dialog is shown on
 * that handler's thread. The folders list given to the constructor is handed to both the listener
 * and the dialog, so picks made in the dialog change that same list in place.
 */
package app.setting;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.list.FolderPickerAdapter;
import app.mail.util.MailUtils;

public final class FolderClickListener implements View.OnClickListener {

    public final int mode;
    public final AccountSettingAdapter owner;
    public final List folders;

    public FolderClickListener(AccountSettingAdapter owner, ArrayList folders, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.folders = folders;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 builds the listener and the dialog with mode 1, and any other mode builds them
        // with mode 0; the two branches differ only in that number.
        switch (this.mode) {
            case 0: {
                List selected = this.folders;
                AccountSettingAdapter owner = this.owner;
                ArrayList sortedFolders = owner.getSortedFolders();
                Context context = owner.context;
                FolderPickerAdapter adapter = new FolderPickerAdapter(context, sortedFolders);
                FolderSelectListener listener = new FolderSelectListener(adapter, selected, 1);
                MailUtils.getApplicationInstance().mainHandler.post(new UnreadFolderDialog(owner, adapter, listener, selected, 1));
                return;
            }
            default: {
                List selected = this.folders;
                AccountSettingAdapter owner = this.owner;
                ArrayList sortedFolders = owner.getSortedFolders();
                Context context = owner.context;
                FolderPickerAdapter adapter = new FolderPickerAdapter(context, sortedFolders);
                FolderSelectListener listener = new FolderSelectListener(adapter, selected, 0);
                MailUtils.getApplicationInstance().mainHandler.post(new UnreadFolderDialog(owner, adapter, listener, selected, 0));
                return;
            }
        }
    }
}
