/*
 * Draws a paged mail message list with Jetpack Compose. MessageListContent walks a LazyPagingItems
 * of SMessage and emits one MessageListItem row per loaded message, or EmptyMessageList when the
 * count is zero. Each row gets its star state from the caller. A star tap flips a per-row
 * remembered state, then starts a MessageCommands star request bound to the Activity through
 * RxHelper. Row taps and long presses go straight back to the caller's lambdas with the tapped
 * message, while colours, fonts and text depend on ThemeResolver dark mode and the EnvManager
 * preview setting.
 */
package app.mail.ui2

import app.folder.DateFormats
import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import app.command.MessageCommands
import app.folder.RxHelper
import app.mail.util.MailUtils
import app.misc.AppUiHelper
import mail.widget.SwitchState
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.SMessage
import app.settings.ThemeResolver
import app.update.EnvManager

object MessageListViews {
  /**
   * Shared by every Text in this file; only the Bold and Light faces are declared, so the Black
   * weight asked for by unread rows has no face of its own here.
   */
  val fontFamily =
    FontFamily(
      Font(R.font.nanum_barun_gothic_bold, weight = FontWeight.Bold),
      Font(R.font.nanum_barun_gothic_light, weight = FontWeight.Light)
    )

  @Composable
  fun MessageListContent(
    profileBitmap: Bitmap,
    context: Activity,
    messages: LazyPagingItems<SMessage>,
    onListItemClicked: (SMessage) -> Unit,
    onListItemLongClicked: (SMessage) -> Unit
  ) {
    // There is no return after the placeholder, so the LazyColumn below is still emitted, with
    // zero items.
    if (messages.itemCount == 0) {
      EmptyMessageList()
    }
    // Resolved once per composition from the application context and handed to every row, so rows
    // never query the theme themselves.
    val isDarkMode =
      ThemeResolver.isDarkMode(MailApplication.getInstance().applicationContext)
    // API 29 에서는 목록의 접근성 정보를 모두 지운다.
    val listModifier =
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
        Modifier.clearAndSetSemantics {}
      } else {
        // Outside API 29 the list keeps its accessibility info, merged from its descendants into
        // this node.
        Modifier.semantics(mergeDescendants = true) {}
      }
    LazyColumn(modifier = listModifier) {
      // Reading messages[index] from LazyPagingItems can trigger page loads and yields null for
      // rows not loaded yet; those rows draw nothing.
      items(messages.itemCount) { index ->
        messages[index]?.let { message ->
          // Each row has its own star, taken from its message. A star tap shows the new state at
          // once and stores it for that message.
          val isStarred = remember(message, message.isImportant) { mutableStateOf(message.isImportant) }
          // The remember keys include message.isImportant, so a changed model flag resets the
          // local star. The flip runs before the command is built, so the request carries the new
          // value: starred true, tap, becomes false, sends SwitchState.OFF.
          MessageListItem(
            isDarkMode = isDarkMode,
            profileBitmap = profileBitmap,
            isStarred = isStarred.value,
            s = message,
            onListItemClicked = onListItemClicked,
            onListItemLongClicked = onListItemLongClicked,
            onStarClicked = {
              isStarred.value = !isStarred.value
              MailUtils.subscribeSingleWithLog(
                MessageCommands.starMessage(context, message, if (isStarred.value) SwitchState.ON else SwitchState.OFF)
                  .compose(RxHelper.fromContext(context)), "star|from"
              )
            }
          )
        }
      }
    }
  }

  @OptIn(ExperimentalFoundationApi::class)
  @Composable
  fun MessageListItem(
    isDarkMode: Boolean,
    profileBitmap: Bitmap,
    isStarred: Boolean,
    s: SMessage,
    onListItemClicked: (SMessage) -> Unit,
    onListItemLongClicked: (SMessage) -> Unit,
    onStarClicked: (SMessage) -> Unit
  ) {
    // Preview mode decides both the number of text lines and what the third line shows.
    val mIsContentShow = EnvManager.getInstance().isDisplayPreview()
    val folder = s.folder
    // Messages with no folder show the literal ALL in the folder chip.
    val folderName = folder?.displayName ?: "ALL"
    val starImage = if (isStarred) R.drawable.btn_c_star else R.drawable.btn_u_star
    val mShouldShowAttachImageView = s.hasAttachment()
    // Unread messages get the Black weight and read ones Light, for sender, subject and, with
    // preview off, the subject line.
    val subjectFontWeight = if (s.isSeen) FontWeight.Light else FontWeight.Black
    val mTextTypefaceForSubject: Color
    // Only unread messages in dark mode get unreadSubjectDark; unread messages in light mode share
    // the normal subject colour.
    if (!s.isSeen && isDarkMode) {
      mTextTypefaceForSubject = AppUiHelper.mailColors().unreadSubjectDark
    } else {
      mTextTypefaceForSubject = AppUiHelper.mailColors().subject
    }
    val folderBackgroundColor = if (isDarkMode) R.color.dark_main_bg_color else R.color.c_f9f9f9
    val folderBorderColor = if (isDarkMode) R.color.dark_main_divider_color else R.color.c_eeeeee

    // Tap and long press cover the whole row; the star image below has its own clickable nested
    // inside it.
    Row(
      modifier =
        Modifier.combinedClickable(
          onLongClick = { onListItemLongClicked(s) },
          onClick = { onListItemClicked(s) }
        )
    ) {
      Spacer(modifier = Modifier.padding(start = 15.dp))
      Column {
        Spacer(modifier = Modifier.padding(top = 14.dp))
        Image(
          bitmap = profileBitmap.asImageBitmap(),
          contentDescription = null,
          modifier = Modifier.size(40.dp)
        )
      }
      // The text column is padded 15dp on both sides and stretches to the remaining width.
      Column(modifier = Modifier.padding(start = 15.dp, top = 14.dp, end = 15.dp).fillMaxWidth()) {
        Box {
          val displayFrom = s.getDisplayFrom().orEmpty()
          // The 79dp end padding leaves room for the attachment icon and date pinned to the top
          // end of the same Box.
          Text(
            text = displayFrom,
            modifier = Modifier.padding(end = 79.dp).align(Alignment.CenterStart).fillMaxWidth(),
            color = mTextTypefaceForSubject,
            fontSize = 15.sp,
            fontWeight = subjectFontWeight,
            fontFamily = fontFamily,
            textAlign = TextAlign.Start,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
          )
          Row(modifier = Modifier.align(Alignment.TopEnd)) {
            if (mShouldShowAttachImageView) {
              Image(
                painter = painterResource(R.drawable.i_file),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
              )
            }

            // Uses the message's receivedDateForUI value, formatted by DateFormats, not a separate
            // sent date.
            val sentDate = DateFormats.formatMailDate(s.receivedDateForUI)
            Text(
              text = sentDate,
              color = AppUiHelper.mailColors().subText,
              fontSize = 12.sp,
              fontWeight = FontWeight.Light,
              fontFamily = fontFamily
            )
          }
        }
        // With preview on the row shows sender, subject and preview text; with preview off this
        // block is skipped and the third line shows the subject instead.
        if (mIsContentShow) {
          Spacer(modifier = Modifier.height(5.5.dp))
          Text(
            text = s.subject.toString(),
            color = mTextTypefaceForSubject,
            fontSize = 13.sp,
            fontWeight = subjectFontWeight,
            fontFamily = fontFamily,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
          )
        }
        Spacer(modifier = Modifier.height(5.5.dp))
        Box(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
          // A null or blank preview is replaced by the message_list_content_empty string, so the
          // line is never empty in preview mode.
          val previewText =
            if (s.getPreviewText() == null || s.getPreviewText()!!.isBlank())
              stringResource(R.string.message_list_content_empty)
            else s.getPreviewText()
          Text(
            text = (if (!mIsContentShow) s.subject else previewText).toString(),
            modifier = Modifier.padding(end = 110.dp).fillMaxWidth(),
            color = AppUiHelper.mailColors().subText,
            fontSize = 13.sp,
            fontWeight = if (!mIsContentShow) subjectFontWeight else FontWeight.Light,
            fontFamily = fontFamily,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
          )
          Row(modifier = Modifier.align(Alignment.CenterEnd)) {
            Box(
              modifier =
                Modifier.background(colorResource(folderBackgroundColor), RoundedCornerShape(10.dp))
                  .border(0.5.dp, colorResource(folderBorderColor), RoundedCornerShape(10.dp))
                  .layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    layout(placeable.width, placeable.height) { placeable.place(0, 0) }
                  },
              contentAlignment = Alignment.Center
            ) {
              Text(
                text = folderName,
                modifier = Modifier.padding(4.dp),
                color = AppUiHelper.mailColors().subText,
                fontSize = 11.sp,
                fontFamily = fontFamily,
                textAlign = TextAlign.Center
              )
            }
            // The 6dp start and 9dp bottom padding are taken inside the 32dp size, shrinking the
            // drawn icon. The click passes the row's message to onStarClicked, which in
            // MessageListContent flips the remembered star.
            Image(
              painter = painterResource(starImage),
              contentDescription = null,
              modifier =
                Modifier.size(32.dp)
                  .padding(start = 6.dp, bottom = 9.dp)
                  .clickable { onStarClicked(s) }
            )
          }
        }
      }
    }
    // Drawn after the Row, so every message row ends with its own thin divider.
    Divider(modifier = Modifier.fillMaxWidth().height(0.3.dp), color = AppUiHelper.mailColors().divider)
  }

  @Composable
  fun EmptyMessageList(
  ) {
    // The empty-state artwork follows the same dark mode check as the list.
    val emptyImage =
      if (ThemeResolver.isDarkMode(MailApplication.getInstance().applicationContext))
        R.drawable.mail_empty_dark
      else R.drawable.mail_empty
    Box {
      // Fills the whole area and centres the image and text as one group.
      Column(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
      ) {
        Image(
          painter = painterResource(emptyImage),
          contentDescription = null,
          modifier = Modifier.size(70.dp)
        )
        Spacer(modifier = Modifier.height(9.dp))
        val emptyDescription: String =
          stringResource(R.string.error_no_message_in_folder)
        Text(
          text = emptyDescription,
          color = AppUiHelper.mailColors().subText,
          fontSize = 15.sp,
          fontWeight = FontWeight.Light,
          fontFamily = fontFamily
        )
        // This bottom spacer is part of the centred group, so it lifts the image and text 49dp
        // above true centre.
        Spacer(modifier = Modifier.height(49.dp))
      }
    }
  }
}
