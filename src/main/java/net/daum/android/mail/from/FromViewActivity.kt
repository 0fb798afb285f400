/*
 * Shows the mail from one sender in one account as a paged Compose list, with a header built
 * around whether that sender is blocked and a long-press popup of actions for each message.
 * onCreate reads the sender address, sender name and account id from the intent, and closes the
 * screen if any of them is missing. onResume then builds the Compose content from the view model's
 * paging flow for that account and address. The list and the popup share one avatar bitmap state,
 * which starts as a drawn initial and is later replaced by the loaded profile image. Events arrive
 * through onEtcEvent and are debounced before a FromViewRefreshAction runs on the view model.
 */
package net.daum.android.mail.from

import app.notify2.MailNotifier
import android.util.Log
import account.AccountManager2
import app.ui.Logger2
import app.result.TiaraAnalytics
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import profile.extract.ProfileExtractRequestModel
import app.base.BaseSyncActivity
import callback.FromViewListCallback
import app.dao.MessageDao
import mail.widget.ActionDispatchHolder
import app.update.EnvManager
import mail.sync4.MailHelper
import app.ui.model.NotModifiedException
import app.mail.ui2.MessageListViews
import app.mail.ui2.FromViewMessageAction
import fromview.FromViewRefreshAction
import app.mail.ui2.PagingViewModel
import app.mail.ui2.FromViewViewModelFactory
import fromview.fromViewFontFamily
import callbacks.DispatchLambda
import image.ImageUtils
import app.misc.AppUiHelper
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.ArchiveFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.daum.DaumReserveFolder
import app.image.SquircleBitmaps
import util.MailUtils
import sender.BlockSenderAction
import app.settings.ThemeResolver
import app.folder.EventType
import app.folder.AppExecutor

class FromViewActivity : BaseSyncActivity() {

