/*
 * Runs the mail search screen. onCreate inflates the search layout, checks that each required
 * child view exists, and wraps the views in a SearchActivityBinding. It then builds one
 * SearchViewModel that the list, option, keyword, history, toolbar and error helpers all share.
 * onClick takes the clicks: it cancels a running search task, sends back-style buttons to
 * handleOnBackPress, or turns the keyword, search options and target folder into a web search URL
 * that it opens in SearchWebViewActivity. The view model must exist before any helper or
 * getCurrentAccount runs, because both read it, and onDestroy cancels any search task the view
 * model still holds.
 */
package net.daum.android.mail.search

import app.result.TiaraAnalytics
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.datastore.preferences.protobuf.CutoutUtils
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseSyncActivity
import binding.SearchActivityBinding
import com.github.rahatarmanahmed.cpv.CircularProgressView
import dialog.CustomDialogBuilder
import androidx.lifecycle.ViewModelProvider
import android.content.res.Configuration
import dialog.DialogClickListener
import dialog.showTwoButtonDialog
import app.view.animation.urlEncode
import app.mail.util.MailUtils
import app.mail.ui2.FromViewViewModelFactory
import mail.sync4.MailHelper
import java.io.UnsupportedEncodingException
import app.preference.PreferenceUtils
import search.SearchViewModel
import app.folder.AppUtils
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import net.daum.android.mail.common.ui.toolbar.view.CustomToolbar
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.folder.AllFolder
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.DraftsFolder
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.SelfFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.legacy.model.folder.TrashFolder
import net.daum.android.mail.legacy.model.folder.UserFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumAllFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumScrapFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumSelfFolder
import net.daum.android.mail.legacy.widget.SoftKeyboardWatchWrap
import net.daum.android.mail.search.model.SearchOptionModel
import net.daum.android.mail.search.view.SearchErrorView
import net.daum.android.mail.search.view.SearchFolderSelectBox
import net.daum.android.mail.search.view.SearchHistoryView
import net.daum.android.mail.search.view.SearchKeywordView
import net.daum.android.mail.search.view.SearchListView
import net.daum.android.mail.search.view.SearchOptionSelectBox
import net.daum.android.mail.search.view.SearchOptionView
import net.daum.android.mail.search.view.SearchToolBarView
import net.daum.android.mail.web.SearchWebViewActivity
import androidx.viewbinding.ViewBindings
import app.dialog2.SelectedMessages

/**
 * Implements View.OnClickListener, so any view that gets this activity as its listener is
 * dispatched by id in onClick.
 */
class SearchActivity : BaseSyncActivity(), View.OnClickListener {
  /**
   * Created when the activity is constructed and handed to ViewModelProvider in onCreate; the
   * provider returns the SearchViewModel already held for this activity instead of building a new
   * one on each configuration change.
   */
  val factory = FromViewViewModelFactory(this, 3)
  /**
   * Assigned once in onCreate from the hand-built binding and then passed to setBindingContent;
   * because it is lateinit, reading it earlier throws.
   */
  lateinit var binding: SearchActivityBinding

  /**
   * This returns 1 only when usesLegacySystemUiFlags() is false and the device is not a tablet held in portrait.
   * Every other case returns 0.
   */
  override val fullscreenFlags: Long
    get() = if (!CutoutUtils.usesLegacySystemUiFlags() && (!isTabletMode || resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT)) 1L else 0L

  /**
   * Shared state for the whole screen. It is set in onCreate before the helper views, which get it
   * in their constructors, and it is read by getCurrentAccount, onClick and onDestroy.
   */
  lateinit var viewModel: SearchViewModel
  /**
   * Set by findViewById after the binding is installed, not from the binding's local variable of
   * the same name; hideKeyboard and the web search branch of onClick read it.
   */
  lateinit var searchInput: EditText

  /**
   * Uses the base activity's account and falls back to the view model's account when that is null.
   * This depends on viewModel being set: a call made before onCreate assigns it makes the lateinit
   * access throw.
   */
  override fun getCurrentAccount(): Account {
    val account = super.getCurrentAccount()
    return if (account != null) account else viewModel.account
  }

  /**
   * Hides the soft keyboard through the search field's window token, so searchInput must already
   * be assigned in onCreate.
   */
  fun hideKeyboard() {
    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(searchInput.windowToken, 0)
  }

