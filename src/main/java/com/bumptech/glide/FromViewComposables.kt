package com.bumptech.glide

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fromview.fromViewFontFamily
import app.misc.AppUiHelper
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account

/**
 * Composables of the sender (from view) screen.
 */
object FromViewComposables {

    /**
     * Header of the sender screen: back, the sender's name and address, and the sender actions as
     * in the address popup: write a mail, add to the phone's contacts and, for a Cinnamon account,
     * add to its address book and block or unblock the sender. onAction gets the chosen action's
     * label id (R.string.from_view_write, from_view_add_to_contacts, from_view_add_to_daum_address).
     */
    @Composable
    fun Header(
        account: Account,
        name: String,
        email: String,
        blocked: Boolean,
        onBack: () -> Unit,
        onAction: (Any?) -> Any?,
        onBlock: () -> Unit,
    ) {
        Column(modifier = Modifier.fillMaxWidth().background(colorResource(R.color.mail_header_top_bg))) {
            Image(
                painter = painterResource(R.drawable.btn_top_b_back),
                contentDescription = null,
                modifier = Modifier.size(48.dp).clickable { onBack() }.padding(12.dp)
            )
            Text(
                text = name,
                modifier = Modifier.padding(start = 20.dp, end = 20.dp),
                color = AppUiHelper.mailColors().titleText,
                fontSize = 20.sp,
                fontWeight = FontWeight.Normal,
                fontFamily = fromViewFontFamily,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = email,
                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 4.dp),
                color = AppUiHelper.mailColors().subText,
                fontSize = 14.sp,
                fontFamily = fromViewFontFamily,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Row(
                modifier = Modifier.fillMaxWidth().height(48.dp).padding(start = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                HeaderAction(R.string.from_view_write) { onAction(R.string.from_view_write) }
                HeaderAction(R.string.from_view_add_to_contacts) { onAction(R.string.from_view_add_to_contacts) }
                // The address book and the deny list are the Cinnamon account's, as in the address
                // popup.
                if (account.isIncomingCinnamon()) {
                    HeaderAction(R.string.from_view_add_to_daum_address) { onAction(R.string.from_view_add_to_daum_address) }
                    HeaderAction(if (blocked) R.string.bubble_item_remove_deny else R.string.bubble_item_deny) { onBlock() }
                }
            }
        }
    }

    @Composable
    private fun HeaderAction(label: Int, onClick: () -> Unit) {
        Text(
            text = stringResource(label),
            modifier = Modifier.clickable { onClick() }.padding(10.dp),
            color = AppUiHelper.mailColors().subText,
            fontSize = 13.sp,
            fontFamily = fromViewFontFamily
        )
    }
}
