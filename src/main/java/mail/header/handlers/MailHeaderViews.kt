/*
 * Gathers the mail reader's header views from an EmlReaderBinding in one place. These are the
 * title bar icons, the star and subject, and the top header with time, reminder, profile and more
 * controls. They also include the attachment group and the extra info, label, detail and action
 * space views. Callers read these fields instead of walking the binding's nested groups.
 */
package mail.header.handlers

import android.widget.ImageView
import net.daum.android.mail.databinding.EmlReaderBinding
import net.daum.android.mail.legacy.widget.Star

internal class MailHeaderViews(binding: EmlReaderBinding) {

  internal val actionIcon = binding.titleHeaderLayer.actionIcon
  /**
   * prevIcon and readStar are cast to their concrete types, so a layout where those views have
   * other types fails as soon as this holder is built.
   */
  internal val prevIcon = binding.titleHeaderLayer.prevIcon as ImageView

  internal val readStar = binding.readHeaderSubjectGroup.readStar as Star
  internal val readSubject = binding.readHeaderSubjectGroup.readSubject

  internal val headerLayer = binding.readHeaderTopGroup.readHeaderTopLayerWrap
  internal val receiveTime = binding.readHeaderTopGroup.readReceiveTime
  internal val reminder = binding.readHeaderTopGroup.reminder

  internal val attachWrap = binding.readAttachmentGroup.readAttachmentWrap
  internal val attachListLayer = binding.readAttachmentGroup.readAttachmentListLayer
  internal val attachToggleDivider = binding.readAttachmentGroup.attachToggleBtnDivider
  internal val attachToggleBtn = binding.readAttachmentGroup.attachToggleBtn
  internal val attachHeaderText = binding.readAttachmentGroup.readAttachmentHeaderText
  internal val attachDownloadAll = binding.readAttachmentGroup.readAttachmentDownloadAll
  internal val headerMoreBtn = binding.readHeaderTopGroup.readHeaderMoreBtn
  internal val profileName = binding.readHeaderTopGroup.readProfile
  internal val headerMore = binding.readHeaderTopGroup.readHeaderMore

  internal val profileFrom = binding.readHeaderTopGroup.profileFrom

  internal val extraInfoView = binding.extraInfoView
  internal val labelView = binding.labelView
  internal val detailView = binding.detailView
  internal val actionSpaceView = binding.actionSpaceView

}
