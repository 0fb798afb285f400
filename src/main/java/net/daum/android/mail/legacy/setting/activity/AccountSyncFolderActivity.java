/*
 * Lets the user choose which of an account's folders are synced. onCreate resolves the account
 * from the "accountId" intent extra and closes the screen if none is found. onStart loads the
 * folder list asynchronously, and showFolders turns it into two expandable groups. Tapping a row
 * toggles its checkbox and writes the choice into the account settings. The "all" folder row sets
 * every listed folder at once, and any other row recomputes whether every folder is now synced.
 * Group headers ignore taps.
 */
package net.daum.android.mail.legacy.setting.activity;

import app.folder.RxHelper;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import colorspace.MultiTypeHandler;


import app.base.BaseSyncActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.mail.sync5.MailSyncHelper;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.AllFolder;
import net.daum.android.mail.legacy.model.folder.DraftsFolder;
import net.daum.android.mail.legacy.model.folder.SpamFolder;
import net.daum.android.mail.legacy.model.folder.TrashFolder;
import net.daum.android.mail.legacy.model.folder.UnreadFolder;
import net.daum.android.mail.legacy.model.folder.UserFolder;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumScrapFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumSpamFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumUnreadFolder;

import app.settings.ThemeResolver;

import app.mail.util.MailUtils;

import app.setting.SyncFolderAdapter;

import widget.AppWidgetUtils;

import app.setting.ui.NamedList;
import app.util3.AccessibilityUtils;

import sidemenu.CustomFolder;
import sidemenu2.SideMenuFactory;

public class AccountSyncFolderActivity extends BaseSyncActivity implements ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener {
    public static final int defaultIndex = 0;
    public Account account;
    public TextView titleView;
    /**
     * First visible row, captured in onSaveInstanceState and applied by showFolders. It is not
     * written to the Bundle, so it lasts only as long as this instance, and onCreate resets it to
     * 0.
     */
    public int scrollPosition;

