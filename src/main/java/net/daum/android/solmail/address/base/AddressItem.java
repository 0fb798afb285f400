package net.daum.android.solmail.address.base;

import android.content.ContentValues;
import android.content.Context;

import java.io.Serializable;

import net.daum.android.solmail.widget.Bubble;
import net.daum.android.solmail.widget.WriteBubble;

/**
 * An address entry, either one person or a group. Implementations define how entries are sorted
 * and compared.
 */
public interface AddressItem extends Serializable, Comparable<AddressItem> {

    /** 검색을 위한 자소 */
    String getJaso();

    /** 유저 이름 */
    String getName();

    /** 유저 이메일 */
    String getEmail();

    /** 그룹 여부 */
    boolean isGroup();

    /** 그룹 개수 */
    int getGroupCount();

    /** 선택된 아이템인지 나타냄 (Adress 선택창 UI 에서 사용) */
    boolean isSelected();

    /** 선택된 아이템인지 설정 (Adress 선택창 UI 에서 사용) */
    void setSelected(boolean selected);

    boolean isDummy();

    /** 해당 주소항목의 유형을 나타냄 */
    String getType();

    /** 유효한 이메일인지 여부 */
    boolean validateEmail();

    /** 등록일 */
    long getRegdate();

    /** 썸네일 */
    String getPhoto();

    /**
     * Column values used to store this item.
     */
    ContentValues getContentValues();

    String toFormattedString();

    String toDisplayString();

    String toShortString();

    /**
     * Builds a Bubble for the address picker. checkBoxMode turns on the checkbox envelope.
     */
    Bubble createBubble(Context context, boolean useFullAddress, boolean validCheck, boolean checkBoxMode);

    /**
     * This overload has no checkBoxMode and returns a WriteBubble instead.
     */
    WriteBubble createBubble(Context context, boolean useFullAddress, boolean validCheck);

}
