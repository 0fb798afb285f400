package app.attachment2

import app.attachment.Attachment
import app.base.BaseAppCompatActivity

abstract class AttachmentFinder(val activity: BaseAppCompatActivity) : AttachmentSearch {
    fun findAttachment(url: String?, attachments: List<Attachment?>): Attachment? {
        for (i in attachments.indices) {
            val attachment: Attachment? = attachments[i]
            /**
             * attachment 리스트 중에 선택된 url 에 맞는 element 가 있는지 확인.
             */
            if (url != null && url.startsWith("http://mailapp.example/internal_cache")) {
                if (url.contains(attachment!!.relativeDir)) {
                    return attachment
                }
            } else if (url != null && url.contains(attachment!!.getAttachDir(activity))) {
                return attachment
            }
            //이도저도 아니면 계속 loop 를 돌리구만.
        }
        // Reached when url is null or nothing matches.
        return null
    }
}