    public ExpandableListView listView;
    public SyncFolderAdapter adapter;
    /**
     * Handed to the adapter as its groups and walked by onChildClick. showFolders clears and
     * refills it, so both always see the same list.
     */
    public final ArrayList<NamedList> folderGroups = new ArrayList<NamedList>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_syncfolder);

        // A missing extra falls back to id 0. A null account ends the activity before any view is
        // looked up or wired.
        account = MailUtils.getAccountManager().getAccountById(getIntent().getLongExtra("accountId", 0L));
        if (account == null) {
            finish();
            return;
        }

        titleView = (TextView) findViewById(R.id.title);
        listView = (ExpandableListView) findViewById(R.id.setting_listview);

        findViewById(R.id.prev_icon).setOnClickListener(v -> handleOnBackPress());
        scrollPosition = 0;

        titleView.setText(getResources().getString(R.string.setting_sync_folder));

        // Header taps go to onGroupClick, which swallows them. Row taps go to onChildClick.
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);

        // Transparent spacer below the last folder
        View footer = new View(this);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.setting_padding_bottom)
        );
        footer.setLayoutParams(param);
        footer.setBackgroundColor(Color.TRANSPARENT);
        listView.addFooterView(footer);
    }

	@Override
	public final void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the screen reloads the folders and rebuilds both
		// groups through showFolders.
		RxHelper.INSTANCE.subscribeSingle(MailSyncHelper.getFolderList(this, account),
                folders -> showFolders(folders),
                new MultiTypeHandler(2)
        );
	}

    /** Folders that get no row: their sync can't be chosen here. */
    static final Set<Class> NOT_LISTED = new HashSet<Class>(Arrays.asList(SpamFolder.class, DaumSpamFolder.class,
            TrashFolder.class, DraftsFolder.class, DaumSelfFolder.class, DaumReserveFolder.class, UnreadFolder.class,
            DaumUnreadFolder.class));

    /**
     * Rebuilds the two groups from the loaded folders: the account's folders in side-menu order
     * (ending in a divider row), then the user and scrap folders, the last one first. A new adapter
     * is set every time, with every group expanded.
     */
    public final void showFolders(List<SFolder> folders) {
        folderGroups.clear();
        NamedList folderGroup = new NamedList(getString(R.string.setting_account_sync_folder_content));
        for (SFolder folder : SideMenuFactory.INSTANCE.sortedKnownFolders(folders)) {
            Class c = folder.getClass();
            // Besides the NOT_LISTED types, user and scrap folders are kept out because they go in
            // the second group. The tests compare exact classes, so a subclass of any of these
            // types is still listed.
            if (!NOT_LISTED.contains(c) && c != UserFolder.class && c != DaumScrapFolder.class) {
                folderGroup.items.add(folder);
            }
        }
        // Added after the filter, so this row is present even when no folder qualifies.
        folderGroup.items.add(new CustomFolder("", -4L));
        folderGroups.add(folderGroup);

        NamedList itemGroup = new NamedList(getString(R.string.setting_account_sync_folder_itme));
        // Walks the unsorted input, not the side-menu order, and inserts each match at index 0.
        // For input order user A, user B, scrap C, the group reads C, B, A.
        for (SFolder folder : folders) {
            if (folder.getClass() == UserFolder.class || folder.getClass() == DaumScrapFolder.class) {
                itemGroup.items.add(0, folder);
            }
        }
        folderGroups.add(itemGroup);

        adapter = new SyncFolderAdapter();
        adapter.context = getApplicationContext();
        adapter.account = account;
        adapter.groups = folderGroups;
        listView.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        // Scrolls to the row saved before the last state save, or to the top after a fresh
        // onCreate.
        listView.setSelection(scrollPosition);
        // Only when touch exploration is on is an accessibility refresh posted for the rebuilt
        // list.
        if (AccessibilityUtils.isTouchExplorationActive(this)) {
            AccessibilityUtils.postAccessibilityRefresh(listView);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the tap, so groups can't be collapsed once showFolders has
        // expanded them.
        return true;
    }

    @Override
	public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The row must hold a check_sync checkbox whose tag is its folder. A row with no tag only
		// toggles visually and changes no setting.
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.check_sync);
		// Toggled first, so every isChecked below reads the new state.
		checkBox.toggle();
		SFolder folder = (SFolder)checkBox.getTag();
		if (folder != null) {			

			if (folder instanceof DaumAllFolder || folder instanceof AllFolder) {
				// All-folder row: store the all flag, then copy the new state onto every other row
				// in both groups. Widgets are refreshed once per row here, not once per tap.
				account.getSettings().setSyncFolderForAll(checkBox.isChecked());
				for (NamedList group : folderGroups) {
					for (SFolder child : (ArrayList<SFolder>) group.items) {
						if (child instanceof DaumAllFolder || child instanceof AllFolder)
							continue;
						account.getSettings().seySyncFolder(child, checkBox.isChecked());
						AppWidgetUtils.updateWidgets(v.getContext(), account.getId());						
					}
				}

			} else {
				account.getSettings().seySyncFolder(folder, checkBox.isChecked());
				
				if (!checkBox.isChecked()) {
					account.getSettings().setSyncFolderForAll(false);
				}
				
				// Scans every row except all-folder rows. The first unsynced one stops both loops,
				// and the result becomes the all flag. Example: checking the last unchecked folder
				// finds none unsynced and turns the all flag on.
				boolean isAllSyncFolder = true;
				for (NamedList group : folderGroups) {
					for (SFolder child : (ArrayList<SFolder>) group.items) {
						if (child instanceof DaumAllFolder || child instanceof AllFolder) 
							continue;
						if (!account.getSettings().isSyncFolder(child)) {
							isAllSyncFolder = false;
							break;
						}
					}
					if (!isAllSyncFolder)
						break;
				}
				account.getSettings().setSyncFolderForAll(isAllSyncFolder);
				AppWidgetUtils.updateWidgets(v.getContext(), account.getId());				
			}
		}
		// Redraws every row, since the all-folder branch changes settings for rows other than the
		// tapped one.
		adapter.notifyDataSetChanged();
		return true;
	}

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // Kept only in the field, read back by showFolders on the next rebuild.
        scrollPosition = listView.getFirstVisiblePosition();
        super.onSaveInstanceState(outState);
    }

	@Override
	public final int getPreferredStatusBarColor() {
		return ThemeResolver.getInstance().getColor(this, getHeaderBackground());
	}
}
