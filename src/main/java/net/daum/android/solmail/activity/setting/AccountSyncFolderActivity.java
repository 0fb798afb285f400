/*
 * Shows one account's folders as an always-expanded two-group list of sync checkboxes and writes
 * each toggle straight into the account's settings. onCreate resolves the account from the intent
 * and sets up the view. onStart calls loadData, which fetches the folder list asynchronously,
 * sorts it into a content group and an item group in folderGroups, and rebuilds the adapter.
 * onChildClick then reads and writes the per-folder flags and the "All" flag, keeping them
 * consistent by scanning folderGroups. onDestroy walks the same groups to log the folders left
 * unsynced.
 */
package net.daum.android.solmail.activity.setting;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.adapter.SettingAccountSyncFolderListAdapter;
import net.daum.android.solmail.appwidget.WidgetUtils;
import net.daum.android.solmail.command.FolderListCommand;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.fragment.DaumSideMenuFragment;
import net.daum.android.solmail.fragment.SolSideMenuFragment;
import net.daum.android.solmail.fragment.menu.MenuItemFolder;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.SpamFolder;
import net.daum.android.solmail.model.folder.TrashFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.UserFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumAllFolder;
import net.daum.android.solmail.model.folder.daum.DaumReserveFolder;
import net.daum.android.solmail.model.folder.daum.DaumScrapFolder;
import net.daum.android.solmail.model.folder.daum.DaumSelfFolder;
import net.daum.android.solmail.model.folder.daum.DaumSpamFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.SFolderUtils;

