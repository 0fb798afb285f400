package app.text

import android.graphics.Paint

/** Draws the paint's text bold (unread rows) or regular, keeping its typeface. */
fun setPaintBold(paint: Paint, bold: Boolean) {
    paint.isFakeBoldText = bold
}
