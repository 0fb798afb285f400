/*
 * Shows the chosen search folder as a single-line label with a dropdown arrow, and keeps the list
 * of folders a search can be limited to. The constructor puts a single starting folder in the
 * list. onAttachedToWindow builds the label and arrow once, then appends the current account's
 * folders from the repository. Item clicks from folderDialog and calls to setFolderId both move
 * the one selected flag and update selectedFolder and the label. An item click also notifies the
 * registered listener and closes the dialog.
 */
package net.daum.android.mail.legacy.widget;

import aa.CoroutineHttpUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cl.SearchFolderSelectHandler;

import h5.FolderFactory;

import java.util.ArrayList;
import java.util.regex.Pattern;

import kotlin.Lazy;

import account.AccountManager2;

import m9.RequestBodyFactory;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.folder.base.SFolder;
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder;

import ph.ViewUtils;

import qh.OnSelectFolderListener;

import r9.FolderDropdownClickListener;

import sg.FolderRepository;

import ug.DialogUtils;

import we.SessionHolder;

import yl.Injector;

public class SearchFolderSelectBox extends RelativeLayout
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    public final Context context;
    /**
     * These margins are static, so every constructor call recomputes them from dp for its own
     * context and they are shared by all instances.
     */
    public static int folderNameLeftMargin;
    public static int folderNameRightMargin;
    public static int arrowRightMargin;
    public AlertDialog folderDialog;
    public TextView folderNameView;
    public ImageView arrowView;
    /**
     * Holds SFolder items. onItemClick clears flags by index here but reads the clicked folder by
     * adapter position, so the dialog's adapter positions must match these indices.
     */
    public final ArrayList folderList;
    public final Account account;
    public OnSelectFolderListener selectListener;
    public SFolder selectedFolder;

    public SearchFolderSelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        folderNameLeftMargin = ViewUtils.dpToPx(16, context);
        folderNameRightMargin = ViewUtils.dpToPx(35, context);
        arrowRightMargin = ViewUtils.roundDpToPx(context, 10.5f);
        account = SessionHolder.getInstance().getCurrentAccount();
        folderList = new ArrayList();

        // 통합 메일 폴더를 기본 선택
        SFolder allFolder = FolderFactory.createFolder(context, account, DaumAllFolder.class);
        allFolder.setSelected(true);
        folderList.add(allFolder);
        selectedFolder = allFolder;
    }

    public SFolder getSelectedFolder() {
        return selectedFolder;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The click listener is set again on every attach.
        setOnClickListener(new FolderDropdownClickListener(this, 17));
        // The views are built only on the first attach. A later re-attach returns here, so the
        // repository folders are not appended a second time.
        if (folderNameView != null) {
            return;
        }

        folderNameView = new TextView(getContext());
        folderNameView.setGravity(Gravity.CENTER_VERTICAL);
        folderNameView.setText(selectedFolder.getDisplayName());
        // Screen readers hear the folder name followed by the dropdown hint text.
        folderNameView.setContentDescription(selectedFolder.getDisplayName() + context.getString(R.string.accessibility_search_folder_dropdown));
        Lazy lazy = Injector.instance;
        folderNameView.setTextColor(RequestBodyFactory.getInstance().resolveColor(R.color.mail_text_normal, context));
        folderNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        folderNameView.setDuplicateParentStateEnabled(true);
        folderNameView.setSingleLine();
        folderNameView.setEllipsize(TextUtils.TruncateAt.END);
        CoroutineHttpUtils.setTranslatable(folderNameView, false);

        arrowView = new ImageView(getContext());
        arrowView.setBackgroundColor(RequestBodyFactory.getInstance().resolveColor(R.color.message_list_row_default, context));
        arrowView.setImageResource(RequestBodyFactory.getInstance().resolveDrawable(2131230926, context));

        // The label fills the box height. Its 35dp right margin leaves room for the arrow, which
        // sits centred on the right edge 10.5dp in.
        LayoutParams folderNameParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        folderNameParams.leftMargin = folderNameLeftMargin;
        folderNameParams.rightMargin = folderNameRightMargin;
        addView(folderNameView, folderNameParams);

        LayoutParams arrowViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        arrowViewParams.rightMargin = arrowRightMargin;
        arrowViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(arrowView, arrowViewParams);

        Pattern pattern = SessionHolder.pattern;
        Account mAccount = AccountManager2.getInstance().currentAccount;
        // These are appended after the starting folder, so that folder stays at index 0.
        ArrayList listFolders = FolderRepository.instance.getFolders(getContext(), mAccount);
        folderList.addAll(listFolders);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every other folder is deselected first, so at most the clicked one can end up selected.
        int size = folderList.size();
        for (int j = 0; j < size; ++j) {
            if (j != position) {
                ((SFolder) folderList.get(j)).setSelected(false);
            }
        }

        SFolder v = (SFolder) parent.getItemAtPosition(position);
        // If the clicked folder was already selected, nothing changes and the listener is not
        // called. The dialog is dismissed either way.
        if (!v.isSelected()) {
            v.setSelected(!v.isSelected());
            selectedFolder = v;
            folderNameView.setText(v.getDisplayName());

            // The listener is cast to SearchFolderSelectHandler, so any listener set here must be
            // of that type.
            if (this.selectListener != null) {
                ((SearchFolderSelectHandler) this.selectListener).onFolderSelected(v);
            }
        }
        DialogUtils.dismiss(folderDialog);
    }

    /**
     * Selects every folder whose id equals folderId and deselects the rest. With duplicate ids,
     * the last match becomes selectedFolder. If nothing matches, all flags are cleared but
     * selectedFolder keeps its old value. No listener is notified.
     */
    public void setFolderId(String folderId) {
        int size = folderList.size();

        for (int i = 0; i < size; i++) {
            SFolder v = (SFolder) folderList.get(i);
            if (v.getFolderId() != null && v.getFolderId().equals(folderId)) {
                v.setSelected(true);
                selectedFolder = v;

                // Before the first attach the label does not exist yet. It is built later from
                // selectedFolder.
                if (folderNameView != null) {
                    folderNameView.setText(v.getDisplayName());
                }
            } else {
                v.setSelected(false);
            }
        }
    }

    public void setOnSelectFolderListener(OnSelectFolderListener listener) {
        selectListener = listener;
    }

}
