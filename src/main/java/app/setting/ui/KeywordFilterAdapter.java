/*
 * Lists the account's push-notification keywords and deletes one when its remove button is
 * pressed. Keywords are loaded from the DAO when the adapter is built and again on every
 * notifyDataSetChanged, which also sends the fresh keyword count to the screen before redrawing.
 * There are two row types: keyword rows with a title and a remove button, and one divider row
 * appended after a non-empty list. A delete runs directly on the PUSH_KEYWORD table and then calls
 * notifyDataSetChanged to reload.
 */
package app.setting.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.dao.AbstractDAO;
import app.dao.KeywordRecord;
import app.dao.MailDao;
import android.view.LayoutInflater;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.setting.activity.MailNotiKeywordFilterSettingActivity;

/**
 * The adapter for keyword filter
 */
public final class KeywordFilterAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * The outer component instance
     */
    public final MailNotiKeywordFilterSettingActivity activity;

    /**
     * Replaced, not edited, on each load. It holds KeywordRecord items, and the last one is the
     * divider whenever any keyword exists.
     */
    public ArrayList keywords;

    /**
     * The context to refer
     */
    public final Context context;

    /**
     * The account whose keywords are listed
     */
    public final Account account;

    public KeywordFilterAdapter(MailNotiKeywordFilterSettingActivity mailNotiKeywordFilterSettingActivity, Context context, Account account) {
        this.activity = mailNotiKeywordFilterSettingActivity;
        this.context = context;
        this.account = account;
        loadKeywords();
    }

    /**
     * Reloads the keywords; a non-empty list gets a trailing divider row (type -1)
     */
    public final void loadKeywords() {
        Context context = this.context;
        long id = account.getId();
        keywords = MailDao.SIXTH_INSTANCE.getPushKeywords(context, id);
        // For example, three stored keywords give four rows, the fourth being the divider. No
        // keywords give an empty list with no divider, so getCount returns 0.
        if (keywords.size() > 0) {
            ArrayList keywords = this.keywords;
            KeywordRecord record = new KeywordRecord();
            record.type = -1;
            keywords.add(record);
        }
    }

    @Override
    public final int getCount() {
        return keywords.size();
    }

    @Override
    public final Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return ((KeywordRecord) keywords.get(position)).id;
    }

    @Override
    public final int getItemViewType(int position) {
        // Record type -1 becomes view type 1 (the divider) and every other type becomes 0,
        // matching the two types declared by getViewTypeCount.
        return ((KeywordRecord) keywords.get(position)).type == -1 ? 1 : 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        KeywordViewHolder holder;
        View rowView;
        if (view == null) {
            View itemView;
            int viewType = getItemViewType(position);
            KeywordViewHolder holder2 = null;
            Context context = this.context;
            if (viewType == 0) {
                itemView = LayoutInflater.from(context).inflate(R.layout.setting_keyword_filter_list_item, null, false);
                holder2 = new KeywordViewHolder();
                holder2.title = (TextView) itemView.findViewById(R.id.keyword_title);
                holder2.removeButton = itemView.findViewById(R.id.keyword_remove_btn);
                itemView.setTag(holder2);
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.divider_row_align_bottom, null, false);
            }
            rowView = itemView;
            holder = holder2;
        } else {
            // A recycled view comes back for the same view type. A divider's tag is null, so the
            // holder is only used below for type 0.
            holder = (KeywordViewHolder) view.getTag();
            rowView = view;
        }
        if (getItemViewType(position) == 0) {
            KeywordRecord record = (KeywordRecord) keywords.get(position);
            holder.title.setText(record.keyword);
            // The record is stored in the button's tag so onClick knows which keyword to delete.
            holder.removeButton.setOnClickListener(this);
            holder.removeButton.setTag(record);
        }
        return rowView;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final void notifyDataSetChanged() {
        // Reloads before calling super so the list sees the new rows. The count shown comes from a
        // separate DAO query, not from keywords.size(), which includes the divider.
        loadKeywords();
        Context context = this.context;
        long id = this.account.getId();
        activity.showKeywordCount(MailDao.SIXTH_INSTANCE.getPushKeywordCount(context, id));
        super.notifyDataSetChanged();
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.keyword_remove_btn) {
            Object tag = view.getTag();
            if (tag instanceof KeywordRecord) {
                // The delete matches account id, type and keyword text together, so a row goes
                // only when all three equal the record's values.
                String[] args = new String[3];
                KeywordRecord record = (KeywordRecord) tag;
                try {
                    AbstractDAO dao = MailDao.SIXTH_INSTANCE;
                    SQLiteDatabase database = dao.getWritableDatabase(context);
                    args[0] = String.valueOf(record.accountId);
                    args[1] = String.valueOf(record.type);
                    args[2] = record.keyword;
                    database.delete("PUSH_KEYWORD", "account_id=? AND type=? AND keyword=?", args);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    // Any failure during the delete is printed and the list is not reloaded.
                    e.printStackTrace();
                }
            }
        }
    }
}
