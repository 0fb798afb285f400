/*
 * Drives the mail search screen. Typed keywords, option checkboxes and the folder select box feed
 * updateSearch, which stores the current criteria. onForegroundChanged then queries the local
 * message store (thread or plain DAO) and refills the messages list shown by the adapter. A
 * checkedMap of message ids drives a selection mode whose toolbar runs trash, read/unread, archive
 * and move commands and then re-runs the query. Up to five recent keyword/option pairs are
 * persisted to shared preferences as one delimited string and shown as tappable rows while the box
 * is empty. isNormalMode is off while a toolbar action runs and is read by the star listener.
 */
package net.daum.android.solmail.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.adapter.SearchMessageListAdapter;
import net.daum.android.solmail.command.ArchiveMessagesCommand;
import net.daum.android.solmail.command.MoveMessagesCommand;
import net.daum.android.solmail.command.SeenMessagesCommand;
import net.daum.android.solmail.command.TrashMessagesCommand;
import net.daum.android.solmail.command.base.Command;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.command.base.CommandManager;
import net.daum.android.solmail.command.helper.MoveMessageHelper;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.ThreadMessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.env.MailProperties;
import net.daum.android.solmail.fragment.messagelist.action.MessageListActionInterface;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.SearchFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.ListUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.ThreadUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.CustomToolbar;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.android.solmail.widget.SearchFolderSelectBox;
import net.daum.android.solmail.widget.StarType;
import net.daum.android.solmail.widget.ToolbarItem;
import net.daum.android.solmail.widget.ToolbarItemFactory;
import net.daum.mf.common.BuildSettings;

public class NewSearchActivity extends BaseSyncFragmentActivity {

    @BindView(R.id.search_input) EditText searchEt;
    @BindView(R.id.search_delete_all_btn) ImageView deleteAllBtn;
    @BindView(R.id.search_detail_btn) TextView searchOptionExpandBtn;
    @BindView(R.id.search_option_layout) RelativeLayout searchOptionLayout;
    @BindView(R.id.search_suggest) LinearLayout searchSuggestLayout;
    @BindView(R.id.search_check_sender) CheckBox checkSender;
    @BindView(R.id.search_check_receiver) CheckBox checkReceiver;
    @BindView(R.id.search_check_subject) CheckBox checkSubject;
    @BindView(R.id.search_check_content) CheckBox checkContent;
    @BindView(R.id.search_check_attach) CheckBox checkAttach;
    @BindView(R.id.message_list_error_text) TextView errorText;
    @BindView(R.id.message_list_error_icon) ImageView errorIcon;
    @BindView(R.id.search_result_web_btn) RelativeLayout searchWebBtn;
    @BindView(R.id.keyboard_watcher) View rootView;
    @BindView(R.id.message_list_error) RelativeLayout errorWrap;

    @BindView(R.id.search_folder_selectbox) SearchFolderSelectBox selectBox;
    @BindView(R.id.search_listview) ListView listView;
    @BindView(R.id.search_list_toolbar) CustomToolbar toolbar;
    @BindView(R.id.checked_anchor_view) View toolbarAnchor;
    @BindView(R.id.search_title_normal) RelativeLayout titleBarNormal;
    @BindView(R.id.search_title_checked) RelativeLayout titleBarChecked;
    @BindView(R.id.search_list_checked_number) TextView titleBarCheckedNumber;
    @BindView(R.id.search_body) LinearLayout searchBody;
    @BindView(R.id.search_divider_0) View divider0;
    @BindView(R.id.anchor_divider) View dividerAnchor;

    /**
     * Keyword to option-label string, capped at five by the removeEldestEntry override set in
     * onCreate. Right after a search the labels are joined by fieldSeparator; after a reload from
     * preferences they are joined by '+'.
     */
    private Map<String, String> recentSearches;

    /** 검색어 키워드 */
    private String searchKeyword = "";
    /**
     * Bit mask of the checked fields: sender 1, receiver 2, subject 4, content 8, attachment 16.
     * The default 5 means sender plus subject.
     */
    private int searchOptions = 5;
    /**
     * Id of the folder picked in the select box. updateSearch copies it here, and it is passed to
     * the DAO query.
     */
    private long folderId;

    private static final String logTag3 = NewSearchActivity.class.getSimpleName();


    /**
     * Intent extra with an option bit mask that replaces the default 5 in onCreate.
     */
    public static final String KEY_SEARCH_OPTION = "searchOption";
    /**
     * Intent extra with initial search text; setting it into the box fires the search through
     * textWatcher.
     */
    public static final String KEY_SEARCH_TEXT = "searchText";
    /**
     * False while a toolbar action is pending, and the star listener rolls back taps in that
     * state. It changes only through setModeValue.
     */
    boolean isNormalMode = true;
    private boolean needsRefresh;
    private boolean searchLogged = false;

    /**
     * Message id to checked state, shared with the adapter for drawing rows. Entries outlive
     * unchecking as false values until the map is cleared, for example by updateToolbar when
     * nothing is checked.
     */
    final Map<Long, Boolean> checkedMap = new HashMap<Long, Boolean>();

    /** 고유한 검색 기준을 만들어 내기 위한 변수 */
    private int searchOption;
    /**
     * Value last written to EnvManager. onPause writes searchOption only when the two differ, and
     * searchOption changes only when an option checkbox is clicked.
     */
    private int lastSearchOption;

    /**
     * Search folder loaded in onCreate for id 0. All toolbar commands, star commands and message
     * reading use it as the source folder.
     */
    SFolder folder;

    SearchMessageListAdapter adapter;
    /**
     * List backing the adapter. It is cleared and refilled in place, so the adapter keeps the same
     * reference.
     */
    ArrayList<SMessage> messages;
    private Unbinder unbinder;


    /**
     * Buttons built into the selection toolbar, in this order, by ToolbarItemFactory.
     */
    private int[] toolbarItemIds = new int[] {
            R.id.toolbar_check_all,
            R.id.toolbar_trash,
            R.id.toolbar_archive,
            R.id.toolbar_read,
            R.id.toolbar_unread,
            R.id.toolbar_move,
    };

