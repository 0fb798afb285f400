package app.ui;

import java.util.HashMap;

/**
 * 초성/중성/종성 모아쓰기(분리 / 자동조합)의 유틸
 **/
public final class JamoCompositionMap extends HashMap {
    /**
     * Fixed id, so serialized instances stay compatible because HashMap is Serializable.
     */
    private static final long serialVersionUID = 6691892795812572194L;
}