    /**
     * The factory is created once per activity instance and is passed as the factory for the
     * ViewModelProvider below.
     */
    private val actionListener = FromViewViewModelFactory(this, 0)
    /**
     * The view model is created lazily on first access under a lock. ViewModelProvider returns the
     * same PagingViewModel for this activity across configuration changes.
     */
    val viewModel: PagingViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ViewModelProvider(this, actionListener)[PagingViewModel::class.java]
    }

    /**
     * This is set only in onCreate. Every composable below reads it, so it must be assigned before
     * setContent runs in onResume.
     */
    lateinit var _account: Account
    /**
     * This field and fromName are overwritten in onCreate from the intent extras and are then
     * passed to the header and to the avatar fallback.
     */
    var fromAddress: String = ""
    var fromName: String = ""

    /**
     * Every request code is logged by name, but only code 528 triggers any action.
     */
    override fun onEtcEvent(requestCode: Int) {
        Logger2.printLog(Log.INFO, "BaseSyncFragmentActivity", "[onEtc] " + MailHelper.findConstantName(requestCode) + " event")
        if (requestCode == 528) {
            // refreshes are debounced so that bursts of events reload the list only once
            AppExecutor.debounce(EventType.REDUCE_TOO_MANY_REFRESH_IN_FROM_VIEW, 300L, FromViewRefreshAction(viewModel, 0))
        }
    }


    /**
     * Builds the popup card for one long-pressed message: a header with the avatar, subject and
     * sender, followed by action rows. Delete is always shown; archive and the read toggle depend
     * on the message's folder.
     */
    @Composable
    fun drawMessageItem(blockSenderBackPressHandlerBlock: MutableState<Boolean>, model: SMessage, emptyBitmap: Bitmap) {
        // take over the current read state of the stored message
        MessageDao.instance.getMessageById(applicationContext, model.id)?.let {
            // This copies the stored status onto the paged model before isSeen is read below for
            // the toggle label. If the message is not found, the model keeps the status it had
            // when it was paged in.
            model.mailStatusMask = it.mailStatusMask
        }
        // The dark theme uses a dedicated popup background colour; the light theme uses plain
        // white.
        val backgroundColor = if (ThemeResolver.isDarkMode(MailApplication.getInstance().applicationContext)) {
            R.color.read_address_action_popup_bg_dark
        } else {
            R.color.white
        }
        // The row offers the opposite of the current state: a seen message shows the unread label,
        // and an unseen one shows the read label.
        val readToggleText = if (model.isSeen) R.string.toolbar_unread else R.string.toolbar_read
        Column(
            modifier = Modifier
                .width(300.dp)
                .wrapContentHeight()
                .background(colorResource(backgroundColor), RectangleShape)
        ) {
            Row(
                modifier = Modifier
                    .height(80.dp)
                    .fillMaxWidth()
                    .padding(start = 20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The caller passes the same avatar bitmap the list uses, so the popup shows
                // either the drawn initial or the loaded photo, whichever is current.
                Image(
                    bitmap = emptyBitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier
                        .wrapContentSize()
                        .size(40.dp)
                        .clip(CircleShape),
                    alignment = Alignment.CenterStart
                )
                Column(
                    modifier = Modifier
                        .wrapContentSize()
                        .wrapContentHeight()
                        .padding(start = 14.dp, end = 14.dp)
                ) {
                    // The subject may take up to two lines before it is ellipsized, while the
                    // sender address below is limited to one line.
                    Text(
                        text = model.getDisplaySubject().orEmpty(),
                        color = AppUiHelper.mailColors().titleText,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = fromViewFontFamily,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                    Text(
                        text = model.addressFrom.orEmpty(),
                        color = AppUiHelper.mailColors().subText,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = fromViewFontFamily,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            Divider(modifier = Modifier.height(0.5.dp), color = AppUiHelper.mailColors().divider)
            Column {
                // The three action rows differ only in the last argument to FromViewMessageAction:
                // 0 for delete, 1 for archive, 2 for the read toggle. Each action also receives
                // the popup's visibility state.
                Box(
                    modifier = Modifier
                        .height(54.dp)
                        .fillMaxWidth()
                        .clickable(onClick = FromViewMessageAction(this@FromViewActivity, model, blockSenderBackPressHandlerBlock, 0)),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = stringResource(R.string.toolbar_delete),
                        modifier = Modifier.padding(start = 27.dp),
                        color = AppUiHelper.mailColors().subText,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Normal,
                        fontFamily = fromViewFontFamily,
                        textAlign = TextAlign.Left
                    )
                }

                // The archive row is hidden for messages already in ArchiveFolder and for messages
                // in DaumReserveFolder.
                if (model.folder !is ArchiveFolder && model.folder !is DaumReserveFolder) {
                    Divider(
                        modifier = Modifier
                            .height(0.5.dp)
                            .padding(start = 27.dp),
                        color = AppUiHelper.mailColors().divider
                    )
                    Box(
                        modifier = Modifier
                            .height(54.dp)
                            .fillMaxWidth()
                            .clickable(onClick = FromViewMessageAction(this@FromViewActivity, model, blockSenderBackPressHandlerBlock, 1)),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            text = stringResource(R.string.toolbar_archive),
                            modifier = Modifier.padding(start = 27.dp),
                            color = AppUiHelper.mailColors().subText,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = fromViewFontFamily,
                            textAlign = TextAlign.Left
                        )
                    }
                }

                // The read toggle is hidden for SentFolder and DaumReserveFolder messages, so a
                // DaumReserveFolder message shows only the delete row.
                if (model.folder !is SentFolder && model.folder !is DaumReserveFolder) {
                    Divider(
                        modifier = Modifier
                            .height(0.5.dp)
                            .padding(start = 27.dp),
                        color = AppUiHelper.mailColors().divider
                    )
                    Box(
                        modifier = Modifier
                            .height(54.dp)
                            .fillMaxWidth()
                            .clickable(onClick = FromViewMessageAction(this@FromViewActivity, model, blockSenderBackPressHandlerBlock, 2)),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Text(
                            text = stringResource(readToggleText),
                            modifier = Modifier.padding(start = 27.dp),
                            color = AppUiHelper.mailColors().subText,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = fromViewFontFamily,
                            textAlign = TextAlign.Left
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(5.dp))
        }
    }


    /**
     * The block status is kept in saveable state so that it survives recreation. The same state
     * object goes to BlockSenderAction, which lets that action update what the header displays.
     */
    @Composable
    fun drawBlockSenderDialog(fromName: String, fromAddress: String) {

        val alreadyBlocked = rememberSaveable { mutableStateOf(false) }

        // The status starts as false until the check succeeds. A failed check is only logged, and
        // the header then treats the sender as not blocked.
        MailUtils.subscribeSingleWithLog(viewModel.checkIsBlocked(_account, fromAddress)
            .doOnSuccess { alreadyBlocked.value = it }, "noname")

        // The header's first lambda closes the screen. The DispatchLambda and BlockSenderAction
        // handlers are bound to this sender's name and address.
        com.bumptech.glide.FromViewComposables.Header(
            _account,
            fromName,
            fromAddress,
            alreadyBlocked.value,
            { finish() },
            DispatchLambda(this, fromName, fromAddress, 12),
            BlockSenderAction(3, this, fromAddress, alreadyBlocked, fromName)
        )
    }


    /**
     * Renders the paged message list and, while a message is long-pressed, the action popup. The
     * popup is visible only while the flag is true and a message has been chosen.
     */
    @Composable
    fun drawFromView(pagingItems: LazyPagingItems<SMessage>) {

        val blockSenderBackPressHandlerBlock = remember { mutableStateOf(false) }

        val messageView = remember { mutableStateOf<SMessage?>(null) }

        // When the list has items, the avatar data comes from the first message. Otherwise it
        // falls back to the address and name taken from the intent.
        val profileModel = if (pagingItems.itemCount > 0) {
            ProfileExtractRequestModel(pagingItems[0]!!)
        } else {
            ProfileExtractRequestModel(fromAddress, fromName)
        }

        // placeholder avatar: the initial drawn on the profile color
        val profileBitmap = remember {
            val context = MailApplication.getInstance().applicationContext
            val initial = profileModel.getInitial().toString()
            val color = profileModel.getColor()
            val bitmapSize = ImageUtils.getProfileImageSize(context)
            val bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.color = color
            val canvas = Canvas(bitmap)
            canvas.drawRect(0f, 0f, bitmapSize.toFloat(), bitmapSize.toFloat(), paint)
            // Font type 1 selects the bundled light font; any other value uses the default
            // typeface. If loading fails, a NotModifiedException is logged as a warning and any
            // other error as an error, and the result is null.
            val typeface: Typeface? = try {
                if (EnvManager.getInstance()?.fontType == 1) {
                    ResourcesCompat.getFont(context, R.font.nanum_light)
                } else {
                    Typeface.defaultFromStyle(Typeface.NORMAL)
                }
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.warn("extension", "tryOrNull " + e.localizedMessage)
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            val textPaint = Paint()
            textPaint.color = Color.WHITE
            textPaint.isAntiAlias = false
            textPaint.style = Paint.Style.FILL
            // When no typeface was loaded, sans-serif-light is used instead.
            textPaint.typeface = typeface ?: Typeface.create("sans-serif-light", Typeface.NORMAL)
            textPaint.textAlign = Paint.Align.CENTER
            // The text size is half the bitmap side and the baseline sits at 67% of it. For
            // example, with a side of 120, the letter is 60 units tall, centred at x 60, with its
            // baseline at y 80 (80.4 truncated).
            val center = (bitmapSize / 2).toFloat()
            textPaint.textSize = center
            canvas.drawText(initial, center, (bitmapSize * 0.67).toInt().toFloat(), textPaint)
            // The square drawing is reshaped by SquircleBitmaps and wrapped in state, so that a
            // later assignment recomposes both the list and the popup.
            mutableStateOf(SquircleBitmaps.applySquircle(context, null, bitmap, bitmapSize, bitmapSize))
        }

        // The LaunchedEffect is keyed on Unit, so the profile load starts once, when the list
        // first has items while it is in composition.
        if (pagingItems.itemCount > 0) {
            LaunchedEffect(Unit) {
                // The result is switched to the main thread before it is written into Compose
                // state. A failure is only logged and leaves the drawn initial in place.
                MailUtils.subscribeSingleWithLog(app.mail.util4.MailUtils.loadProfileImage(applicationContext, profileModel)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSuccess { bitmap -> profileBitmap.value = bitmap }, "fromview profile")
            }
        }

        MessageListViews.MessageListContent(
            profileBitmap.value,
            this,
            pagingItems,
            FromViewListCallback(4, this, pagingItems),
            { message: SMessage ->
                messageView.value = message
                // Setting the message first and then the flag opens the popup below on the next
                // recomposition.
                blockSenderBackPressHandlerBlock.value = true
            }
        )

        // Both conditions are needed: the flag alone cannot render a popup without a message. On
        // dismiss, only the flag is cleared, and the last message stays stored until the next long
        // press replaces it.
        if (blockSenderBackPressHandlerBlock.value && messageView.value != null) {
            LaunchedEffect(Unit) {
                // The analytics event is sent each time the popup enters composition, not on each
                // recomposition.
                TiaraAnalytics.shared.value.sendEvent(this@FromViewActivity, "\ud504\ub86c\ubdf0_\ub871\ud0ed_\ud31d\uc5c5\uc5f4\uae30")
            }
            Dialog(onDismissRequest = { blockSenderBackPressHandlerBlock.value = false }) {
                messageView.value?.let { drawMessageItem(blockSenderBackPressHandlerBlock, it, profileBitmap.value) }
            }
        }
    }


    /**
     * The span is flattened with toString, so any styling is dropped before the text is shown as a
     * confirm-type message.
     */
    fun showSpannedText(span: Spanned) {
        ActionDispatchHolder.dispatcher.show(this, span.toString(), null, MailNotifier.TYPE_CONFIRM, -1, null)
    }


    /**
     * If an extra is missing, or no account matches the id, control goes to the catch block. There
     * the error is logged, a temporary-error warning is shown, and the activity finishes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            fromAddress = intent?.getStringExtra("key_from_address") ?: throw Exception()
            fromName = intent?.getStringExtra("key_from_name") ?: throw Exception()
            // A missing account id reads as -1, and if getAccountById returns null for it, the
            // failure path is taken.
            _account = AccountManager2.instance.getAccountById(intent.getLongExtra("key_from_account_id", -1L)) ?: throw Exception()
        } catch (e: Exception) {
            Logger2.error("BaseSyncFragmentActivity", "FromViewOnCreate", e)
            ActionDispatchHolder.dispatcher.showMessage(getString(R.string.error_temp), null, MailNotifier.TYPE_WARN, null, null)
            // When finish is called in onCreate, Android skips onResume, so setContent never runs
            // with _account unset.
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // The content is rebuilt on every resume. The header is placed above the list inside one
        // Column.
        setContent {
            Column {
                drawBlockSenderDialog(fromName, fromAddress)
                // The also block points the view model's session at the LazyPagingItems collected
                // by this composition.
                drawFromView(viewModel.pagingFlow(_account, fromAddress).collectAsLazyPagingItems().also { viewModel.session = it })
            }
        }
    }

}
