package app.text.layout

import android.text.Layout
import app.unit.PackedSize

/**
 * Paragraph-local line and character positions are shifted by each paragraph's startLineIndex,
 * startIndex and top so that callers see positions relative to the whole text.
 */
class TextLayoutResult constructor(
    val layoutInput: TextLayoutInput,
    val multiParagraph: MultiParagraph,
    @JvmField val size: Long
) {

    /**
     * Vertical position of the first line baseline from top.
     */
    val firstBaseline: Float =
        if (multiParagraph.paragraphInfoList.isEmpty()) 0f
        else multiParagraph.paragraphInfoList[0].paragraph.textLayout.getLineBaseline(0)

    /**
     * Vertical position of the last line baseline from top.
     */
    val lastBaseline: Float =
        if (multiParagraph.paragraphInfoList.isEmpty()) 0f
        else multiParagraph.paragraphInfoList.last().let { paragraphInfo ->
            val textLayout = paragraphInfo.paragraph.textLayout
            // Baselines are local to their paragraph, so the last paragraph's top is added to
            // place this one in whole-text coordinates.
            textLayout.getLineBaseline(textLayout.lineCount - 1) + paragraphInfo.top
        }

    /**
     * The rectangles surrounding the inline placeholders.
     */
    val placeholderRects: List<*> = multiParagraph.placeholderRects

    /**
     * Returns the end offset (exclusive) of the line specified by the Int.
     *
     * @param lineIndex Int
     * @param visibleEnd Boolean
     * @return Int
     */
    fun getLineEndOffset(lineIndex: Int, visibleEnd: Boolean): Int {
        // lineIndex has to pass requireLineIndexInRange before it is used to pick a paragraph.
        multiParagraph.requireLineIndexInRange(lineIndex)
        val paragraphs = multiParagraph.paragraphInfoList
        val paragraphInfo = paragraphs[com.bumptech.glide.c_2.M(lineIndex, paragraphs)]
        val paragraphIntrinsics= paragraphInfo.paragraph
        val lineIndex= lineIndex - paragraphInfo.startLineIndex
        val layout= paragraphIntrinsics.textLayout.layout

        // The result is paragraph-local until paragraphInfo.startIndex is added after the block.
        return layout.run {
             if (visibleEnd)
                    // An ellipsis start of 0 means this line is not ellipsized.
                    if (getEllipsisStart(lineIndex) == 0) {
                        getLineVisibleEnd(lineIndex)
                    } else {
                        // On an ellipsized line the visible end is where the ellipsis begins. For
                        // example, a line starting at 40 with its ellipsis at 12 gives 52.
                        getLineStart(lineIndex) + getEllipsisStart(lineIndex)
                    } else {
                       if (getEllipsisStart(lineIndex) == 0)
                            getLineEnd(lineIndex)
                        else text.length

                    }
        } + paragraphInfo.startIndex
    }

    /**
     * Returns the index of the line that contains the given [offset].
     *
     * If the offset is out of bounds, it will be clamped to the line of the nearest
     * boundary.
     *
     * @param offset The character offset to look up
     */
    fun getLineForOffset(offset: Int): Int {
        // Offsets at or past the text length go to the last paragraph, and negative offsets go to
        // the first.
        val bounds= multiParagraph.intrinsics.annotatedString.text.length

        val paragraphInfo = multiParagraph.paragraphInfoList[
                if (offset >= bounds) multiParagraph.paragraphInfoList.lastIndex
                else if (offset < 0) 0
                else com.bumptech.glide.c_2.L(offset, multiParagraph.paragraphInfoList)
        ]
        // Clamping keeps an out-of-bounds offset on the boundary line. For example, offset 120 in
        // text of length 100 is coerced to the last paragraph's endIndex.
        val offsetInParagraph= offset.coerceIn(paragraphInfo.startIndex, paragraphInfo.endIndex)
        val lineIndex= offsetInParagraph - paragraphInfo.startIndex

        return paragraphInfo.paragraph.textLayout.layout.getLineForOffset(lineIndex) + paragraphInfo.startLineIndex
    }

    /**
     * Returns the index of the line that contains the vertical position.
     *
     * If the vertical position is below the text, the last line is returned. If the vertical
     * position is above the text, the first line is returned.
     *
     * @param y The vertical position to get the line index for
     * @return The index of the line containing the given vertical offset
     */
    fun getLineForVerticalPosition(y: Float) : Int {
        // If y is at or above 0, the first paragraph is used. If y is at or below the total
        // height, the last paragraph is used.
        val paragraphInfo = multiParagraph.paragraphInfoList[
                if (y <= 0) 0
                else if (y >= multiParagraph.height) multiParagraph.paragraphInfoList.lastIndex
                else com.bumptech.glide.c_2.N(multiParagraph.paragraphInfoList, y)]
        val layoutPaddingOffset= paragraphInfo.endIndex - paragraphInfo.startIndex

        // A paragraph with no characters is not queried. The result comes from its start index
        // minus one, floored at 0.
        return if(layoutPaddingOffset == 0) maxOf(0, paragraphInfo.startIndex - 1)
        else paragraphInfo.paragraph.textLayout.run {
            // Example: with y 250.7, top 200 and topPadding 4, the layout is asked for vertical 50
            // - 4 = 46.
            layout.getLineForVertical((y - paragraphInfo.top).toInt() - topPadding) + paragraphInfo.startLineIndex
        }
    }

    /**
     * Returns the index of the first character in the given line.
     * @param offset The index of the line
     * @return The index of the first character
     */
    fun getLineStartOffset(offset: Int) : Int {
        multiParagraph.requireLineIndexInRange(offset)
        val paragraphInfo= multiParagraph.paragraphInfoList[
                com.bumptech.glide.c_2.M(offset, multiParagraph.paragraphInfoList)]

        return paragraphInfo.paragraph.textLayout.layout.getLineStart(offset - paragraphInfo.startLineIndex) + paragraphInfo.startIndex
    }

    /**
     * Returns the vertical position of the line whose index is given as [offset], measured from
     * the top of the text.
     *
     * @param offset The index of the line
     */
    fun getHorizontalPosition(offset: Int) : Float {
        multiParagraph.requireLineIndexInRange(offset)
        val paragraphInfo= multiParagraph.paragraphInfoList[
                com.bumptech.glide.c_2.M(offset, multiParagraph.paragraphInfoList)]

        // getLineY is local to the paragraph. Adding top gives the Y from the top of the whole
        // text, despite the method's name.
        return paragraphInfo.paragraph.textLayout.getLineY(offset - paragraphInfo.startLineIndex) + paragraphInfo.top
    }

    /**
     * Returns 1 if the paragraph at [offset] runs left to right, 2 otherwise.
     */
    fun getBidiRunDirection(offset: Int): Int {
        val paragraphIntrinsics= multiParagraph.intrinsics
        val maxLength = paragraphIntrinsics.annotatedString.text.length
        // The text length itself is accepted, meaning the position after the last character.
        require(offset in 0..maxLength) {
            "offset($offset) is out of bounds [0, ${maxLength}]"
        }

        // Offset equal to the length has no character of its own, so it belongs to the last
        // paragraph.
        val paragraphIndex= if (offset == maxLength) multiParagraph.paragraphInfoList.lastIndex
        else com.bumptech.glide.c_2.L(offset, multiParagraph.paragraphInfoList)

        val paragraphInfo = multiParagraph.paragraphInfoList[paragraphIndex]
        val offsetInParagraph = offset.coerceIn(paragraphInfo.startIndex, paragraphInfo.endIndex)
        val lineIndex= offsetInParagraph - paragraphInfo.startIndex

        val paragraph = paragraphInfo.paragraph.textLayout
        val lineNum = paragraph.layout.getLineForOffset(lineIndex)

        // Any paragraph direction other than left-to-right, including right-to-left, yields 2.
        return if (paragraph.layout.getParagraphDirection(lineNum) == Layout.DIR_LEFT_TO_RIGHT) {
            1
        } else {
            2
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextLayoutResult) return false

        if (layoutInput != other.layoutInput) return false
        if (multiParagraph != other.multiParagraph) return false
        // size is a packed Long, so it is compared through PackedSize rather than directly.
        if (!PackedSize.areEqual(size, other.size)) return false
        if (firstBaseline != other.firstBaseline) return false
        if (lastBaseline != other.lastBaseline) return false
        if (placeholderRects != other.placeholderRects) return false

        return true
    }

    override fun hashCode(): Int {
        var result = layoutInput.hashCode()
        result = 31 * result + multiParagraph.hashCode()
        result = 31 * result + size.hashCode()
        result = 31 * result + firstBaseline.hashCode()
        result = 31 * result + lastBaseline.hashCode()
        result = 31 * result + placeholderRects.hashCode()
        return result
    }

    override fun toString(): String {
        return "TextLayoutResult(" +
                "layoutInput=$layoutInput" +
                ", multiParagraph=$multiParagraph" +
                ", size=${PackedSize.asString(size)}" +
                ", firstBaseline=$firstBaseline" +
                ", lastBaseline=$lastBaseline" +
                ", placeholderRects=$placeholderRects" +
                ")"
    }
}
