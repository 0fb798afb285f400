/*
 * Dialog item listener that toggles one folder in a shared selection list each time a picker row
 * is tapped. It mirrors the choice by row position in the adapter's selectedIds, then notifies the
 * adapter so the checked marks redraw. Both mode values run the same steps.
 */
package app.setting;

import android.content.DialogInterface;

import java.util.List;
import java.util.Set;

import net.daum.android.mail.legacy.model.folder.base.SFolder;
import app.list.FolderPickerAdapter;

public final class FolderSelectListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final FolderPickerAdapter adapter;
    public final List selected;

    public FolderSelectListener(FolderPickerAdapter adapter, List selected, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.selected = selected;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean added;
        switch (this.mode) {
            case 0: {
                // which is the tapped row, and the folder is matched by equality in selected.
                // Tapping row 2 once adds that folder and position 2; tapping it again removes
                // both.
                SFolder folder = (SFolder)this.adapter.getItem(which);
                added = true;
                if (this.selected.contains(folder)) {
                    this.selected.remove(folder);
                    added = false;
                } else {
                    this.selected.add(folder);
                }

                // selectedIds holds row positions, not folders, so it matches selected only while
                // the adapter's row order stays the same.
                Set selectedIds = this.adapter.selectedIds;
                if (added) {
                    selectedIds.add(which);
                } else {
                    selectedIds.remove(which);
                }

                this.adapter.notifyDataSetChanged();
                return;
            }
            default: {
                SFolder folder = (SFolder)this.adapter.getItem(which);
                added = true;
                if (this.selected.contains(folder)) {
                    this.selected.remove(folder);
                    added = false;
                } else {
                    this.selected.add(folder);
                }

                Set selectedIds = this.adapter.selectedIds;
                if (added) {
                    selectedIds.add(which);
                } else {
                    selectedIds.remove(which);
                }

                this.adapter.notifyDataSetChanged();
            }
        }
    }
}
