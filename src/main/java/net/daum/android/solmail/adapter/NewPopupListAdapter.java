package net.daum.android.solmail.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

/**
 * One adapter for three kinds of rows: strings, folders or accounts. The constructor picks the
 * mode, and the mode decides which source count, item and sub text read.
 */
public class NewPopupListAdapter extends BaseAdapter {

    private Context context;
    private List<SFolder> folders;
    private List<Account> accounts;
    private String[] items;
    private Account account;

    private int mode;
    /**
     * Only the active mode's source is set. The others stay null, so reading across modes gives
     * null or throws.
     */
    private int MODE_STRINGS = 11;
    private int MODE_FOLDERS = 12;
    private int MODE_ACCOUNTS = 13;

    private int selectedPosition;
    private int layoutId;

    /**
     * Check states are keyed by row position, not by item. They follow positions when the list
     * changes.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
    private List<Integer> checkedPositions = new ArrayList<Integer>();
    private boolean hideUnreadCount = false;
    
    private int unreadColor;

    public NewPopupListAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        this.layoutId = R.layout.setting_detail_list_row_new;
        this.mode = MODE_STRINGS;
    }

    public NewPopupListAdapter(Context context, String[] items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.mode = MODE_STRINGS;
    }

    public NewPopupListAdapter(Context context, List<SFolder> folders) {
        this.context = context;
        this.folders = folders;
        this.layoutId = R.layout.setting_detail_list_row_multi_check;
        this.unreadColor = ResourcesCompat.getColor(context.getResources(), R.color.mail_blue_point_color, null);
        this.mode = MODE_FOLDERS;
    }

    /**
     * account must not be null. A combined account gets the two-line row, so each folder can show
     * its owner's email.
     */
    public NewPopupListAdapter(Context context, List<SFolder> folders, Account account, boolean hideUnreadCount) {
        this.context = context;
        this.folders = folders;
        this.account = account;
        if (this.account.isCombined()) {
            this.layoutId = R.layout.setting_detail_list_row_new_with_two_lines;
        } else {
            this.layoutId = R.layout.setting_detail_list_row_new;
        }
        this.unreadColor = ResourcesCompat.getColor(context.getResources(), R.color.mail_blue_point_color, null);
        this.mode = MODE_FOLDERS;
        this.hideUnreadCount = true;
    }

    /**
     * When true, only Daum and Gmail accounts are kept. Otherwise the manager's list is used as
     * is.
     */
    public NewPopupListAdapter(Context context, boolean excludeAccountTypeCheck) {
        this.context = context;
        this.layoutId = R.layout.setting_detail_list_row_new_with_two_lines;

        if (excludeAccountTypeCheck) {
            this.accounts = new ArrayList<Account>();
            List<Account> accountsTemp = AccountManager.getInstance().getAccounts();
            for (Account account : accountsTemp) {
                if (account.isDaum() || account.isGmail()) {
                    this.accounts.add(account);
                }
            }
        } else {
            this.accounts = AccountManager.getInstance().getAccounts();
        }
        this.mode = MODE_ACCOUNTS;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (this.mode == this.MODE_FOLDERS) {
            return this.folders.size();

        } else if (this.mode == this.MODE_ACCOUNTS) {
            return this.accounts.size();

        } else if (this.mode == this.MODE_STRINGS) {
            return this.items.length;
        }
        // Any other mode value reports an empty list.
        return 0;
    }

    /**
     * Returns the underlying folder, account or string, so the caller's cast must match the mode.
     */
    public Object getItemRaw(int position) {
        if (this.mode == this.MODE_FOLDERS) {
            return this.folders.get(position);

        } else if (this.mode == this.MODE_ACCOUNTS) {
            return this.accounts.get(position);
        } else if (this.mode == this.MODE_STRINGS) {
            return this.items[position];
        }
        return null;
    }

