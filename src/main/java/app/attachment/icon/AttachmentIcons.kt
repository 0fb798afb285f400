/*
 * Turns a file extension into a drawable resource ID and sets it as a view's background. The two
 * entry points differ only in where the extension comes from. One reads it straight from an
 * Attachment. The other derives it from an AttachmentItem's name through FileUtil, and first sends
 * oversized items to a dedicated big icon. Both look the extension up in one shared read-only
 * table and fall back to the generic etc drawable when nothing matches.
 */
package app.attachment.icon

import android.view.View
import android.widget.ImageView
import app.attachment.Attachment
import app.folder.FileUtil
import net.daum.android.mail.R
import net.daum.android.mail.write.model.AttachmentItem

object AttachmentIcons {
  @JvmField
  val extensionIcons: Map<String, Int> = mapOf(
    "jpg" to R.drawable.icon_extension_jpg,
    "bmp" to R.drawable.icon_extension_bmp,
    "jpg" to R.drawable.icon_extension_jpg,
    "jpeg" to R.drawable.icon_extension_jpg,
    "gif" to R.drawable.icon_extension_gif,
    "png" to R.drawable.icon_extension_png,

    "tif" to R.drawable.icon_extension_tif,
    "tiff" to R.drawable.icon_extension_tif,

    "pdf" to R.drawable.icon_extension_pdf,
    "ppt" to R.drawable.icon_extension_ppt,
    "pptx" to R.drawable.icon_extension_ppt,
    "ai" to R.drawable.icon_extension_ai,

    "xls" to R.drawable.icon_extension_xls,
    "xlsx" to R.drawable.icon_extension_xls,

    "docx" to R.drawable.icon_extension_doc,
    "doc" to R.drawable.icon_extension_doc,
    "hwp" to R.drawable.icon_extension_hwp,
    "txt" to R.drawable.icon_extension_txt,
    "c" to R.drawable.icon_extension_c,
    "cc" to R.drawable.icon_extension_c,
    "cpp" to R.drawable.icon_extension_cpp,
    "java" to R.drawable.icon_extension_jav,
    "html" to R.drawable.icon_extension_htm,
    "htm" to R.drawable.icon_extension_htm,
    "css" to R.drawable.icon_extension_css,
    "js" to R.drawable.icon_extension_js,
    "log" to R.drawable.icon_extension_log,

    "m4a" to R.drawable.icon_extension_m_4_a,
    "av" to R.drawable.icon_extension_av,
    "mid" to R.drawable.icon_extension_mid,
    "mod" to R.drawable.icon_extension_mod,
    "mp2" to R.drawable.icon_extension_mp_2,
    "mp3" to R.drawable.icon_extension_mp_3,
    "ogg" to R.drawable.icon_extension_ogg,
    "ra" to R.drawable.icon_extension_ra,
    "rm" to R.drawable.icon_extension_rm,
    "snd" to R.drawable.icon_extension_snd,
    "voc" to R.drawable.icon_extension_voc,
    "wav" to R.drawable.icon_extension_wav,
    "wma" to R.drawable.icon_extension_wma,

    "avi" to R.drawable.icon_extension_avi,
    "mov" to R.drawable.icon_extension_mov,
    "mpg" to R.drawable.icon_extension_mpg,
    "mpeg" to R.drawable.icon_extension_mpg,
    "mv" to R.drawable.icon_extension_mv,
    "asf" to R.drawable.icon_extension_asf,
    "asx" to R.drawable.icon_extension_asx,
    "qt" to R.drawable.icon_extension_qt,
    "rv" to R.drawable.icon_extension_rv,
    "wmx" to R.drawable.icon_extension_wmx,
    "mp4" to R.drawable.icon_extension_mp_4,
    "fla" to R.drawable.icon_extension_fla,
    "flv" to R.drawable.icon_extension_flv,
    "alz" to R.drawable.icon_extension_alz,
    "arj" to R.drawable.icon_extension_arj,
    "bz2" to R.drawable.icon_extension_bz_2,
    "egg" to R.drawable.icon_extension_egg,
    "gz" to R.drawable.icon_extension_gz,
    "jar" to R.drawable.icon_extension_jar,
    "rar" to R.drawable.icon_extension_rar,
    "tar" to R.drawable.icon_extension_tar,
    "tgz" to R.drawable.icon_extension_tgz,
    "zip" to R.drawable.icon_extension_zip,
    "7z" to R.drawable.icon_extension_7_z,
    "eml" to R.drawable.icon_extension_eml,
    "key" to R.drawable.icon_extension_key
  )

  /**
   * Uses the attachment's extension property without changing it. An extension missing from the
   * table, such as "xyz", resolves to icon_extension_etc.
   */
  @JvmStatic
  fun setExtensionIcon(view: View, attachment: Attachment) {
    val extension = attachment.extension
    val resourceId = extensionIcons[extension] ?: R.drawable.icon_extension_etc
    // The icon is applied as the view's background, not as image content, so any view type works.
    view.setBackgroundResource(resourceId)
  }

  /**
   * Size wins over type: an item flagged isBig shows icon_extension_big even when its name ends in
   * ".jpg". The icon is set as the ImageView's background, not through its image source.
   */
  @JvmStatic
  fun setAttachmentIcon(view: ImageView, item: AttachmentItem) {
    val resourceId = if (item.isBig) {
      R.drawable.icon_extension_big
    } else {
      // The extension comes from the item's name, so a name with an unlisted extension falls
      // through to the etc drawable on the next line.
      val s = FileUtil.fileExtension(item.name)
      extensionIcons[s] ?: R.drawable.icon_extension_etc
    }
    view.setBackgroundResource(resourceId)
  }
}