  override fun onClick(v: View?) {
    // A null view maps to -1, which matches no branch, so the click is ignored.
    when (v?.id ?: -1) {
      R.id.cinnamon_search_cancel -> {
        // Logs an analytics event, then asks the view model's current search task, if there is
        // one, to cancel with false as its argument; onDestroy passes true instead.
        MailHelper.getTaskManager().sendEvent(this, "서버검색_취소")
        if (viewModel.searchTask != null) {
          viewModel.searchTask?.cancel(false)
        }
      }
      // The checked-mode back icon, the checked-count label and the normal back button all act
      // like a back press, so they also leave selection mode first.
      R.id.search_checked_back_icon, R.id.search_list_checked_number, R.id.search_back_btn -> handleOnBackPress()
      R.id.search_list_web_btn, R.id.search_result_web_btn -> {
        MailHelper.getTaskManager().sendEvent(this, "웹에서_더_검색")
        // Web search needs at least two characters; an empty or one-character keyword goes to the
        // dialog branch at the end.
        if (searchInput.text.length > 1) {
          if (!MailUtils.isNetworkAvailable(this)) {
            showWarnSnackbar(getString(R.string.error_network), null, null)
          }
          val account = viewModel.account
          val keyword = searchInput.text.toString()
          val searchOption: SearchOptionModel = viewModel.optionModel
          // Scope names are collected from the option flags. For example, with options 1 and 4 set
          // the list is [from, subject], which is joined later as scope=from,subject.
          val options = ArrayList<String>()
          if (searchOption.hasOption(1)) {
            options.add("from")
          }
          if (searchOption.hasOption(2)) {
            options.add("to")
          }
          if (searchOption.hasOption(4)) {
            options.add("subject")
          }
          if (searchOption.hasOption(8)) {
            options.add("content")
          }
          val application = MailApplication.getInstance()
          // Resolves the folder the search targets for this account; its type picks the label sent
          // as folderName when the folder has no id.
          val folder: SFolder = searchOption.getTargetFolder(application.applicationContext, account)
          val switchFolder: String
          // The checks run in order and the first matching type wins. Each known folder kind maps
          // to a fixed Korean label, a user folder keeps its own name, and anything else uses its
          // display name with one substring replaced by the ending shared by most labels above.
          if (folder is AllFolder || folder is DaumAllFolder) {
            switchFolder = "전체편지함"
          } else if (folder is InboxFolder) {
            switchFolder = "받은편지함"
          } else if (folder is ArchiveFolder) {
            switchFolder = "보관편지함"
          } else if (folder is SelfFolder || folder is DaumSelfFolder) {
            switchFolder = "내게쓴편지함"
          } else if (folder is SentFolder) {
            switchFolder = "보낸편지함"
          } else if (folder is TrashFolder) {
            switchFolder = "휴지통"
          } else if (folder is SpamFolder) {
            switchFolder = "스팸편지함"
          } else if (folder is DaumScrapFolder) {
            switchFolder = "스크랩함"
          } else if (folder is DraftsFolder) {
            switchFolder = "임시보관함"
          } else if (folder is DaumReserveFolder) {
            switchFolder = "예약편지함"
          } else if (folder is UserFolder) {
            switchFolder = folder.name
          } else {
            switchFolder = folder.displayName.replace("메일함", "편지함")
          }
          // Each parameter is appended with a leading &, so the base web search URL must already
          // carry a query part for the result to be well formed.
          val url = StringBuffer()
          url.append(AppInfo.appInfo.webSearchUrl)
          // If URL-encoding throws UnsupportedEncodingException, the raw keyword is appended
          // instead, so the parameter is always present.
          try {
            url.append("&keyword=" + keyword.urlEncode())
          } catch (e: UnsupportedEncodingException) {
            url.append("&keyword=$keyword")
          }
          // Scope is sent only for a detail search; otherwise the URL has no scope parameter even
          // when option flags are set.
          if (searchOption.isDetailSearch()) {
            url.append("&scope=" + TextUtils.join(",", options))
          }
          // A null or empty folder id selects the name-based parameter. For example, an
          // InboxFolder with a null id yields folderName set to the encoded inbox label, while a
          // folder with an id yields folderId with the id appended unencoded.
          if (folder.folderId == null || folder.folderId?.length == 0) {
            try {
              url.append("&folderName=" + switchFolder.urlEncode())
            } catch (e: UnsupportedEncodingException) {
              url.append("&folderName=$switchFolder")
            }
          } else {
            url.append("&folderId=${folder.folderId}")
          }
          // The account, the built URL and a javascript flag of true go to the web view as extras,
          // and the launch goes through AppUtils.startActivitySafely rather than startActivity.
          val intent = Intent(getApplicationContext(), SearchWebViewActivity::class.java)
          intent.putExtra("account", account)
          intent.putExtra("url", url.toString())
          intent.putExtra("javascript", true)
          AppUtils.startActivitySafely(this, intent)
        } else {
          // Reached when the keyword has fewer than two characters; shows an informational dialog
          // with only an OK button.
          val builder = CustomDialogBuilder(this)
          builder.setTitle(R.string.dialog_web_search_title)
          builder.setMessage(R.string.dialog_web_search_message)
          builder.setRightButtonText(R.string.dialog_button_ok)
          showDialog(builder.createDefaultDialog())
        }
      }
    }
  }