    @Override
    public CharSequence getItem(int position) {
        if (this.mode == this.MODE_FOLDERS) {
            SpannableStringBuilder style = new SpannableStringBuilder();
            SFolder folder = this.folders.get(position);
            // Unread count is appended after two spaces. Only the suffix from the end of the name
            // is colored. Example: name "Inbox" (5 chars) plus count text "3" gives "Inbox  3",
            // and the span covers 5 to 8.
            if (folder.getUnreadCount() > 0 && !this.hideUnreadCount) {
                String displayString = folder.getDisplayName() + "  " + SStringUtils.getMaxCount(folder.getUnreadCount());
                style.append(displayString).setSpan(new ForegroundColorSpan(this.unreadColor), folder.getDisplayName().length(),
                        displayString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                style.append(folder.getDisplayName());
            }
            return style;
        } else if (this.mode == this.MODE_ACCOUNTS) {
            return this.accounts.get(position).getDisplayName();
        } else if (this.mode == this.MODE_STRINGS) {
            return this.items[position];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * For a combined account, position 0 gets no account line. Other folder rows show the email of
     * the folder's account, and an empty result hides the sub line.
     */
    public String getAccountOfFolder(int position) {
        if (this.account != null && this.account.isCombined() && position == 0) {
            return "";
        }


        if (this.folders != null) {
            long accountId = this.folders.get(position).getAccountId();
            return AccountManager.getInstance().getEmailString(accountId);
        }

        return "";
    }

    final class ItemViewHolder {
        CheckBox checkBox;
        CheckBox multiCheckBox;
        TextView text;
        TextView subText;
    }

    public void setSelectedItemPosition(int position) {
        this.selectedPosition = position;
    }

    public void clearChecked() {
        checkedPositions.clear();
        checkedStates.clear();
    }

    /**
     * Records the state for this position and redraws all rows.
     */
    public void setCheckboxChecked(int position, boolean isChecked) {
        try {
            checkedStates.put(position, isChecked);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.d("NewPopupListAdapter", "[setCheckboxChecked] IndexOutOfBoundsException !!!   position : " + position);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            convertView = MailLayoutInflater.inflate(this.context, this.layoutId, null, false);

            holder = new ItemViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.popup_list_item_text);
            // Each optional view stays null in the holder when the layout lacks it, and its block
            // below is then skipped.
            if (convertView.findViewById(R.id.popup_list_item_image) != null) {
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.popup_list_item_image);
            }
            if (convertView.findViewById(R.id.popup_list_multi_check) != null) {
                holder.multiCheckBox = (CheckBox) convertView.findViewById(R.id.popup_list_multi_check);
            }
            if (convertView.findViewById(R.id.popup_list_item_text_sub) != null) {
                holder.subText = (TextView) convertView.findViewById(R.id.popup_list_item_text_sub);
            }

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Every layout used here must contain the main text view.
        holder.text.setText(getItem(position));
        if (holder.subText != null) {
            if (this.mode == this.MODE_FOLDERS) {
                String subText = getAccountOfFolder(position);
                if (TextUtils.isEmpty(subText)) {
                    holder.subText.setVisibility(View.GONE);
                } else {
                    holder.subText.setVisibility(View.VISIBLE);
                    holder.subText.setText(subText);
                }
            } else if (this.mode == this.MODE_ACCOUNTS) {
                Account account = getAccountItem(position);
                String subText = account.getEmail();
                // Accounts without an email repeat the display name on the sub line.
                if (subText != null) {
                    holder.subText.setText(subText);
                } else {
                    holder.subText.setText(getItem(position));
                }
            }
        }

        if (holder.multiCheckBox != null) {
            // Positions never set render unchecked.
            if (this.checkedStates.get(position) != null) {
                boolean isChecked = this.checkedStates.get(position).booleanValue();
                holder.multiCheckBox.setChecked(isChecked);
            } else {
                holder.multiCheckBox.setChecked(false);
            }
        }

        if (holder.checkBox != null) {
            // Single-selection mark. selectedPosition starts at 0, so the first row is marked
            // until it is set.
            if (position == this.selectedPosition) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        return convertView;
    }

    public Account getAccountItem(int position) {
        if (this.accounts != null) {
            return this.accounts.get(position);
        }
        return null;
    }

}