public class AccountSyncFolderActivity extends BaseSyncFragmentActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.setting_listview)
    ExpandableListView mListView;

    Unbinder unbinder;

    private Account account;
    private SettingAccountSyncFolderListAdapter adapter;

    int firstVisiblePosition;
    /**
     * Filled by loadData and read by onChildClick and onDestroy; index 0 is the content group and
     * index 1 the item group.
     */
    ArrayList<FolderGroupType> folderGroups = new ArrayList<>();

    /**
     * Only the keys are read: any folder class listed here is left out of the content group built
     * in loadData.
     */
    static HashMap<Class, String> classToName = new HashMap<>();


    static {
        classToName.put(SpamFolder.class, SpamFolder.class.getSimpleName());
        classToName.put(DaumSpamFolder.class, SpamFolder.class.getSimpleName());
        classToName.put(TrashFolder.class, SpamFolder.class.getSimpleName());
        classToName.put(DraftsFolder.class, SpamFolder.class.getSimpleName());
        classToName.put(DaumSelfFolder.class, SpamFolder.class.getSimpleName());
        classToName.put(DaumReserveFolder.class, SpamFolder.class.getSimpleName());
        classToName.put(UnreadFolder.class, SpamFolder.class.getSimpleName());
        classToName.put(DaumUnreadFolder.class, SpamFolder.class.getSimpleName());
    }

    /**
     * One expandable group: a header label plus the folders shown as its children, in display
     * order.
     */
    public static class FolderGroupType {
        public String name;
        public ArrayList<SFolder> subList;

        public FolderGroupType(String name){
            this.name = name;

            subList = new ArrayList<>();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_syncfolder);
        // A missing extra falls back to id 0; if no account is found the activity finishes before
        // binding, which is why onDestroy checks unbinder for null.
        long accountId = getIntent().getLongExtra("accountId", 0);
        AccountManager accountMgr = AccountManager.getInstance();
        account = accountMgr.getAccount(accountId);

        if (account == null) {
            finish();
            return;
        }
        unbinder = ButterKnife.bind(this);
        // Reset here and updated in onSaveInstanceState, then applied by loadData so a reload
        // keeps the list scrolled to the same row.
        firstVisiblePosition = 0;
        mTitle.setText(getResources().getString(R.string.setting_sync_folder));
        mListView.setOnGroupClickListener(this);
        mListView.setOnChildClickListener(this);
        // A transparent footer of the setting bottom-padding height leaves blank space below the
        // last row.
        View padding1 = new View(this);
        padding1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.setting_padding_bottom)));
        padding1.setBackgroundColor(Color.TRANSPARENT);
        mListView.addFooterView(padding1);
    }

    @OnClick(R.id.prev_icon)
    void pressBack(View v) {
        onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so returning to it refetches the folders
        // and rebuilds the list.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }

        try {
            // Only when the "All" flag is off does it send one tracking event per folder whose
            // sync is off; any exception is printed and swallowed so teardown still completes.
            if (!getAccount().getSettings().useSyncFolder("All")) {

                Iterator<FolderGroupType> iterator= folderGroups.iterator();
                while(iterator.hasNext()){
                    FolderGroupType type = iterator.next();

                    for(SFolder sFolder: type.subList){

                        if(!getAccount().getSettings().useSyncFolder(sFolder))
                            TrackedLogManager.sendEventAll(TrackedLogManager.EventCategory.SETTING, TrackedLogManager.EventName.STATUS_SYNC_OFF_FOLDER, SFolderUtils.getFolderNameForTiara(sFolder));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored in the field for the next loadData call; nothing is written to outState.
        firstVisiblePosition = mListView.getFirstVisiblePosition();
        super.onSaveInstanceState(outState);
    }

    public void loadData(){

        final FolderListCommand command = new FolderListCommand(getApplicationContext());
        // The callback clears and rebuilds both groups before creating a new adapter, so repeated
        // loads never duplicate entries.
        command.setParams(account.getId()).setCallback(new CommandCallback<List<SFolder>>() {
            @Override
            public void success(List<SFolder> folders) {

                folderGroups.clear();
                {
                    // 폴더 그룹
                    FolderGroupType folderGroup = new FolderGroupType(getString(R.string.setting_account_sync_folder_content));

                    {
                        Class[] list;
                        // Daum accounts and other accounts use different side-menu orderings; the
                        // content group follows that order, not the order the command returns.
                        if(account.isDaum()) {
                            list = DaumSideMenuFragment.DefaultFolderOrder;
                        } else {
                            list = SolSideMenuFragment.DefaultFolderOrder;
                        }

                        // Matching is by exact class, so a subclass of a listed class is not
                        // picked up; e.g. with order [A, B] and folders [b1, a1, a2], the group
                        // becomes [a1, a2, b1].
                        for(Class c: list){
                            // Item외 폴더
                            if(classToName.containsKey(c)) continue;

                            // 순서대로 추가
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Gives the same result as the loop below, on API 24 and above
                                // where streams are available.
                                folderGroup.subList.addAll(folders.stream().filter((folder) -> isSameFolderClass(c, folder)).collect(Collectors.toList()));
                                continue;
                            }

                            for (SFolder folder : folders) {
                                if (c == folder.getClass()) {
                                    folderGroup.subList.add(folder);
                                }
                            }
                        }
                    }

                    // Appended after the ordered folders, so it is always the last child of the
                    // content group and is also visited by the loops in onChildClick and
                    // onDestroy.
                    folderGroup.subList.add(new MenuItemFolder("", -3));
                    folderGroups.add(folderGroup);
                }

                {
                    //아이템 폴더 그룹 생성
                    FolderGroupType itemGroup = new FolderGroupType(getString(R.string.setting_account_sync_folder_itme));
                    for(SFolder folder : folders) {
                        if (UserFolder.class == folder.getClass() ||
                            DaumScrapFolder.class == folder.getClass()) {
                            // Inserting at index 0 reverses the fetched order: user folders [X, Y,
                            // Z] appear as [Z, Y, X].
                            itemGroup.subList.add(0,folder);
                        }
                    }

                    folderGroups.add(itemGroup);
                }

                adapter = new SettingAccountSyncFolderListAdapter(getApplicationContext(), account.getId(), folderGroups);

                mListView.setAdapter(adapter);
                // Every group is expanded up front; onGroupClick consumes clicks so none can be
                // collapsed.
                for(int i = 0; i < adapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                mListView.setSelection(firstVisiblePosition);

                // With touch exploration on, focus moves to the rebuilt list so the screen reader
                // starts there.
                if (AccessibilityUtil.isTouchExploreEnable(AccountSyncFolderActivity.this)) {
                    AccessibilityUtil.setFocus(mListView);
                }
            }
        }).execute(this);
    }

    /**
     * Toggles the checkbox in the tapped row and applies the new state to the folder stored in its
     * tag; a row with no tag only refreshes the list. Returning true marks the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_sync);

        checkBox.toggle();
        SFolder folder = (SFolder)checkBox.getTag();
        if (folder != null) {
            // Toggling the all-folder row copies its state to "All" and to every other folder in
            // both groups, refreshing the widget once per folder.
            if (folder instanceof DaumAllFolder || folder instanceof AllFolder) {
                account.getSettings().setUseSyncFolder("All", checkBox.isChecked());
                Iterator<FolderGroupType> iterator1 = folderGroups.iterator();
                while(iterator1.hasNext()) {
                    FolderGroupType type = iterator1.next();

                    for (SFolder sFolder: type.subList) {
                        if (sFolder instanceof DaumAllFolder || sFolder instanceof AllFolder) {
                            continue;
                        }

                        account.getSettings().setUseSyncFolder(sFolder.getDisplayName(), checkBox.isChecked());
                        WidgetUtils.widgetUpdate(v.getContext(), account.getId());
                    }
                }

            } else {
                account.getSettings().setUseSyncFolder(folder.getDisplayName(), checkBox.isChecked());
                // After the single folder is set, "All" is recomputed and ends true only if every
                // non-all folder syncs. E.g. with three folders of which two are on, turning on
                // the third sets "All" true; turning any one off sets it false. The break leaves
                // only the current group, but checkedAll stays false once cleared.
                boolean checkedAll = true;
                Iterator<FolderGroupType> iterator = folderGroups.iterator();
                while (iterator.hasNext()) {
                    FolderGroupType type = iterator.next();
                    for (SFolder suFolder : type.subList) {
                        if (suFolder instanceof DaumAllFolder || suFolder instanceof AllFolder) {
                            continue;
                        }
                        if (!account.getSettings().useSyncFolder(suFolder)) {
                            checkedAll = false;
                            break;
                        }
                    }
                }
                account.getSettings().setUseSyncFolder("All", checkedAll);
                WidgetUtils.widgetUpdate(v.getContext(), account.getId());
            }
        }

        // Redraws the rows so the all-folder checkbox and the others reflect the settings just
        // written.
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onBackPressed() {

        // Finishes directly; the settings were already written on each click.
        finish();
    }

    private static boolean isSameFolderClass(Class c, SFolder folder) {
        return c == folder.getClass();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Consuming every group click keeps the groups expanded as loadData left them.
        return true;
    }
}