    /**
     * Binds views and wires listeners, then builds the web-search footer and sets the option
     * checkboxes from the intent. Finally it loads recent searches and shows either suggestion
     * rows or the empty-state prompt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);
        unbinder = ButterKnife.bind(this);
        this.searchEt.setOnEditorActionListener(this.editorActionListener);
        this.searchEt.addTextChangedListener(this.textWatcher);
        this.selectBox.setOnSelectFolderListener(this.selectListener);

        // Account lookup plus id 0 and SearchFolder.class yields the folder used as the command
        // source for this screen.
        folder = SFolderUtils.getFolder(getApplicationContext(), AccountManager.getInstance().getAccount(), 0L, SearchFolder.class);
        messages = new ArrayList<SMessage>();

        searchEt.setOnClickListener(this.clickListener);

        errorWrap.setClickable(true);

        ArrayList<ToolbarItem> toolbarItems = ToolbarItemFactory.create(getApplicationContext(), toolbarItemIds);
        toolbar.updateItems(toolbarItems);
        toolbar.setOnClickListener(this.clickListener);

        adapter = new SearchMessageListAdapter(this, messages, folder);
        // Clicks on parts of a row go to onMessageClick, which toggles the item through its tag.
        adapter.setOnClickListener(this.mailItemClickListener);
        adapter.setOnStarChangeListener(new NewSearchActivity$7(this));
        // The adapter reads this same map to draw checked rows, so changes made here show after
        // notifyDataSetChanged.
        adapter.setWeakCheckedMap(this.checkedMap);
        listView.setAdapter(adapter);
        // Long press starts or extends the selection; see onItemLongClick.
        listView.setOnItemLongClickListener(
                (adapterView, view, i, l) -> onItemLongClick(adapterView, view, i, l));
        listView.setOnItemClickListener(new NewSearchActivity$5(this));
        listView.setOnTouchListener(new NewSearchActivity$6(this));

        // 웹 검색을 위한 Footer 부분 추가
        LinearLayout footer = new LinearLayout(this.getApplicationContext());
        // Footer row of 86.5dp holding a centred web-search button 25dp below its top. The button
        // shares clickListener, which routes search_list_web_btn to openWebSearch.
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.convertDipToPx(this, 86.5f)));
        footer.setId(R.id.search_list_footer);

        RelativeLayout webLayout = new RelativeLayout(this.getApplicationContext());
        webLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout webBtn = new LinearLayout(this.getApplicationContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the centring rule on.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.setMargins(0, UIUtils.convertDipToPx(this, 25f), 0, 0);
        webBtn.setLayoutParams(params);
        webBtn.setOrientation(LinearLayout.HORIZONTAL);
        webBtn.setId(R.id.search_list_web_btn);
        webBtn.setOnClickListener(this.clickListener);
        webBtn.setBackgroundResource(R.drawable.selector_web_btn);
        webBtn.setMinimumHeight(UIUtils.convertDipToPx(this, 38f));

        ImageView webImg = new ImageView(this);
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgParam.gravity = Gravity.CENTER_VERTICAL;
        webImg.setLayoutParams(imgParam);
        webImg.setBackgroundResource(R.drawable.btn_i_search_small);
        webBtn.addView(webImg);

        TextView textView = new TextView(this);
        LinearLayout.LayoutParams txtParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtParam.gravity = Gravity.CENTER_VERTICAL;
        txtParam.setMargins(0, 0, UIUtils.convertDipToPx(this, 6f), 0);
        textView.setLayoutParams(txtParam);
        textView.setText(getResources().getString(R.string.search_web));
        FontUtils.applyBold(textView, false);
        textView.setTextSize(13);
        textView.setTextColor(getResources().getColor(R.color.c_666666));
        webBtn.addView(textView);

        webLayout.addView(webBtn);

        footer.addView(webLayout);

        listView.addFooterView(footer);
        // The adapter is set again after addFooterView, so the list wraps it together with the new
        // footer.
        listView.setAdapter(adapter);

        // Shows the footer only for accounts passing both account-type checks, and hides it
        // otherwise.
        setTransparentStatusBar();

        final Intent intent = getIntent();
        // searchOption and lastSearchOption start equal, so onPause persists nothing unless an
        // option checkbox is clicked.
        this.searchOption = EnvManager.getInstance().getSearchOption();
        this.lastSearchOption = this.searchOption;

        // The saved EnvManager option does not feed the checkboxes. Only the intent extra can
        // replace the default bits.
        this.searchOptions = 5;
        if (intent.hasExtra(KEY_SEARCH_OPTION)) {
            this.searchOptions = getIntent().getIntExtra(KEY_SEARCH_OPTION, this.searchOptions);
        }

        // Each checkbox mirrors one bit. For example, 5 = 0b00101 checks sender and subject only.
        checkSender.setChecked((searchOptions & 1) == 1);
        checkReceiver.setChecked((searchOptions & 2) == 2);
        checkSubject.setChecked((searchOptions & 4) == 4);
        checkContent.setChecked((searchOptions & 8) == 8);
        checkAttach.setChecked((searchOptions & 16) == 16);

        // Insertion-ordered map that drops its oldest entry when a sixth is added. Putting an
        // existing keyword replaces its options without moving it. For example, with A..E stored,
        // adding F evicts A.
        this.recentSearches = new LinkedHashMap<String, String>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                return size() > 5;
            }

        };
        // Must run after the map is created, because loading puts into it and relies on the
        // five-entry cap.
        loadRecentSearches();

        final String stext = getIntent().getStringExtra(KEY_SEARCH_TEXT);
        if (!SStringUtils.isEmpty(stext)) {
            // setText fires textWatcher, which runs updateSearch and the query for the passed
            // keyword.
            this.searchEt.setText(stext);
        }

        // With stored history, suggestion rows are shown; otherwise the prompt or no-result
        // message is shown.
        if (this.recentSearches.size() > 0) {
            reverseTransition();
        } else {
            updateSystemUi();
        }

        alignCenterWhenKeyboardOpen(this, rootView, errorWrap);
    }



    /**
     * Delegates to onEditorAction, which handles only the IME search action.
     */
    private TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> onEditorAction(v, actionId, event);

