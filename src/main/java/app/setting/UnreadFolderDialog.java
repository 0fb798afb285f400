/*
 * Runnable that shows the multi-select unread-folder dialog built by FolderClickListener. Row taps
 * go to the given picker adapter and FolderSelectListener, while the cancel side goes to a
 * FolderSelectClickListener. A DismissListener is also attached, and each listener gets the same
 * folders list and a mode. Mode 0 titles the dialog for the trash unread folder and passes 1 to
 * both listeners; any other mode uses the unread folder title and passes 0. FolderClickListener
 * mode 0 creates this class with mode 1, so the numbers flip between the two classes.
 */
package app.setting;

import android.content.DialogInterface;

import java.util.List;

import net.daum.android.mail.R;
import app.list.FolderPickerAdapter;
import dialog.CustomDialogBuilder;

public final class UnreadFolderDialog implements Runnable {
   public final int mode;
   public final AccountSettingAdapter owner;
   public final FolderPickerAdapter adapter;
   public final DialogInterface.OnClickListener listener;
   public final List folders;

   public UnreadFolderDialog(AccountSettingAdapter owner, FolderPickerAdapter adapter, FolderSelectListener listener, List folders, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.adapter = adapter;
      this.listener = listener;
      this.folders = folders;
   }

   @Override
   public final void run() {
      CustomDialogBuilder builder;
      switch(this.mode) {
      case 0:
         // Both branches store the dialog in owner.dialog and attach the DismissListener before
         // show(), so the listener is in place for any dismissal.
         builder = new CustomDialogBuilder(owner.context);
         builder.title = owner.resources.getString(R.string.setting_view_trash_unread_folder);
         builder.setList(adapter, listener);
         builder.setRightButtonText(R.string.dialog_button_ok);
         builder.cancelClickListener = new FolderSelectClickListener(owner, folders, 1);
         builder.checked = true;
         (this.owner.dialog = builder.createLongListDialog()).setOnDismissListener(new DismissListener(1, this.folders, this.adapter));
         this.owner.dialog.show();
         return;
      default:
         builder = new CustomDialogBuilder(owner.context);
         builder.title = owner.resources.getString(R.string.setting_view_unread_folder);
         builder.setList(adapter, listener);
         builder.setRightButtonText(R.string.dialog_button_ok);
         builder.cancelClickListener = new FolderSelectClickListener(owner, folders, 0);
         builder.checked = true;
         (this.owner.dialog = builder.createLongListDialog()).setOnDismissListener(new DismissListener(0, this.folders, this.adapter));
         this.owner.dialog.show();
      }
   }
}
