/*
 * Supplies the preference key names under which last-modified values are stored. The companion
 * holds one shared instance per resource.
 */
package cinnamon.api

class LastModifiedKey(private val index: Int) : () -> String {
  /**
   * Index 3, and any index outside 0 to 2, yields the sticker key.
   */
  override fun invoke(): String = when (index) {
    0 -> "appInfoLastModified"
    1 -> "faviconLastModified_v4"
    2 -> "providerLastModified"
    else -> "stickerLastModified"
  }

  companion object {
    val appInfoKey: LastModifiedKey = LastModifiedKey(0)
    val faviconKey: LastModifiedKey = LastModifiedKey(1)
    val providerKey: LastModifiedKey = LastModifiedKey(2)
    val stickerKey: LastModifiedKey = LastModifiedKey(3)
  }
}