    private TextWatcher textWatcher = new TextWatcher() {

        // Runs on every edit. It toggles the clear button and suggestions and handles the fixed
        // magic strings. It then updates the criteria and re-queries. The field summary is logged
        // once until an option checkbox resets searchLogged.
        @Override
        public void afterTextChanged(Editable editable) {

            // An empty box resets the keyword and brings back the suggestion rows if any are
            // stored.
            if (editable.toString().equals("")) {
                searchKeyword = "";
                deleteAllBtn.setVisibility(View.GONE);
                if (recentSearches.size() > 0) {
                    reverseTransition();
                }
            } else {
                // Hides the suggestion rows while text is present.
                updateSystemUi();
                deleteAllBtn.setVisibility(View.VISIBLE);
                // An exact match of one of these fixed strings flips a build setting or the
                // original-message menu flag and shows a toast. The text is still searched
                // afterwards like any keyword.
                if ("##123456##".equals(editable.toString())) {
                    MailToast.makeText("debug mode on").show();
                    BuildSettings.getInstance().setBuildSettingType(0);
                }

                if ("##654321##".equals(editable.toString())) {
                    MailToast.makeText("debug mode off").show();
                    BuildSettings.getInstance().setBuildSettingType(100);
                }

                if ("##원본메일##".equals(editable.toString())) {
                    boolean newStatus = !EnvManager.getInstance().isShowOriginalMessage();
                    MailToast.makeText("원본메일보기 메뉴 status:" + newStatus).show();
                    EnvManager.getInstance().setShowOriginalMessage(newStatus);
                }
            }

            // False when both old and new keyword are empty, when the keyword is empty, or when no
            // option is checked. In those cases no query runs and nothing is logged.
            final boolean updated = updateSearch(editable.toString());
            if (updated) {
                onForegroundChanged(true);
            } else {
                return;
            }

            // Logs one o/x flag per field, in sender, receiver, subject, content order. With
            // sender and subject checked the event is 'search oxox'. The attachment option is not
            // part of it.
            if (!searchLogged) {
                StringBuilder sb = new StringBuilder("search ");
                StringBuffer fields = new StringBuffer();
                if (checkSender.isChecked()) {
                    fields.append("o");
                } else {
                    fields.append("x");
                }
                if (checkReceiver.isChecked()) {
                    fields.append("o");
                } else {
                    fields.append("x");
                }
                if (checkSubject.isChecked()) {
                    fields.append("o");
                } else {
                    fields.append("x");
                }
                if (checkContent.isChecked()) {
                    fields.append("o");
                } else {
                    fields.append("x");
                }
                sb.append(fields.toString());
                sendClick(sb.toString());
                sendClick("search " + selectBox.getSelectedFolder());
                searchLogged = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int cnt, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int cnt) {

        }

    };


    /*
        저장해놓은 최근검색을 쭉 뿌려준다.
    */
    private String entrySeparator = "^&&^";
    /**
     * Separates a keyword from its option labels in the saved string; entrySeparator separates
     * whole entries. Their lengths, 3 and 4, are repeated as literals in the trims in
     * onEditorAction and saveRecentSearches, and escaped copies appear in loadRecentSearches.
     */
    private String fieldSeparator = "$$$";


    /**
     * Rebuilds the suggestion rows from preferences, and does nothing while the detail option
     * panel is open. The onForegroundChanged(false) call switches back to normal mode and re-runs
     * the query for the current keyword.
     */
    private void reverseTransition() {
        if (searchOptionLayout.getVisibility() != View.GONE) {
            return;
        }

        loadRecentSearches();

        onForegroundChanged(false);

        searchSuggestLayout.setVisibility(View.VISIBLE);
        searchSuggestLayout.removeAllViews();
        // Rows are added at index 0, so the keyword inserted last appears on top. Entries A, B, C
        // show as C, B, A.
        for (final String keyword : recentSearches.keySet()) {
            RelativeLayout layout = (RelativeLayout) MailLayoutInflater.inflate(this, R.layout.search_suggest_row, searchSuggestLayout, false);
            TextView keywordtxt = (TextView) layout.findViewById(R.id.keyword);
            TextView optiontxt = (TextView) layout.findViewById(R.id.options);
            ImageView closeBtn = (ImageView) layout.findViewById(R.id.close);

            final String options = recentSearches.get(keyword);
            keywordtxt.setText(keyword);
            optiontxt.setText("(" + options + ")");

            // Restores the checkboxes by substring match on the stored labels, sets the keyword
            // and the adapter's highlight, and then sets the text. Setting the text fires
            // textWatcher, which runs the search.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkSender.setChecked(false);
                    checkReceiver.setChecked(false);
                    checkSubject.setChecked(false);
                    checkContent.setChecked(false);
                    checkAttach.setChecked(false);

                    if (options.contains("보낸사람")) {
                        checkSender.setChecked(true);
                    }
                    if (options.contains("받는사람")) {
                        checkReceiver.setChecked(true);
                    }
                    if (options.contains("제목")) {
                        checkSubject.setChecked(true);
                    }
                    if (options.contains("내용")) {
                        checkContent.setChecked(true);
                    }
                    if (options.contains("첨부파일")) {
                        checkAttach.setChecked(true);
                    }

                    // Assigned before setText. textWatcher then stores the same value again
                    // through updateSearch.
                    searchKeyword = keyword;

                    // Bits are recomputed from the restored checkboxes. For example, the receiver
                    // and content labels give 2 | 8 = 10.
                    searchOptions = getSearchOptionBits();
                    adapter.setSearchOption(searchOptions);
                    adapter.setSearchText(searchKeyword);

                    searchEt.setText(searchKeyword);
                    // Puts the cursor after the restored keyword.
                    searchEt.setSelection(searchKeyword.length());
                    onForegroundChanged(false);
                    sendClick("search_history");
                }

            });

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSuggestion(keyword, v);
                }

            });

            searchSuggestLayout.addView(layout, 0);
        }

        // With rows present, the empty-state icon, text and web button are hidden so they don't
        // show under the suggestions.
        if (recentSearches.size() > 0) {
            errorText.setVisibility(View.GONE);
            errorIcon.setVisibility(View.GONE);
            searchWebBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the suggestions. Only when there is no history does it show the empty-state icon and
     * text: the enter-a-keyword prompt for an empty keyword, otherwise the no-result message.
     */
    private void updateSystemUi() {
        searchSuggestLayout.setVisibility(View.GONE);
        if (recentSearches.size() == 0) {
            errorIcon.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            if (searchKeyword == null || searchKeyword.length() <= 0) {
                errorText.setText(getText(R.string.nodata_search_input_keyword));
            } else {
                errorText.setText(getText(R.string.nodata_search));
            }
        }
    }

    @Override
    public void onResume() {
        // Zero animation resources suppress the transition when this screen comes back.
        overridePendingTransition(0, 0);
        super.onResume();
        if (needsRefresh) {
            onForegroundChanged(false);
            needsRefresh = false;
        }
        // Re-queries with the current criteria and unchecks everything, so coming back from
        // another screen shows fresh results with no selection.
        onForegroundChanged(true);
        toolbar.setAnchor(toolbarAnchor);
        toolbar.makeView();
    }

    // 지난 검색에서 변경된 부분을 저장 함.
    @Override
    public void onPause() {
        // Saves the option mask only when a checkbox click changed it since the last save.
        if (this.searchOption != this.lastSearchOption) {
            this.lastSearchOption = this.searchOption;
            EnvManager.getInstance().setSearchOption(this.searchOption);
        }

        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the ButterKnife bindings; unbinder is null only if onCreate did not reach bind.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    private View.OnClickListener mailItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            onMessageClick(v);

        }
    };

    /**
     * checkMap acts only when the clicked view carries a Long id tag.
     */
    private void onMessageClick(View v) {

        checkMap(v);
        hideKeyboard();
    }

    /**
     * The range check rejects the footer, whose position equals messages.size(). With 3 results,
     * position 3 is the footer and returns false. Returning true consumes the long press.
     */
    private boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        if (pos >= 0 && pos < messages.size()) {
            // getId is autoboxed to Long, so checkMap accepts the tag.
            view.setTag(adapter.getItem(pos).getId());
            checkMap(view);
            adapter.notifyDataSetChanged();
            sendClick("long");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Toggles the id taken from the view tag. The first toggle stores true, and later toggles flip
     * the stored value. Views without a Long tag are ignored.
     */
    protected void checkMap(final View view) {

        if (view.getTag() instanceof Long) {
            final long id = (Long) view.getTag();
            if (checkedMap.containsKey(id)) {
                checkedMap.put(id, !checkedMap.get(id));
            } else {
                checkedMap.put(id, true);
            }

            // Recomputes selection count, toolbar buttons and title bar after every toggle.
            updateToolbar();
            sendClick("check");
        }

    }

    /**
     * Fades the checked title bar in over 300 ms. If an animation is already attached, the bar is
     * just made visible. The end handler shows the bar only if something is still checked.
     */
    public void showEditWithAnimation() {
        if (titleBarChecked.getAnimation() != null) {
            titleBarChecked.setVisibility(View.VISIBLE);
            // 이미 애니메션 동작중이면 애니메이션을 실행시키지 않음.
            return;
        }

        Animation.AnimationListener mListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int checkedNumber = getCheckedMessages().size();
                if (checkedNumber > 0) {
                    // 실제로 보여주는 부분
                    titleBarChecked.setVisibility(View.VISIBLE);
                }
            }
        };
        AnimUtils.alphaAnim(titleBarChecked, 0f, 1f, 0, 300, mListener);

    }

    /**
     * Fades out only a bar that is visible. The end handler hides it only when nothing is checked,
     * so a re-selection during the fade keeps the bar.
     */
    public void hideEditWithAnimation() {
        if (titleBarChecked.getAnimation() != null) {
            titleBarChecked.setVisibility(View.GONE);
            // 이미 애니메션 동작중이면 애니메이션을 실행시키지 않음.
            return;
        }

        Animation.AnimationListener mListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int checkedNumber = getCheckedMessages().size();
                if (checkedNumber == 0) {
                    titleBarChecked.setVisibility(View.GONE);
                }
            }
        };
        if (titleBarChecked.getVisibility() == View.VISIBLE) {
            AnimUtils.alphaAnim(titleBarChecked, 1f, 0f, 0, 300, mListener);
        }
    }

    /**
     * Runs the local search for the current criteria. false switches back to normal mode and keeps
     * the selection; true unchecks everything first. Nothing is queried when the selected folder's
     * account is not found.
     */
    private void onForegroundChanged(boolean foreground) {
        if (!foreground) {
            setModeValue(1);
        } else {
            setAllChecked(false);
        }

        final SFolder searchFolder = this.selectBox.getSelectedFolder();
        // The account comes from the select box's folder, not from the search folder in the folder
        // field.
        Account account = AccountManager.getInstance().getAccount(searchFolder.getAccountId());
        if (account == null) {
            return;
        }

        try {
            // A keyword of only spaces clears the list instead of querying.
            if (this.searchKeyword != null && this.searchKeyword.trim().length() == 0) {
                setResults((List<SMessage>) null);
                return;
            }

            // Keywords over 50 characters are cut. setText fires textWatcher, which stores the
            // 50-character keyword and searches with it, so the selection lands at 50. A
            // 60-character paste becomes 50 characters plus a warning, and this call returns.
            if ((searchKeyword.length() > 50)) {
                searchEt.setText(searchKeyword.substring(0, 50));
                searchEt.setSelection(searchKeyword.length());
                snackbarWarn(getString(R.string.error_search_max_length), null, null);
                return;
            }

            // Thread view queries threads. At most 100 results come back for the folder id,
            // keyword and option bits.
            final MessageDAO messageDAO = EnvManager.getInstance().isThreadView() ? ThreadMessageDAO.getInstance() : MessageDAO.getInstance();
            setResults(messageDAO.getSearchMessages(this, account, folderId, searchKeyword, searchOptions, 100));
            if (foreground) {
                // Only the foreground case scrolls back to the top; refreshes after an action keep
                // the position.
                listView.setSelection(0);
            }
        } catch (Exception e) {
            // Query errors are only reported, and the current list stays as it was.
            LogUtils.makeCrashReport(logTag3, "SEARCH_ERROR", e);
        }
    }

    /**
     * Replaces the list in place. Null or empty results also clear the selection map, and the
     * no-result text is set only for a non-empty keyword.
     */
    private void setResults(final List<SMessage> results) {
        messages.clear();

        if (results != null && results.size() > 0) {
            messages.addAll(results);
        } else {
            checkedMap.clear();
            if (this.searchKeyword.length() > 0) {
                errorText.setText(R.string.nodata_search);
            }
        }
        updateListView();
    }

    /**
     * 검색기준과 검색어를를 갱신함.
     */
    private boolean updateSearch(final String keyword) {
        // Options and folder are always copied from the UI, even when this returns false.
        final int newOptions = getSearchOptionBits();
        final long newFolderId = this.selectBox.getSelectedFolder().getId();
        this.searchOptions = newOptions;
        this.folderId = newFolderId;

        // Both the previous and the new keyword are empty. The list and footer are reset, and with
        // no history the prompt is shown.
        if (SStringUtils.isEmpty(this.searchKeyword) && SStringUtils.isEmpty(keyword)) {
            // 빈값이면 검색 안함.
            messages.clear();
            checkedMap.clear();
            updateListView();
            hideFooter();
            searchWebBtn.setVisibility(View.GONE);
            if (recentSearches.size() == 0) {
                errorIcon.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getText(R.string.nodata_search_input_keyword));
            }
            return false;
        } else {
            // The old or the new keyword is non-empty. The footer and web button are set up and
            // the no-result text is prepared; errorWrap shows it only when the list ends up empty.
            setTransparentStatusBar();

            errorIcon.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(getText(R.string.nodata_search));

            Account account = AccountManager.getInstance().getAccount(this.folder.getAccountId());
            // The web search button is shown only for accounts of the provider value tested here.
            if (account != null && account.getServiceProvider() == MailServiceProvider.DAUM) {
                searchWebBtn.setVisibility(View.VISIBLE);
            } else {
                searchWebBtn.setVisibility(View.GONE);
            }
        }

        this.searchKeyword = keyword;

        // The listener gets the raw keyword and new bits on every update that passes the empty
        // check above.
        if (this.dataChangeListener != null) {
            this.dataChangeListener.change(keyword, newOptions);
        }

        // Example: clearing the box after 'abc' passes the check above, since the old keyword was
        // 'abc', but is empty here. So the list is cleared and false is returned.
        final boolean needsClear = SStringUtils.isEmpty(this.searchKeyword)
                || this.searchOptions == 0;
        if (needsClear) {
            messages.clear();
            checkedMap.clear();
            updateListView();
        }

        return (needsClear == false);
    }

    /**
     * Shows the web-search footer if it is attached and the account passes either account-type
     * check; otherwise hides it.
     */
    private void setTransparentStatusBar() {
        if (listView.findViewById(R.id.search_list_footer) != null &&
                (getAccount().isDaum() || getAccount().isImapDaum())) {
            listView.findViewById(R.id.search_list_footer).setVisibility(View.VISIBLE);
        } else {
            hideFooter();
        }
    }

    private void hideFooter() {
        if (listView.findViewById(R.id.search_list_footer) != null) {
            listView.findViewById(R.id.search_list_footer).setVisibility(View.GONE);
        }
    }

    /**
     * 에디트 텍스트에 입력된 문자열로 검색하도록 함.
     */
    private boolean searchFromInput() {
        // Uses the box text as it stands, untrimmed.
        return updateSearch(this.searchEt.getText().toString());
    }

    /**
     * Picking a folder re-runs the search with the current text. Opening the picker hides the
     * keyboard.
     */
    private SearchFolderSelectBox.OnSearchSelectListener selectListener = new SearchFolderSelectBox.OnSearchSelectListener() {

        @Override
        public void select(long id) {

            if (searchFromInput()) {
                onForegroundChanged(true);
            }
        }


        @Override
        public void open() {
            NewSearchActivity.this.hideKeyboard();
        }
    };

    /**
     * Only warns when every option is unchecked. Callers still go on, and updateSearch then clears
     * the list because the bits are 0.
     */
    private void checkSearchOptions() {
        final int options = getSearchOptionBits();
        if (options == 0) {
            snackbar(getString(R.string.search_no_options), null, null);
        }
    }

    /**
     * ORs one bit per checked field. Receiver, subject and attachment give 2 | 4 | 16 = 22.
     */
    private int getSearchOptionBits() {
        int result = 0;
        result |= (this.checkSender.isChecked() ? 1 : 0);
        result |= (this.checkReceiver.isChecked() ? 2 : 0);
        result |= (this.checkSubject.isChecked() ? 4 : 0);
        result |= (this.checkContent.isChecked() ? 8 : 0);
        result |= (this.checkAttach.isChecked() ? 16 : 0);
        return result;
    }

    /**
     * Package-private so the touch listener and the star callback can call it.
     */
    final void hideKeyboard() {
        final InputMethodManager methodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        methodManager.hideSoftInputFromWindow(this.searchEt.getWindowToken(), 0);
    }

    private void hideKeyboardAndSearch() {
        hideKeyboard();
        if (searchFromInput()) {
            onForegroundChanged(true);
        }
    }

    /**
     * Only the IME search action is handled. An input that trims to empty shows a prompt and
     * returns true, consuming the action.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // 서치상자에서 검색 클릭시 키보드를 내린다.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            String keyword = view.getText().toString().trim();

            if (TextUtils.isEmpty(keyword) == true) {
                snackbar(getString(R.string.nodata_search_input_keyword), null, null);
                return true;
            }
            // Warns first about missing options, then searches.
            checkSearchOptions();
            hideKeyboardAndSearch();

            // Only searches with a keyword and at least one option go into the history.
            if (this.searchKeyword != null && this.searchKeyword.length() != 0 && getSearchOptionBits() != 0) {
                String options = "";

                // History keeps searchKeyword, which updateSearch set from the untrimmed input,
                // not the trimmed local.
                keyword = this.searchKeyword;
                if (checkSender.isChecked()) {
                    options += "보낸사람" + this.fieldSeparator;
                }
                if (checkReceiver.isChecked()) {
                    options += "받는사람" + this.fieldSeparator;
                }
                if (checkSubject.isChecked()) {
                    options += "제목" + this.fieldSeparator;
                }
                if (checkContent.isChecked()) {
                    options += "내용" + this.fieldSeparator;
                }

                if (checkAttach.isChecked()) {
                    options += "첨부파일" + this.fieldSeparator;
                }

                // Drops the trailing 3-character fieldSeparator. Sender and subject give
                // '보낸사람$$$제목$$$', then '보낸사람$$$제목'.
                if (options.length() >= 3) {
                    options = options.substring(0, options.length() - 3);
                }
                // Searching a stored keyword again replaces its options in place, while a sixth
                // new keyword evicts the oldest.
                this.recentSearches.put(keyword, options);

                saveRecentSearches();
            }

            TrackedLogManager.sendEvent("MAIN_MANGO", TrackedLogManager.EventCategory.GENERAL, TrackedLogManager.EventName.SEARCH_KEYWORDS, this.searchKeyword, null);

            // Returning false leaves the search action unconsumed.
            return false;
        }
        return false;
    }

    /**
     * Bound by ButterKnife for these ids. Every click also falls through to clickListener, which
     * sets action mode and then, since none of these is a toolbar id, resets to normal mode in its
     * default branch.
     */
    @OnClick( {R.id.search_back_btn, R.id.search_result_web_btn,
            R.id.search_check_sender, R.id.search_check_receiver, R.id.search_check_subject,
            R.id.search_check_content, R.id.search_check_attach, R.id.search_detail_btn,
            R.id.search_list_checked_number, R.id.search_delete_all_btn, R.id.search_checked_back_icon} )
    public void ButtonClick(View v) {
        switch (v.getId()) {
            case R.id.search_back_btn: {
                // Sets the result before finish so the caller receives it.
                this.sendResult();
                finish();
                sendClick("cancel");
                break;
            }
            case R.id.search_list_checked_number:
            case R.id.search_checked_back_icon: {
                setAllChecked(false);
                sendClick("search uncheck all");
                break;
            }
            case R.id.search_delete_all_btn: {
                // Emptying the text fires textWatcher, which clears the keyword and shows
                // suggestions.
                searchEt.setText("");
                this.searchEt.requestFocus();
                break;
            }
            case R.id.search_detail_btn: {
                // Toggles the option panel. Closing it with an empty box and stored history
                // rebuilds the suggestions, which reverseTransition skips while the panel is open.
                if (searchOptionLayout.getVisibility() == View.GONE) {
                    updateSystemUi();
                    searchOptionLayout.setVisibility(View.VISIBLE);
                    searchOptionExpandBtn.setTextColor(0xFF3E82E8);
                    searchOptionExpandBtn.setContentDescription(getString(R.string.accessibility_search_collapse_detail_layout));
                    sendClick("search detail option open");
                } else if (searchOptionLayout.getVisibility() == View.VISIBLE) {
                    searchOptionLayout.setVisibility(View.GONE);
                    searchOptionExpandBtn.setTextColor(0xFF666666);
                    searchOptionExpandBtn.setContentDescription(getString(R.string.accessibility_search_expand_detail_layout));
                    if (searchEt.getText().toString().equals("") && recentSearches.size() > 0) {
                        reverseTransition();
                    }
                    sendClick("search detail option close");
                }

                break;
            }
            case R.id.search_check_sender:
            case R.id.search_check_receiver:
            case R.id.search_check_subject:
            case R.id.search_check_content:
            // Any option checkbox warns when none are left, records the bits for onPause, allows
            // one more log line, and searches again.
            case R.id.search_check_attach:
                checkSearchOptions();
                this.searchOption = getSearchOptionBits();
                this.searchLogged = false;
                hideKeyboardAndSearch();
                break;
            case R.id.search_result_web_btn:
                openWebSearch();
                sendClick("searchweb");
                break;
            default: {
                break;
            }
        }
        clickListener.onClick(v);
    }

    /**
     * Needs a keyword of at least 2 characters; 'a' opens an explanatory dialog instead. Without a
     * connection only a warning is shown.
     */
    private void openWebSearch() {
        if (searchKeyword.length() > 1) {
            if (NetworkUtils.checkInternetConnection(this)) {
                ActivityUtils.openDaumWeb(this, AccountManager.getInstance().getAccount(
                        this.selectBox.getSelectedFolder().getAccountId()),
                        buildWebSearchUrl(), true);
                sendClick("searchweb");
            } else {
                snackbarWarn(getString(R.string.error_network), null, null);
            }
        } else {
            dialog = new NewMailDialog.Builder(this)
                    .setTitle(R.string.dialog_web_search_title)
                    .setMessage(R.string.dialog_web_search_message)
                    .setPositiveButton()
                    .create();
            dialog.show();
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The footer web button opens web search. Every other id is treated as a toolbar
            // action.
            if (view.getId() == R.id.search_list_web_btn) {
                openWebSearch();
                sendClick("searchweb");
            } else {
                // The selection is captured before the mode change and passed to the action.
                ArrayList<SMessage> selecteds = getCheckedMessages();
                // Mode 2 marks an action in progress so star taps roll back. The command
                // callbacks, guard dialogs and the default branch return to mode 1.
                setModeValue(2);

                switch (view.getId()) {
                    case R.id.toolbar_check_all: {
                        checkAllButton();
                        break;
                    }
                    case R.id.toolbar_trash: {
                        boolean needConfirm = false;
                        // If any selected message is starred, deleting asks for confirmation
                        // first.
                        for (SMessage m : selecteds) {
                            if (StarType.parse(m.getFlag()) == StarType.ON) {
                                needConfirm = true;
                                break;
                            }
                        }

                        if (needConfirm) {
                            new NewMailDialog.Builder(NewSearchActivity.this)
                                    .setTitle(R.string.dialog_title_delete_important)
                                    .setMessage(R.string.dialog_message_delete_important)
                                    .setDefaultButton()
                                    .setOnButtonClickListener((d, which) -> onTrashConfirm(selecteds, d, which))
                                    .create()
                                    .show();
                        } else {
                            actionListener.actionTrash(selecteds);
                            sendClick("toolbar delete");
                        }
                        break;
                    }
                    case R.id.toolbar_delete: {
                        actionListener.actionDelete(selecteds);
                        sendClick("toolbar fulldelete");
                        break;
                    }
                    case R.id.toolbar_archive: {
                        actionListener.actionArchive(selecteds);
                        sendClick("toolbar archive");
                        break;
                    }
                    case R.id.toolbar_move: {
                        actionListener.actionMove(selecteds);
                        sendClick("toolbar move");
                        break;
                    }
                    case R.id.toolbar_read: {
                        actionListener.actionRead(selecteds, true);
                        sendClick("toolbar read");
                        break;
                    }
                    case R.id.toolbar_unread: {
                        actionListener.actionRead(selecteds, false);
                        sendClick("toolbar unread");
                        break;
                    }
                    case R.id.toolbar_rewrite: {
                        actionListener.actionReWrite(selecteds);
                        sendClick("toolbar rewrite");
                        break;
                    }
                    case R.id.toolbar_search: {
                        actionListener.actionSearch(selecteds);
                        sendClick("toolbar search");
                        break;
                    }
                    default: {
                        setModeValue(1);
                        break;
                    }
                }
            }
        }
    };

    /**
     * 주어진 선택된 목록의 메시지 객체를 반환 한다.
     */
    private ArrayList<SMessage> getCheckedMessages() {
        // Walks the current list in order and keeps messages whose map value is true. Ids of
        // messages no longer listed are ignored.
        final ArrayList<SMessage> checkedMessges = new ArrayList<SMessage>();
        if (this.messages != null) {
            for (final SMessage message : this.messages) {
                if (this.checkedMap.containsKey(message.getId())
                        && this.checkedMap.get(message.getId()).booleanValue()) {
                    checkedMessges.add(message);
                }
            }
        }
        return checkedMessges;
    }

    /**
     * Writes the flag for every listed message, then calls updateToolbar, which clears the whole
     * map when nothing ends up checked.
     */
    private void setAllChecked(final boolean isAllChecked) {
        if (this.messages != null) {
            for (final SMessage message : this.messages) {
                this.checkedMap.put(message.getId(), isAllChecked);
            }
            updateListView();
            updateToolbar();
        }
    }

    /**
     * 전체 선택 버튼 틀릭 이벤트를 처리함.
     */
    public void checkAllButton() {
        // When every listed message is checked, including an empty list where 0 == 0, this
        // unchecks all. Otherwise it checks all only while the checked title bar is visible.
        if (this.messages.size() == getCheckedMessages().size()) {
            // 전체 선택 해제
            sendClick("toolbar uncheckall");
            setAllChecked(false);
            checkedMap.clear();
            ListUtils.setListMode(0);
        } else if (titleBarChecked != null && titleBarChecked.getVisibility() == View.VISIBLE) {
            // 전체 선택
            sendClick("toolbar checkall");
            setAllChecked(true);
        }
    }

    /**
     * Derives toolbar state from the checked messages: read/unread buttons, title bar, list mode,
     * divider, status bar style and move button.
     */
    private void updateToolbar() {
        List<SMessage> selecteds = getCheckedMessages();
        preToggleToolbar(selecteds);

        int size = selecteds.size();

        // 0 means no account seen yet. The first message sets it, and the first mismatch stops the
        // loop. Account ids 3, 3, 5 hide the move button; 3, 3 keep it.
        long firstAccountId = 0L;
        boolean isTheSameAccount = true;
        for (SMessage m : selecteds) {
            if (firstAccountId == 0L) {
                firstAccountId = m.getAccountId();
                continue;
            }
            if (firstAccountId != m.getAccountId()) {
                isTheSameAccount = false;
                break;
            }
        }

        // With no selection, list mode is left, the checked bar fades out, stale false entries are
        // dropped, and divider and status bar style are restored.
        if (size < 1) {
            ListUtils.setListMode(0);
            hideEditWithAnimation();
            checkedMap.clear();
            divider0.setVisibility(View.VISIBLE);
            setStatusBarStyleLight(false);

        } else {
            ListUtils.setListMode(1);


            // With two or more checked the count shows at once. The first check fades the bar in
            // if it is not already visible.
            if (size >= 2) {
                titleBarCheckedNumber.setVisibility(View.VISIBLE);
            } else {
                if (titleBarChecked.getVisibility() != View.VISIBLE) {
                    showEditWithAnimation();
                }

            }

            divider0.setVisibility(View.GONE);
            setStatusBarStyleLight(true);
            // The count is read fresh from the map after the visibility changes.
            titleBarCheckedNumber.setText(Integer.toString(getCheckedMessages().size()));
        }

        // move 버튼 처리
        if (isTheSameAccount) {
            toolbar.setVisibility(R.id.toolbar_move, View.VISIBLE);
        } else {
            toolbar.setVisibility(R.id.toolbar_move, View.GONE);
        }

    }

    /**
     * Shows unread when any selected message is read, and read when any is unread. Three selected
     * with one read show both; all three read show only unread.
     */
    protected void preToggleToolbar(final List<SMessage> selecteds) {
        if (selecteds == null) {
            return;
        }

        int readedCount = ThreadUtils.countRead(selecteds);
        if (readedCount > 0) {
            toolbar.setVisibility(R.id.toolbar_unread, View.VISIBLE);
        } else {
            toolbar.setVisibility(R.id.toolbar_unread, View.GONE);
        }

        if (readedCount < selecteds.size()) {
            toolbar.setVisibility(R.id.toolbar_read, View.VISIBLE);
        } else {
            toolbar.setVisibility(R.id.toolbar_read, View.GONE);
        }
    }

    /**
     * 1 is normal mode. Any other value, 2 in this class, is action mode.
     */
    protected void setModeValue(int value) {
        if (value == 1) {
            isNormalMode = true;
        } else {
            isNormalMode = false;
        }
    }

    /**
     * 목록을 갱신한다.
     */
    private void updateListView() {
        // The list shows when there are results; otherwise errorWrap with the current message
        // shows.
        searchBody.setVisibility(View.VISIBLE);
        if (messages.size() > 0) {
            updateSystemUi();

            listView.setVisibility(View.VISIBLE);
            errorWrap.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            errorWrap.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Trashes only on the positive button, and the dialog is dismissed either way.
     */
    private void onTrashConfirm(ArrayList<SMessage> selecteds, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            actionListener.actionTrash(selecteds);
            sendClick("toolbar delete");
        }
        dialog.dismiss();
    }

    /**
     * Re-runs the query in normal mode without clearing the selection.
     */
    public void updateFromRead() {
        onForegroundChanged(false);
    }

    /**
     * Implements the toolbar actions; interface methods with empty bodies do nothing here. Each
     * implemented action first asks SFolderUtils.checkAction, and if refused shows a guide dialog
     * and restores normal mode. On success the list is refreshed, unchecked and re-queried, which
     * also restores normal mode.
     */
    private MessageListActionInterface actionListener = new MessageListActionInterface() {

        @Override
        public void actionTransmit(ArrayList<SMessage> arr) {
        }

        @Override
        public void actionSpam(ArrayList<SMessage> arr) {
        }

        @Override
        public void actionTrash(final ArrayList<SMessage> selecteds, final boolean isMoveNextMessage, final boolean consume) {
        }

        @Override
        public void actionTrash(final ArrayList<SMessage> selecteds) {
            if (!SFolderUtils.checkAction(selecteds, R.id.toolbar_trash)) {
                dialog = new NewMailDialog.Builder(NewSearchActivity.this)
                        .setTitle(R.string.dialog_title_guide)
                        .setPositiveButton()
                        .setMessage(R.string.search_message_action_check_delete)
                        .create();
                dialog.show();
                setModeValue(1);
                return;
            }

            // Runs against the search folder. The result is the list of trashed messages, whose
            // size goes into the snackbar.
            new TrashMessagesCommand(getApplicationContext())
                    .setParams(folder, selecteds, true, folder.isThreadView())
                    .setCallback(new CommandCallback() {
                        @Override
                        public void success(Object result) {
                            List<SMessage> selecteds = (List<SMessage>) result;

                            updateListView();
                            setAllChecked(false);
                            // Re-queries and switches back to normal mode.
                            onForegroundChanged(false);

                            snackbar(SStringUtils.getTemplateMessage(getApplicationContext(), R.string.toast_delete_complete, String.valueOf(selecteds.size())), null, null);

                            // History is synced only when the last registered command is of this
                            // kind.
                            Command command = CommandManager.getInstance().getLastCommand();
                            if (command instanceof TrashMessagesCommand) {
                                ((TrashMessagesCommand) command).syncHistory();
                            }
                        }

                        @Override
                        public boolean failure(Exception e) {
                            // Restores normal mode, then leaves the default failure handling to
                            // the base callback.
                            setModeValue(1);
                            return super.failure(e);
                        }
                    })
                    .execute(NewSearchActivity.this);
        }

        @Override
        public void actionSearch(ArrayList<SMessage> arr) {
        }

        @Override
        public void actionReWrite(ArrayList<SMessage> arr) {
        }

        @Override
        public void actionRead(final ArrayList<SMessage> selecteds, final boolean isRead) {
            if (!SFolderUtils.checkAction(selecteds, isRead ? R.id.toolbar_read : R.id.toolbar_unread)) {
                dialog = new NewMailDialog.Builder(NewSearchActivity.this)
                        .setTitle(R.string.dialog_title_guide)
                        .setPositiveButton()
                        .setMessage(isRead ? R.string.search_message_action_check_read : R.string.search_message_action_check_unread)
                        .create();
                dialog.show();
                setModeValue(1);
                return;
            }

            // The same flow as trash, with isRead choosing the command direction and the snackbar
            // text.
            new SeenMessagesCommand(getApplicationContext())
                    .setParams(folder, selecteds, isRead, folder.isThreadView())
                    .setCallback(new CommandCallback() {
                        @Override
                        public void success(Object result) {
                            List<SMessage> mailIds = (List<SMessage>) result;
                            updateListView();
                            setAllChecked(false);
                            onForegroundChanged(false);
                            snackbar(SStringUtils.getTemplateMessage(getApplicationContext(), isRead ? R.string.toast_read_template : R.string.toast_unread_template, String.valueOf(mailIds.size())), null, null);
                        }

                        @Override
                        public boolean failure(Exception e) {
                            setModeValue(1);
                            return super.failure(e);
                        }
                    }).execute(NewSearchActivity.this);
        }


        @Override
        public void actionMove(final ArrayList<SMessage> selecteds) {
            if (!SFolderUtils.checkAction(selecteds, R.id.toolbar_move)) {
                dialog = new NewMailDialog.Builder(NewSearchActivity.this)
                        .setTitle(R.string.dialog_title_guide)
                        .setPositiveButton()
                        .setMessage(R.string.search_message_action_check_move)
                        .create();
                dialog.show();
                setModeValue(1);
                return;
            }

            ArrayList<Long> forbiddenFolderIds = new ArrayList<Long>();
            // A real folder excludes itself. Id 0, meaning all folders, excludes each distinct
            // source folder of the selection: messages from folders 4, 4, 7 exclude 4 and 7.
            if (folder.getId() != 0) {
                forbiddenFolderIds.add(folder.getId()); // 기존 폴더 제외
            } else { // 전체 검색인 경우, 모든 폴더중 이동 없인 폴더
                for (SMessage message : selecteds) {
                    if (!forbiddenFolderIds.contains(message.getFolderId())) {
                        forbiddenFolderIds.add(message.getFolderId());
                    }
                }
            }


            // Uses the first message's account, so a non-empty selection is required. The move
            // button shows only when all selected messages share one account.
            MoveMessageHelper.showMoveFolderDialog(NewSearchActivity.this,
                    selecteds.get(0).getAccountId(),
                    new MoveMessageHelper.OnLazyLoadDialogListener() {
                        @Override
                        public void loadDialog(NewMailDialog.Builder builder) {
                            dialog = builder.createLongListPopup();
                            dialog.show();
                        }
                    }, new MoveMessageHelper.OnSelectFolderListener() {
                        @Override
                        public void onSelect(final SFolder toFolder) {
                            new MoveMessagesCommand(getApplicationContext())
                                    .setParams(folder, toFolder, selecteds, folder.isThreadView())
                                    .setCallback(new CommandCallback() {
                                        @Override
                                        public void success(Object result) {
                                            List<SMessage> mailIds = (List<SMessage>) result;
                                            updateListView();
                                            setAllChecked(false);
                                            onForegroundChanged(false);

                                            snackbar(SStringUtils.getTemplateMessage(getApplicationContext(), R.string.toast_move_complete, String.valueOf(mailIds.size()),
                                                    SStringUtils.getEllipsizeToastFolder(toFolder.getDisplayName())), null, null);

                                            Command command = CommandManager.getInstance().getLastCommand();
                                            if (command instanceof MoveMessagesCommand) {
                                                ((MoveMessagesCommand) command).syncHistory();
                                            }
                                        }

                                        @Override
                                        public boolean failure(Exception e) {
                                            setModeValue(1);
                                            return super.failure(e);
                                        }
                                    })
                                    .execute(NewSearchActivity.this);
                        }

                        // Closing the dialog without choosing a folder returns to normal mode.
                        @Override
                        public void onDismiss() {
                            setModeValue(1);
                        }
                    }, forbiddenFolderIds);
        }

        @Override
        public void actionDelete(ArrayList<SMessage> arr) {
        }

        @Override
        public void actionCancelSpam(ArrayList<SMessage> arr) {
        }

        @Override
        public void actionArchive(final ArrayList<SMessage> selecteds, final boolean afterSync, final boolean showToast) {
            if (!SFolderUtils.checkAction(selecteds, R.id.toolbar_archive)) {
                dialog = new NewMailDialog.Builder(NewSearchActivity.this)
                        .setTitle(R.string.dialog_title_guide)
                        .setPositiveButton()
                        .setMessage(R.string.search_message_action_check_delete)
                        .create();
                dialog.show();
                setModeValue(1);
                return;
            }

            // Archives from the search folder. The showToast flag decides whether the count
            // snackbar appears.
            new ArchiveMessagesCommand(getApplicationContext())
                    .setParams(folder, selecteds, folder.isThreadView())
                    .setCallback(new CommandCallback() {
                        @Override
                        public void success(Object result) {
                            List<SMessage> mailIds = (List<SMessage>) result;
                            updateListView();
                            setAllChecked(false);
                            onForegroundChanged(false);

                            if (showToast) {
                                snackbar(SStringUtils.getTemplateMessage(getApplicationContext(), R.string.toast_archive_complete, String.valueOf(mailIds.size())), null, null);
                            }

                            setModeValue(1);
                        }

                        @Override
                        public boolean failure(Exception e) {
                            setModeValue(1);
                            return super.failure(e);
                        }
                    })
                    .execute(NewSearchActivity.this);
        }

        @Override
        public void actionArchive(ArrayList<SMessage> arr) {
            // The toolbar's archive path always shows the snackbar.
            actionArchive(arr, true, true);
        }

    };

    /**
     * 검색조건이 변경될 경우 변경 정보를 제공한다.
     */
    public static interface OnSearchDataChangeListener {
        /**
         * Receives the raw keyword and option bits after each update that passes updateSearch's
         * empty check.
         */
        public void change(String keyword, int newSearchOption);
    }

    private OnSearchDataChangeListener dataChangeListener;

    /**
     * 설정해주면 해당 리스너를 통해서 정보를 넘겨준다.
     */
    public void setOnSearchDataChangeListener(final OnSearchDataChangeListener dataChangeListener) {
        // Only one listener is kept; a later call replaces it, and null turns it off.
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Appends the keyword, the comma-joined scope and the folder display name to the configured
     * base URL, URL-encoding keyword and folder in UTF-8. Sender and content checked give
     * scope=from,content. The attachment option has no scope name.
     */
    private String buildWebSearchUrl() {

        List<String> options = new ArrayList<String>();
        if (this.checkSender.isChecked()) {
            options.add("from");
        }
        if (this.checkReceiver.isChecked()) {
            options.add("to");
        }
        if (this.checkSubject.isChecked()) {
            options.add("subject");
        }
        if (this.checkContent.isChecked()) {
            options.add("content");
        }

        final String keyword = this.searchKeyword;

        final String currentFolder = this.selectBox.getSelectedFolder().getDisplayName();
        StringBuffer webUrl = new StringBuffer();
        webUrl.append(MailProperties.getSearchUrl());
        try {
            webUrl.append("&keyword=" + URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            webUrl.append("&keyword=" + keyword);
        }
        webUrl.append("&scope=" + TextUtils.join(",", options));
        try {
            webUrl.append("&folderName=" + URLEncoder.encode(currentFolder, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            webUrl.append("&folderName=" + currentFolder);
        }
        return webUrl.toString();
    }

    /**
     * Returns RESULT_OK with the original intent through the base class.
     */
    private void sendResult() {
        setResultMail(RESULT_OK, getIntent());
    }

    @Override
    public void onBackPressed() {
        // The first back press with a selection only clears it. Otherwise the result is set and
        // the screen closes.
        if (getCheckedMessages().size() > 0) {
            setAllChecked(false);
        } else {
            sendResult();
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * save
     */

    private void saveRecentSearches() {
        // Stores entries as keyword$$$labels joined by ^&&^ and trims the final 4-character
        // separator; {abc: 제목} saves 'abc$$$제목'. With no entries, null is stored first, then the
        // trim on an empty string throws and is only logged, so null remains.
        if (recentSearches.size() == 0) {
            PreferenceUtils.putSharedPreference(this, "search_recent_keyword", null);
        }
        String transKeyword = "";

        for (String key : recentSearches.keySet()) {
            String options = recentSearches.get(key);

            transKeyword += key + this.fieldSeparator + options;
            transKeyword += this.entrySeparator;
        }
        try {
            PreferenceUtils.putSharedPreference(this, "search_recent_keyword", transKeyword.substring(0, transKeyword.length() - 4));
        } catch (Exception e) {
            LogUtils.e(logTag3, "[SAVE KEYWORD] Exception  : " + e.getMessage());
        }
    }

    /**
     * load
     */
    private void loadRecentSearches() {
        // A missing preference leaves the in-memory map untouched.
        final String recent = PreferenceUtils.getSharedPreference(this, "search_recent_keyword", null);

        if (recent == null) {
            return;
        }
        // The pattern escapes the regex metacharacters of the entry separator.
        String[] outer = recent.split("\\^&&\\^");

        // The map is cleared only once a stored value exists, then refilled in saved order.
        this.recentSearches.clear();
        if (outer.length > 0) {
            for (int i = 0; i < outer.length; i++) {
                // pair[0] is the keyword, and the remaining parts are labels rejoined with '+'.
                // 'abc$$$보낸사람$$$제목' gives abc with '보낸사람+제목'; an entry with no labels gets an
                // empty string.
                String[] pair = outer[i].split("\\$\\$\\$");

                String key = pair[0];

                String options = "";
                for (int j = 1; j < pair.length; j++) {
                    // 옵션은 이미 다한글로 저장한다.
                    options += pair[j];
                    options += "+";
                }

                if (options.length() > 0) {
                    options = options.substring(0, options.length() - 1);// 마지막 '+'만 잘라낸다...
                }

                // Puts go through the five-entry cap, so a longer stored list keeps only its last
                // five.
                this.recentSearches.put(key, options);

            }
        }
    }

    /**
     * Removes and saves first, so the reverseTransition reload does not bring the keyword back. An
     * emptied history switches to the empty-state UI before the rows are rebuilt.
     */
    private void removeSuggestion(String keyword, View view) {
        recentSearches.remove(keyword);
        saveRecentSearches();
        if (recentSearches.size() == 0) {
            updateSystemUi();
        }
        reverseTransition();
    }


}
