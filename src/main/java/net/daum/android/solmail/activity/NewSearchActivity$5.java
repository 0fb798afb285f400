/*
 * Handles a tap on a search result row. While the check map has entries, the tap toggles that
 * message's selection and redraws the list. Otherwise it opens the message: drafts go to the
 * compose screen, and other messages go to the reader with the current folder and result list.
 */
package net.daum.android.solmail.activity;

import android.view.View;
import android.widget.AdapterView;

import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.DraftsFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.ListUtils;

final class NewSearchActivity$5 implements AdapterView.OnItemClickListener {
    final NewSearchActivity activity;

    NewSearchActivity$5(NewSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SMessage message = (SMessage)parent.getItemAtPosition(position);
        if(message != null) {
            // A non-empty checkedMap means selection mode. Unchecking stores false rather than
            // removing the id, so this counts entries, not checked items.
            if(this.activity.checkedMap.size() > 0) {
                // When ListUtils reports a long click and the map holds just one entry, this tap
                // is not toggled and only the flag is cleared. Every other tap in selection mode
                // toggles the item.
                if(!ListUtils.longClick() || this.activity.checkedMap.size() > 1) {
                    // checkMap only acts on a Long tag, so the message id is boxed into the view
                    // tag first.
                    view.setTag(Long.valueOf(message.getId()));
                    this.activity.checkMap(view);
                    this.activity.adapter.notifyDataSetChanged();
                } else {
                    ListUtils.setLongClick(false);
                }
            } else {
                SFolder messageFolder = message.getFolder();
                if(messageFolder != null && messageFolder instanceof DraftsFolder) {
                    ActivityUtils.reWrite(this.activity, message);
                } else {
                    ActivityUtils.readMessage(this.activity, this.activity.folder, message, this.activity.messages, false, true, 0);
                }

                this.activity.listView.setItemChecked(position, !this.activity.listView.isItemChecked(position));
            }

        }
    }
}
