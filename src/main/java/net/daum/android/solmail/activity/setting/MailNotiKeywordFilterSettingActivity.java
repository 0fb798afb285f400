/*
 * Lets the user keep a per-account list of keywords for notification filtering. Typed keywords are
 * checked for length and stored through PushKeywordDAO, and each row's remove button deletes its
 * keyword. The inner adapter owns the list, and every insert or removal calls its
 * notifyDataSetChanged. That call re-queries the store, appends a divider row when the list is not
 * empty and redraws the count title. The keywords present when the screen opens are kept in a set,
 * so that on destroy a tracking event is sent for each keyword added since.
 */
package net.daum.android.solmail.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import java.util.HashSet;
import java.util.List;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.db.PushKeywordDAO;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailToast;

public class MailNotiKeywordFilterSettingActivity extends BaseFragmentActivity {

    /**
     * Snapshot of the keywords loaded in onCreate. onDestroy compares the final list against it to
     * find additions; removals are never compared.
     */
    HashSet<String> initialKeywords = new HashSet<>();
    Account account;
    KeywordAdapter adapter;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.keyword_list) ListView keywordList;
    @BindView(R.id.setting_keyword_title) TextView keywordTitle;
    @BindView(R.id.search_input) EditText keywordInput;
    @BindView(R.id.remove_keyword_btn) View removeBtn;

    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra gives 0, which is looked up like any other id.
        long accountId = intent.getLongExtra("accountId", 0L);
        account = AccountManager.getInstance().getAccount(accountId);
        // Finishing before setContentView leaves unbinder and adapter null, which is why onDestroy
        // checks both for null.
        if (account == null) {
            removeBackStack();
            finish();
            return;
        }

        setContentView(R.layout.activity_setting_keyword_filter);
        unbinder = ButterKnife.bind(this);
        title.setText(R.string.setting_alarm_activity_keyword_title);
        // The adapter constructor queries the store at once, so adapter.models is already filled
        // when the snapshot loop below reads it.
        adapter = new KeywordAdapter(this, account);

        if(adapter.getCount() > 0) {
            // When keywords exist, this loop also visits the trailing divider row and adds its
            // keyword to the snapshot.
            for (PushKeywordDAO.Model model: adapter.models) {
                initialKeywords.add(model.getKeyword());
            }
        }

        keywordList.setAdapter(adapter);
        // Sets the keyboard action to Done, the only action onEditorAction handles.
        keywordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The count comes from the store, not from adapter.getCount(), because the adapter's size
        // also counts the divider row.
        showKeywordCount(PushKeywordDAO.getInstance().count(this, account.getId()));
    }

    /**
     * Rewrites the title as the description text followed by " (count/100)", coloring only the
     * digits of count. It runs on create and after every reload of the adapter.
     */
    final void showKeywordCount(long count){

        keywordTitle.setText(R.string.setting_alarm_activity_keyword_desc_0);

        SpannableString ss = new SpannableString(" (" + count + "/100)");
        // The span starts at index 2, after the space and the parenthesis, and covers as many
        // characters as count has digits. For 7 the text is " (7/100)" and the span is 2..3; for
        // 12 the span is 2..4, covering "12".
        ss.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.c_3e82e8, null)), 2, Long.toString(count).length() + 2, 0);
        keywordTitle.append(ss);
    }

    @OnTextChanged(R.id.search_input)
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is shown only while the input holds text; INVISIBLE keeps its space in
        // the layout.
        if (TextUtils.isEmpty(s)) {
            removeBtn.setVisibility(View.INVISIBLE);
        } else {
            removeBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enter on the keyboard stores the trimmed text. Like the add button, it checks the length,
     * handles -2 and reports duplicates. Returning true consumes the action unless the store throws
     * any other error.
     */
    @OnEditorAction(R.id.search_input)
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The check is needed because the listener is called for other editor actions too, and
        // those must return false.
        if (v.getId() == R.id.search_input && actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                String keyword = v.getText().toString().trim();
                // Only a length of exactly 1 gets the minimum message here. An empty string passes
                // every check, skips the insert and just clears the input.
                if (keyword.length() == 1) {
                    MailToast.makeText(R.string.setting_alarm_activity_keyword_min_limit_noti).show();
                } else if (keyword.length() > 20) {
                    MailToast.makeText(R.string.setting_alarm_activity_keyword_max_limit_noti).show();
                } else if (!TextUtils.isEmpty(keyword)) {
                    // Every keyword added from this screen is stored with type 1.
                    long result = PushKeywordDAO.getInstance().insert(this, account.getId(), 1, keyword);
                    // A -2 result only shows the desc_2 message; any other value reloads the list
                    // and the count title.
                    if (result == -2L) {
                        MailToast.makeText(R.string.setting_alarm_activity_keyword_desc_2).show();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // The input is cleared after every handled Done, whether the keyword was stored,
                // rejected or empty.
                keywordInput.clearComposingText();
                keywordInput.setText("");
                return true;
            } catch (SQLiteConstraintException e) {
                e.printStackTrace();
                MailToast.makeText(R.string.setting_alarm_activity_keyword_dup_noti).show();
                keywordInput.clearComposingText();
                keywordInput.setText("");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @OnClick({ R.id.add_keyword_btn, R.id.prev_icon, R.id.remove_keyword_btn })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_keyword_btn:
                try {
                    // Unlike the Enter path, an empty input gets its own message here. The test <
                    // 2 gives the same result as == 1 for non-empty text.
                    String text = keywordInput.getText().toString().trim();

                    if(TextUtils.isEmpty(text)){
                        MailToast.makeText(R.string.setting_alarm_activity_keyword_empty_noti).show();
                    } else if(text.length() < 2){
                        MailToast.makeText(R.string.setting_alarm_activity_keyword_min_limit_noti).show();
                    } else if(text.length() > 20){
                        MailToast.makeText(R.string.setting_alarm_activity_keyword_max_limit_noti).show();
                    } else {
                        // Same insert call and -2 handling as onEditorAction.
                        long result = PushKeywordDAO.getInstance().insert(this, account.getId(), 1, text);
                        if(result == -2L) {
                            MailToast.makeText(R.string.setting_alarm_activity_keyword_desc_2).show();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (SQLiteConstraintException e){
                    e.printStackTrace();
                    MailToast.makeText(R.string.setting_alarm_activity_keyword_dup_noti).show();
                } catch (Exception e){
                    // Other errors go to LogUtils instead of being printed.
                    LogUtils.exception(e);
                }

            // The add case has no break, so after any add attempt control falls through to this
            // case. The input is then cleared, even after a rejected or failed insert.
            case R.id.remove_keyword_btn:
                keywordInput.clearComposingText();
                keywordInput.setText("");
                break;

            case R.id.prev_icon:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Bindings are cleared first; the tracking loop below reads only the adapter, never the
        // bound views.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if(adapter != null && adapter.getCount() > 0) {
            for (PushKeywordDAO.Model model: adapter.models) {
                // Only keywords missing from the opening snapshot are sent, and the isEmpty check
                // skips rows with a null or empty keyword. A keyword that is removed and added
                // again during the same visit is in the snapshot, so it is not sent.
                if(!initialKeywords.contains(model.getKeyword()) && !TextUtils.isEmpty(model.getKeyword())) {
                    TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.SETTING, TrackedLogManager.EventName.STATUS_NOTIFICATION_EXCEPT_KEYWORD, model.getKeyword(), null);
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Adapter over the account's stored keywords. It also handles clicks on each row's remove
     * button and finds that row's model through the button tag.
     */
    final class KeywordAdapter extends BaseAdapter implements View.OnClickListener {
        Context context;
        Account account;
        List<PushKeywordDAO.Model> models;

        public KeywordAdapter(Context context, Account account) {
            this.context = context;
            this.account = account;
            loadKeywords();
        }

        /**
         * Replaces models with a fresh query result on each call. The divider is appended only
         * when at least one keyword exists, so an empty store shows no rows at all.
         */
        private void loadKeywords() {
            models = PushKeywordDAO.getInstance().query(context, account.getId());
            if (models.size() > 0) {
                // trailing divider row
                models.add(new PushKeywordDAO.Model(-1L));
            }
        }

        @Override
        public final int getCount() {
            return models.size();
        }

        private PushKeywordDAO.Model getModel(int position){
            return models.get(position);
        }

        @Override
        public final Object getItem(int position) {
            return getModel(position);
        }

        @Override
        public final long getItemId(int position) {
            return models.get(position).getId();
        }

        /**
         * Keyword rows keep a holder in the view tag and divider rows get no tag. Because
         * getViewTypeCount returns 2, ListView reuses a view only for a row of the same type, so a
         * reused keyword row always has a holder.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            KeywordViewHolder holder = null;
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    convertView = MailLayoutInflater.inflate(context, R.layout.setting_keyword_filter_list_item, null, false);
                    holder = new KeywordViewHolder();
                    holder.keywordTitle = (TextView) convertView.findViewById(R.id.keyword_title);
                    holder.removeButton = convertView.findViewById(R.id.keyword_remove_btn);
                    convertView.setTag(holder);
                } else {
                    convertView = MailLayoutInflater.inflate(context, R.layout.divider_row_middle, null, false);
                }
            } else {
                holder = (KeywordViewHolder)convertView.getTag();
            }

            if (getItemViewType(position) == 0) {
                PushKeywordDAO.Model model = getModel(position);
                holder.keywordTitle.setText(model.getKeyword());
                // The button is tagged again with the current model on every bind, so a reused
                // view deletes the row it now shows.
                holder.removeButton.setOnClickListener(this);
                holder.removeButton.setTag(model);
            }

            return convertView;
        }

        @Override
        public final void onClick(View v) {
            if (v.getId() == R.id.keyword_remove_btn) {
                if (v.getTag() instanceof PushKeywordDAO.Model) {
                    PushKeywordDAO.Model model = (PushKeywordDAO.Model) v.getTag();
                    try {
                        // Deletes by the account id, type and keyword of the tagged model, not by
                        // row position. If removal throws, the error is printed and the list is
                        // not reloaded.
                        PushKeywordDAO.getInstance().remove(context, model.getAccountId(), model.getType(), model.getKeyword());
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Reloading before super makes the ListView read the new models. The count title is
         * refreshed from the store on every change, including changes made by the activity's
         * insert paths.
         */
        @Override
        public final void notifyDataSetChanged() {
            loadKeywords();
            showKeywordCount(PushKeywordDAO.getInstance().count(context, account.getId()));
            super.notifyDataSetChanged();
        }

        /**
         * Rows whose model type is -1 use the divider layout (view type 1); every other type is a
         * keyword row (view type 0). Returned values must stay within 0 to getViewTypeCount() - 1.
         */
        @Override
        public final int getItemViewType(int position) {
            int model_type = getModel(position).getType();
            if (model_type == -1) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public final int getViewTypeCount() {
            return 2;
        }

        final class KeywordViewHolder {
            TextView keywordTitle;
            View removeButton;
        }
    }
}
