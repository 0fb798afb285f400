/*
 * Reads vector drawable attributes from typed arrays and collects in config the OR of every
 * changingConfigurations mask it sees. Float and int reads fall back to the default when the
 * parser's current element lacks the named attribute, while string reads always go to the array.
 * Equality and the hash use the parser and the accumulated config.
 */
package app.vector.parser

import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.util.AttributeSet
import app.misc.AppUiHelper
import org.xmlpull.v1.XmlPullParser
import androidx.core.content.res.TypedArrayUtils

/*
 * Android 矢量解析器
 */
class AndroidVectorParser(
    xmlParser: XmlResourceParser,
) {
    val xmlParser: XmlPullParser = xmlParser
    var config = 0

    fun readFloat(
        typedArray: TypedArray,
        attrName: String,
        index: Int,
        default: Float,
    ): Float {
        // When TypedArrayUtils.hasAttribute is false for attrName, default is returned without reading the array.
        val value =
            if (TypedArrayUtils.hasAttribute(xmlParser, attrName)) {
                typedArray.getFloat(index, default)
            } else {
                default
            }
        // The mask is merged even when the default was returned without reading the array.
        updateConfig(typedArray.changingConfigurations)
        return value
    }

    fun readInt(
        typedArray: TypedArray,
        attrName: String,
        index: Int,
        default: Int,
    ): Int =
        if (TypedArrayUtils.hasAttribute(xmlParser, attrName)) {
            typedArray.getInt(index, default)
        } else {
            default
        }.also { updateConfig(typedArray.changingConfigurations) }

    /**
     * Unlike the other readers, this one makes no attribute check, so a missing entry is resolved
     * by the array itself.
     */
    fun readString(
        typedArray: TypedArray,
        index: Int,
    ): String? = typedArray.getString(index).also { updateConfig(typedArray.changingConfigurations) }

    fun obtainAttributes(
        res: Resources,
        theme: Resources.Theme?,
        set: AttributeSet,
        attrs: IntArray,
    ): TypedArray = TypedArrayUtils.obtainAttributes(res, theme, set, attrs).also { ar ->
        updateConfig(ar.changingConfigurations)
    }

    fun updateConfig(config: Int) {
        // OR-ing only adds bits: a mask of 0x1 followed by 0x4 leaves 0x5.
        this.config = config or this.config
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is AndroidVectorParser) return false

        if (this.xmlParser != other.xmlParser) return false
        if (this.config != other.config) return false
        return true
    }

    /**
     * Because config grows as reads happen, the hash of one instance can differ before and after a
     * read.
     */
    override fun hashCode(): Int {
        var result = xmlParser.hashCode()
        result = 31 * result + config.hashCode()
        return result
    }

    override fun toString(): String =
        "AndroidVectorParser(xmlParser=$xmlParser, config=$config)"
}