  /**
   * Helper views created in onCreate, each given this activity and the shared view model;
   * handleOnBackPress also uses listView to clear the selection.
   */
  lateinit var listView: SearchListView
  lateinit var optionView: SearchOptionView
  lateinit var keywordView: SearchKeywordView
  lateinit var historyView: SearchHistoryView
  lateinit var errorView: SearchErrorView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Inflated without a parent. The root is later cast to SoftKeyboardWatchWrap, so the layout's
    // root must be of that type or the cast throws ClassCastException.
    val view = R.layout.activity_search.let { layoutInflater.inflate(it, null, false) }
    val binding = view.let {
      // Each required child is looked up by id and cast to its expected type. A missing view
      // throws NullPointerException naming the resource, so a layout that lacks one fails when the
      // screen is created.
      var i = R.id.anchor_divider
      // Some looked-up views, such as this divider and the cutout padding views, are only checked
      // for presence and are not passed to the binding.
      val anchorDivider = ViewBindings.findChildViewById<View>(it, i)
      anchorDivider ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.checked_anchor_view
      val checkedAnchorView = ViewBindings.findChildViewById<View>(it, i)
      checkedAnchorView ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.cinnamon_search_cancel
      val cinnamonSearchCancel = ViewBindings.findChildViewById<View>(it, i) as ImageView?
      cinnamonSearchCancel ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.cutout_area_padding
      val cutoutAreaPadding = ViewBindings.findChildViewById<View>(it, i)
      cutoutAreaPadding ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.cutout_area_padding_1
      val cutoutAreaPadding1 = ViewBindings.findChildViewById<View>(it, i)
      cutoutAreaPadding1 ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      // The root is cast rather than looked up, because it is the inflated view itself.
      val drawerMain = it as SoftKeyboardWatchWrap
      i = R.id.message_list_error
      val messageListError = ViewBindings.findChildViewById<View>(it, i) as RelativeLayout?
      messageListError ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.message_list_error_icon
      val messageListErrorIcon = ViewBindings.findChildViewById<View>(it, i) as ImageView?
      messageListErrorIcon ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.message_list_error_text
      val messageListErrorText = ViewBindings.findChildViewById<View>(it, i) as TextView?
      messageListErrorText ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.progress
      val progress = ViewBindings.findChildViewById<View>(it, i) as CircularProgressView?
      progress ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.progress_text
      val progressText = ViewBindings.findChildViewById<View>(it, i) as TextView?
      progressText ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.scroll_shadow_layout
      val scrollShadowLayout = ViewBindings.findChildViewById<View>(it, i) as LinearLayout?
      scrollShadowLayout ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_back_btn
      val searchBackBtn = ViewBindings.findChildViewById<View>(it, i) as ImageView?
      searchBackBtn ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_body
      val searchBody = ViewBindings.findChildViewById<View>(it, i) as LinearLayout?
      searchBody ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_checked_back_icon
      val searchCheckedBackIcon = ViewBindings.findChildViewById<View>(it, i) as ImageView?
      searchCheckedBackIcon ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_delete_all_btn
      val searchDeleteAllBtn = ViewBindings.findChildViewById<View>(it, i) as ImageView?
      searchDeleteAllBtn ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_detail_btn
      val searchDetailBtn = ViewBindings.findChildViewById<View>(it, i) as TextView?
      searchDetailBtn ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_divider_0
      val searchDivider0 = ViewBindings.findChildViewById<View>(it, i)
      searchDivider0 ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_divider_2
      val searchDivider2 = ViewBindings.findChildViewById<View>(it, i)
      searchDivider2 ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_folder_selectbox
      val searchFolderSelectbox = ViewBindings.findChildViewById<View>(it, i) as SearchFolderSelectBox?
      searchFolderSelectbox ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_header_layer
      val searchHeaderLayer = ViewBindings.findChildViewById<View>(it, i) as FrameLayout?
      searchHeaderLayer ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_icon
      val searchIcon = ViewBindings.findChildViewById<View>(it, i) as ImageView?
      searchIcon ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_input
      // This local shadows the searchInput property; the property is assigned separately through
      // findViewById after setBindingContent.
      val searchInput = ViewBindings.findChildViewById<View>(it, i) as EditText?
      searchInput ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_list_checked_number
      val searchListCheckedNumber = ViewBindings.findChildViewById<View>(it, i) as TextView?
      searchListCheckedNumber ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_list_toolbar
      val searchListToolbar = ViewBindings.findChildViewById<View>(it, i) as CustomToolbar?
      searchListToolbar ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_listview
      val searchListview = ViewBindings.findChildViewById<View>(it, i) as RecyclerView?
      searchListview ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_option_layout
      val searchOptionLayout = ViewBindings.findChildViewById<View>(it, i) as RelativeLayout?
      searchOptionLayout ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_option_selectbox
      val searchOptionSelectbox = ViewBindings.findChildViewById<View>(it, i) as SearchOptionSelectBox?
      searchOptionSelectbox ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_progress_layout
      val searchProgressLayout = ViewBindings.findChildViewById<View>(it, i) as ConstraintLayout?
      searchProgressLayout ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_result_web_btn
      val searchResultWebBtn = ViewBindings.findChildViewById<View>(it, i) as RelativeLayout?
      searchResultWebBtn ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_suggest
      val searchSuggest = ViewBindings.findChildViewById<View>(it, i) as LinearLayout?
      searchSuggest ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_title_checked
      val searchTitleChecked = ViewBindings.findChildViewById<View>(it, i) as LinearLayout?
      searchTitleChecked ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      i = R.id.search_title_normal
      val searchTitleNormal = ViewBindings.findChildViewById<View>(it, i) as LinearLayout?
      searchTitleNormal ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(i)))
      // The arguments are positional, so their order must match SearchActivityBinding's
      // constructor parameters.
      SearchActivityBinding(drawerMain,checkedAnchorView,cinnamonSearchCancel,drawerMain
          ,messageListError,messageListErrorText,progress,progressText
          ,searchBackBtn,searchDeleteAllBtn,searchDetailBtn,searchFolderSelectbox
          ,searchInput,searchListCheckedNumber,searchListToolbar,searchListview
          ,searchOptionLayout,searchOptionSelectbox,searchProgressLayout,searchResultWebBtn
          ,searchSuggest,searchTitleChecked)}
    this.binding = binding
    setBindingContent(this.binding)
    // Looks the field up through the activity, because the binding's searchInput was only a local
    // inside the let block.
    searchInput = findViewById(R.id.search_input)
    // Must run before the helper views below and before getCurrentAccount, since all of them read
    // viewModel.
    viewModel = ViewModelProvider(this, factory).get(SearchViewModel::class.java)
    listView = SearchListView(this, viewModel)
    optionView = SearchOptionView(this, viewModel)
    keywordView = SearchKeywordView(this, viewModel)
    historyView = SearchHistoryView(this, viewModel)
    // Constructed only for the work its constructor does; no field keeps a reference to it.
    SearchToolBarView(this, viewModel)
    errorView = SearchErrorView(this, viewModel)
    // The guide dialog appears only when the current account's isIncomingCinnamon is true and the
    // serverSearchGuide preference is true, which is its value when unset.
    if (getCurrentAccount().isIncomingCinnamon && PreferenceUtils.getBoolean(this, "serverSearchGuide", true)) {
      // A dialog that is already showing is dismissed first, so the guide replaces it instead of
      // stacking on top of it.
      if (currentDialog != null && currentDialog?.isShowing == true) {
        currentDialog?.let { MailUtils.dismissIfShowing(it) }
      }
      // The new dialog is kept in currentDialog so that a later check can find it and dismiss it.
      currentDialog = showTwoButtonDialog(this, getString(R.string.dialog_title_search_guide), getString(R.string.dialog_title_search_guide_body), R.string.dialog_button_ok, R.string.dontshow, DialogClickListener(this, 13))
    }
  }

  /**
   * After the base class tears down, cancels any search task the view model still holds, passing
   * true.
   */
  override fun onDestroy() {
    super.onDestroy()
    if (viewModel.searchTask != null) {
      viewModel.searchTask?.cancel(true)
    }
  }

  override fun handleOnBackPress() {
    // leave selection mode first while messages are checked
    if (SelectedMessages.holder.value.selected.size > 0) {
      // Unchecks all messages instead of leaving the screen; the next back press, with nothing
      // selected, reaches the base handler.
      listView.selectAll(false)
    } else {
      super.handleOnBackPress()
    }
  }

  companion object {
    const val zero = 0
  }
}
