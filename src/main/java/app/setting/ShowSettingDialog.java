/*
 * Runnable that shows a single-choice list dialog for an AccountSettingAdapter. Mode 0 titles it
 * for the start folder, and any other mode titles it for the sync duration and uses a full-height
 * list. In both cases the StartFolderClickListener passed in handles the taps.
 */
package app.setting;

import android.content.DialogInterface;

import net.daum.android.mail.R;
import app.errors.SettingListAdapter;
import app.list.SingleChoiceAdapter;
import dialog.CustomDialogBuilder;

public final class ShowSettingDialog implements Runnable {

    public final int mode;
    public final AccountSettingAdapter owner;
    public final SingleChoiceAdapter items;
    public final DialogInterface.OnClickListener listener;

    public ShowSettingDialog(AccountSettingAdapter owner, SingleChoiceAdapter items, StartFolderClickListener listener, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public final void run() {
        SettingListAdapter adapter = this.owner;
        switch (this.mode) {
            case 0: {
                // Both branches store the dialog in the adapter's dialog field before calling
                // show(), so the adapter keeps a reference to the dialog on screen.
                CustomDialogBuilder builder = new CustomDialogBuilder(adapter.context);
                builder.title = adapter.resources.getString(R.string.setting_view_start_folder);
                builder.setList(this.items, this.listener);
                (adapter.dialog = builder.createListDialog()).show();
                return;
            }
            default: {
                CustomDialogBuilder builder = new CustomDialogBuilder(adapter.context);
                builder.title = adapter.resources.getString(R.string.setting_data_sync_duration);
                builder.setList(this.items, this.listener);
                // Only the sync-duration list asks for full height.
                builder.fullHeightList = true;
                (adapter.dialog = builder.createListDialog()).show();
                return;
            }
        }
    }
}
