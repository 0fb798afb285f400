/*
 * A tappable box that shows the current search folder and opens a list dialog for choosing
 * another, then reports the choice. The constructor seeds the list with the combined all-mail
 * folder and marks it selected. The first attach adds the child views, the click handling and the
 * account's folders from the database. Selection is held both in each SFolder's selected flag and
 * in selectedFolder, and each selection path clears the flag on the other folders. The listener
 * gets open when the dialog appears and select with the chosen folder's id.
 */
package net.daum.android.solmail.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.adapter.NewPopupListAdapter;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.AllFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.UIUtils;

public class SearchFolderSelectBox extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    ArrayList<SFolder> folders;
    Context context;
    Account account;
    Dialog folderDialog;
    TextView folderNameView;
    SFolder selectedFolder;
    OnSearchSelectListener selectListener;
    private ImageView arrowView;
    
    /**
     * These margins are static, so they are shared by all instances and recomputed by each
     * constructor.
     */
    private static int leftMargin;
    private static int rightMargin;
    private static int arrowRightMargin;
    
    public interface OnSearchSelectListener {
        public void select(long folderId);
        public void open();
    }
    
    public SearchFolderSelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        leftMargin = UIUtils.convertDipToPx(context, 16);
        rightMargin = UIUtils.convertDipToPx(context, 35);
        // 10.5dp right margin for the arrow.
        arrowRightMargin = UIUtils.convertDipToPx(context, 21/2f);
        account = AccountManager.getInstance().getAccount();
        folders = new ArrayList<SFolder>();
        SFolder allMailFolder = SFolderUtils.getVirtualOrCombinedFolder(context, account, AllFolder.class);
        allMailFolder.setSelected(true);
        folders.add(allMailFolder);
        selectedFolder = allMailFolder;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listener, child views and folder list are set up on the first attach, not in the
        // constructor. Before attach, folderNameView is null and only all-mail is listed.
        if (folderNameView != null) {
            return;
        }
        setOnClickListener(new View.OnClickListener() {
            
            @Override
            public final void onClick(View v) {
                if (folderDialog != null && folderDialog.isShowing()) {
                    folderDialog.dismiss();
                    return ;
                }
                // A fresh adapter is built over the same folders list on each open, with the
                // current folder's position highlighted.
                NewPopupListAdapter newPopupListAdapter = new NewPopupListAdapter(context, folders, account, true);
                newPopupListAdapter.setSelectedItemPosition(folders.indexOf(selectedFolder));
                folderDialog = new NewMailDialog.Builder(context)
                        .setTitle(R.string.search_folder_title)
                        .setAdapterWithCancelButton(newPopupListAdapter, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Clears the other folders first. If the tapped folder is already
                                // the selected one, the dialog then just closes with no callback.
                                final int size = folders.size();
                                for (int i = 0; i < size; i++) {
                                    if (i == which) continue;
                                    folders.get(i).setSelected(false);
                                }
                                
                                SFolder selectFolder = folders.get(which);
                                
                                if (selectFolder.isSelected()) {
                                    dialog.dismiss();
                                    return;
                                }
                                // The flag was false here, so this sets it to true.
                                selectFolder.setSelected(!selectFolder.isSelected());
                                
                                selectedFolder = selectFolder;
                                folderNameView.setText(selectFolder.getDisplayName());

                                if (selectListener != null) {
                                    selectListener.select(selectFolder.getId());
                                }
                                dialog.dismiss();
                            }
                        }).createLongListPopup();
                folderDialog.show();
                if (selectListener != null) {
                    selectListener.open();
                }
            }
        });
        
        folderNameView = new TextView(getContext());
        folderNameView.setGravity(Gravity.CENTER_VERTICAL);
        folderNameView.setText(selectedFolder.getDisplayName());
        folderNameView.setTextColor(0xff111111);
        folderNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        folderNameView.setDuplicateParentStateEnabled(true);
        folderNameView.setSingleLine();
        folderNameView.setEllipsize(TextUtils.TruncateAt.END);
        FontUtils.applyBold(folderNameView, false);

        arrowView = new ImageView(getContext());
        arrowView.setBackgroundColor(Color.TRANSPARENT);
        arrowView.setImageResource(R.drawable.btn_contacts_down);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = leftMargin;
        lp.rightMargin = rightMargin;
        addView(folderNameView, lp);

        LayoutParams imgLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgLp.rightMargin = arrowRightMargin;
        imgLp.addRule(RelativeLayout.CENTER_VERTICAL);
        imgLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(arrowView, imgLp);
        
        Account account = AccountManager.getInstance().getAccount();
        // The database folders are added after all-mail. A later attach returns early, so they are
        // never loaded twice.
        ArrayList<SFolder> loadedFolders = (ArrayList<SFolder>) FolderDAO.getInstance().getFolders(getContext(), account);
        if (loadedFolders != null) {
            folders.addAll(loadedFolders);
        }
        
    }
    
    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Same selection logic as the dialog's click handler, but the folder is read from the adapter
     * view and folderDialog must already exist.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final int size = folders.size();
        for (int i = 0; i < size; i++) {
            if (i == position) continue;
            folders.get(i).setSelected(false);
        }
        
        SFolder selectFolder = (SFolder) parent.getItemAtPosition(position);
        
        if (selectFolder.isSelected()) {
            folderDialog.dismiss();
            return;
        }
        selectFolder.setSelected(!selectFolder.isSelected());
        
        selectedFolder = selectFolder;
        folderNameView.setText(selectFolder.getDisplayName());

        if (selectListener != null) {
            selectListener.select(selectFolder.getId());
        }
        
        folderDialog.dismiss();
    }

    /**
     * When an id matches, this writes to folderNameView, so it needs the first attach to have
     * happened. If no id matches, every flag is cleared and selectedFolder keeps its previous
     * value.
     */
    public void setFolderId(long folderId) {
        final int size = folders.size();
        for (int i = 0; i < size; i++) {
            SFolder folder = folders.get(i);
            if (folder.getId() == folderId) {
                folder.setSelected(true);
                selectedFolder = folder;
                folderNameView.setText(folder.getDisplayName());
            } else {
                folder.setSelected(false);
            }
        }
    }
    
    public SFolder getSelectedFolder() {
        return selectedFolder;
    }

    public void setOnSelectFolderListener(OnSearchSelectListener listener) {
        this.selectListener = listener;
    }
}
