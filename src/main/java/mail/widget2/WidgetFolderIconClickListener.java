/*
 * Click handler for the widget folder-icon settings screen, with its action fixed by the mode
 * passed in. Modes 0 and 1 apply that icon style to the activity. Mode 2 opens an account chooser,
 * and any other mode opens a folder chooser for the widget's current account. Each chooser
 * pre-selects the widget's current entry and hands the same list it displays to a
 * WidgetSelectionListener, so a tapped position maps straight back to an item.
 */
package mail.widget2;

import android.view.View;
import app.list.SingleChoiceAdapter;
import app.mail.util.MailUtils;
import app.notify2.MailRepository;
import dialog.CustomDialogBuilder;
import java.util.ArrayList;
import java.util.List;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.appwidget.configActivity.MailWidgetFolderIconConfigActivity;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.AllFolder;
import net.daum.android.mail.legacy.model.folder.UnreadFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder;

public final class WidgetFolderIconClickListener implements View.OnClickListener {

    public final int mode;
    public final MailWidgetFolderIconConfigActivity activity;

    public WidgetFolderIconClickListener(MailWidgetFolderIconConfigActivity activity, int mode){
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        MailWidgetFolderIconConfigActivity activity = this.activity;
        switch (mode) {
            case 0: {
                
                activity.updateIconStyle(0);
                break;
            }
            case 1: {
                
                activity.updateIconStyle(1);
                break;
            }
            case 2: {
                    List<Account> accounts = MailUtils.getAccountManager().getAccounts();
                    // The combined account is prepended only when more than one account exists, so
                    // a single-account user sees just that account. The insert shifts every real
                    // account down one position, and the dialog rows follow that order.
                    if (accounts != null && accounts.size() > 1) {
                        accounts.add(0, MailUtils.getAccountManager().createCombinedAccount());
                    }
                    String[] accountNames = new String[accounts.size()];
                    // Stays 0 when no account id matches, so the first row is pre-selected.
                    // Example: accounts [A, B] become [combined, A, B], and a widget on B ends
                    // with index 2.
                    int currentAccountIndex = 0;
                    for (int index = 0; index < accounts.size(); index++) {
                        accountNames[index] = String.valueOf(accounts.get(index).getDisplayName());
                        if (activity.widgetInfo.getAccountId() == accounts.get(index).getId()) {
                            currentAccountIndex = index;
                        }
                    }
                    SingleChoiceAdapter adapter = new SingleChoiceAdapter(activity, accountNames);
                    adapter.setSelectedPosition(currentAccountIndex);
                    CustomDialogBuilder builder = new CustomDialogBuilder(activity);
                    // The account dialog uses dismiss mode 1, which only logs. Selection mode 1
                    // falls to the default branch of WidgetSelectionListener, which treats each
                    // tapped item as an Account.
                    builder.dialogTypeCustomDismissListener = new WidgetDismissListener(1);
                    builder.setTitle(R.string.scroll_widget_setting_account_title);
                    builder.setList(adapter, new WidgetSelectionListener(activity, accounts, 1));
                    builder.createDefaultDialog().show();
                    break;
                }
            default: {
                // Folders are listed only for a non-combined account; for the combined account
                // this click shows nothing.
                Account account = MailUtils.getAccountManager().getAccountById(activity.widgetInfo.getAccountId());
                if (!account.isCombined()) {
                    ArrayList<SFolder> folders = MailRepository.getFolderList(activity, account, false);
                    String[] folderNames = new String[folders.size()];
                    int currentFolderIndex = 0;
                    // The loop has no break, so if several folders match, the last one wins.
                    // Matching compares exact classes, so a subclass of the listed folder classes
                    // does not count. Example: folder id 100001 with an UnreadFolder at position 3
                    // pre-selects row 3.
                    for (int index = 0; index < folders.size(); index++) {
                        folderNames[index] = String.valueOf(folders.get(index).getDisplayName());
                        // 100000 / 100001 match the all-mail and unread folder classes
                        if (activity.widgetInfo.getFolderId() == folders.get(index).getId() || ((activity.widgetInfo.getFolderId() == 100000 && (folders.get(index).getClass() == DaumAllFolder.class || folders.get(index).getClass() == AllFolder.class)) || (activity.widgetInfo.getFolderId() == 100001 && (folders.get(index).getClass() == DaumUnreadFolder.class || folders.get(index).getClass() == UnreadFolder.class)))) {
                            currentFolderIndex = index;
                        }
                    }
                    SingleChoiceAdapter adapter = new SingleChoiceAdapter(activity, folderNames);
                    adapter.setSelectedPosition(currentFolderIndex);
                    CustomDialogBuilder builder = new CustomDialogBuilder(activity);
                    // The folder dialog pairs dismiss mode 0 (log only) with selection mode 0,
                    // which casts each tapped item to SFolder.
                    builder.dialogTypeCustomDismissListener = new WidgetDismissListener(0);
                    builder.setTitle(R.string.scroll_widget_setting_folder_title);
                    builder.setList(adapter, new WidgetSelectionListener(activity, folders, 0));
                    builder.createListDialog().show();
                }
                break;
            }
        }
    }
}
