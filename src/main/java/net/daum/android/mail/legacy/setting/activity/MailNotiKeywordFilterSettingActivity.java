package net.daum.android.mail.legacy.setting.activity;

import android.view.inputmethod.EditorInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.actionbar.DispatchTextWatcher;
import app.base.BaseAppCompatActivity;
import app.dao.KeywordRecord;
import app.dao.MailDao;
import app.mail.util.MailUtils;
import androidx.core.content.res.ResourcesCompat;
import app.search.ui.ServiceLocator;
import app.setting.ui.EditorActionListener;
import app.setting.ui.KeywordFilterAdapter;
import app.setting.ui.KeywordFilterClickListener;
import app.ui.Logger2;

import mail.sync4.MailHelper;

import java.util.HashSet;
import java.util.Iterator;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;

public class MailNotiKeywordFilterSettingActivity extends BaseAppCompatActivity {
    public Account account;
    public ListView keywordList;
    public KeywordFilterAdapter keywordAdapter;
    public final HashSet keywords = new HashSet();
    public EditText keywordInput;
    public TextView titleView;
    public TextView keywordCountView;
    public ImageView removeKeywordButton;
    public DispatchTextWatcher keywordTextWatcher = null;

    public final boolean addKeyword(CharSequence text) {
        try {
            String keyword = text.toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                MailHelper.makeToastFromResId(R.string.setting_alarm_activity_keyword_empty_noti).show();
            } else if (keyword.length() < 2) {
                MailHelper.makeToastFromResId(R.string.setting_alarm_activity_keyword_min_limit_noti).show();
            } else if (keyword.length() > 20) {
                MailHelper.makeToastFromResId(R.string.setting_alarm_activity_keyword_max_limit_noti).show();
            } else if (MailDao.SIXTH_INSTANCE.insertPushKeyword(this.account.getId(), this, keyword) != -2L) {
                return true;
            } else {
                MailHelper.makeToastFromResId(R.string.setting_alarm_activity_keyword_desc_2).show();
            }
        } catch (SQLiteConstraintException e) {
            Logger2.error("MailNotiKeywordFilterSettingActivity", "addFilterKeyword", e);
            MailHelper.makeToastFromResId(R.string.setting_alarm_activity_keyword_dup_noti).show();
        } catch (Exception e) {
            Logger2.error("MailNotiKeywordFilterSettingActivity", "addFilterKeyword", e);
        }
        return false;
    }

    public final void showKeywordCount(long count) {
        this.keywordCountView.setText(R.string.setting_alarm_activity_keyword_desc_0);
        String countText = " (" + count + "/100)";
        SpannableString spannableString = new SpannableString(countText);
        Resources resources = getResources();
        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(resources, ServiceLocator.getInstance().resolveColorRes(this, R.color.setting_keyword_point_title_color), null)), 2, Long.toString(count).length() + 2, 0);
        this.keywordCountView.append(spannableString);
    }

    @Override
    public final int getPreferredStatusBarColor() {
        return ServiceLocator.getInstance().getColor(this, getHeaderBackground());
    }

    public void onClick(View view) {
        if (view.getId() == R.id.add_keyword_btn) {
            if (addKeyword(this.keywordInput.getText())) {
                this.keywordAdapter.notifyDataSetChanged();
            }
        } else if (view.getId() == R.id.remove_keyword_btn) {
            this.keywordInput.clearComposingText();
            this.keywordInput.setText("");
        } else if (view.getId() == R.id.prev_icon) {
            handleOnBackPress();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Account account = MailUtils.getAccountManager().getAccountById(getIntent().getLongExtra("accountId", 0L));
        this.account = account;
        if (account == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_setting_keyword_filter);
        this.titleView = (TextView) findViewById(R.id.title);
        this.keywordList = (ListView) findViewById(R.id.keyword_list);
        this.keywordCountView = (TextView) findViewById(R.id.setting_keyword_title);
        this.keywordInput = (EditText) findViewById(R.id.search_input);
        this.removeKeywordButton = (ImageView) findViewById(R.id.remove_keyword_btn);
        findViewById(R.id.add_keyword_btn).setOnClickListener(new KeywordFilterClickListener(this, 0));
        findViewById(R.id.remove_keyword_btn).setOnClickListener(new KeywordFilterClickListener(this, 1));
        findViewById(R.id.prev_icon).setOnClickListener(new KeywordFilterClickListener(this, 2));
        this.keywordInput.setOnEditorActionListener(new EditorActionListener(this, 0));
        DispatchTextWatcher dispatchTextWatcher = new DispatchTextWatcher(this, 3);
        this.keywordTextWatcher = dispatchTextWatcher;
        this.keywordInput.addTextChangedListener(dispatchTextWatcher);
        this.titleView.setText(R.string.setting_alarm_activity_keyword_title);
        KeywordFilterAdapter keywordFilterAdapter = new KeywordFilterAdapter(this, this, this.account);
        this.keywordAdapter = keywordFilterAdapter;
        if (keywordFilterAdapter.keywords.size() > 0) {
            Iterator it = this.keywordAdapter.keywords.iterator();
            while (it.hasNext()) {
                this.keywords.add(((KeywordRecord) it.next()).keyword);
            }
        }
        this.keywordList.setAdapter(this.keywordAdapter);
        this.keywordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        showKeywordCount(MailDao.SIXTH_INSTANCE.getPushKeywordCount(this, this.account.getId()));
    }

    @Override
    public final void onDestroy() {
        if (this.keywordInput != null) {
            this.keywordInput.removeTextChangedListener(this.keywordTextWatcher);
        }
        super.onDestroy();
    }
}
