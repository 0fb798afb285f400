package app.mail.attachment

import app.attachment.Attachment
import app.ui.binding.ReadAttachmentItemBinding
import mail.read.ReadFragment

/**
 * 첨부파일 아이템 뷰 홀더.
 *
 * @param fragment 읽기 프래그먼트 참조
 * @param binding 첨부파일 아이템 바인딩
 * @param attachment 첨부파일 정보
 */
class AttachmentHolder(
    fragment: ReadFragment,
    val binding: ReadAttachmentItemBinding,
    val attachment: Attachment
)
