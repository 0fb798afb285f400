/*
 * Supplies the shared behaviour for address entries, leaving name and email storage to subclasses
 * through the abstract accessors. The jaso search key is computed lazily from the name and cached,
 * and every formatting method falls back to the bare email when the name is blank. createBubble
 * builds either a Bubble or a WriteBubble and hands this item to it. getContentValues packs the
 * fields into a ContentValues row keyed by column name, with getType supplying the concrete class
 * name as the address type.
 */
package net.daum.android.solmail.address.base;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.Bubble;
import net.daum.android.solmail.widget.WriteBubble;

import org.apache.commons.lang.StringUtils;

public abstract class AddressItemImpl implements AddressItem {

    private static final long serialVersionUID = -4252932242561539720L;

    private String jaso;
    private boolean isGroup = false;
    private boolean isSelected = false;
    private boolean isDummy = false;
    private long regdate;
    private String photo;

    @Override
    public String getJaso() {
        // A null or empty jaso is rebuilt from the current name on each call, so an empty value
        // set explicitly never sticks, while a non-empty one is kept even if the name changes
        // later.
        if (TextUtils.isEmpty(jaso)) {
            jaso = SStringUtils.jaso(getName());
        }
        return jaso;
    }

    public void setJaso(String jaso) {
        this.jaso = jaso;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    @Override
    public boolean isGroup() {
        return isGroup;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public boolean isDummy() {
        return isDummy;
    }

    public void setDummy(boolean isDummy) {
        this.isDummy = isDummy;
    }

    @Override
    public String toString() {
        if (StringUtils.isBlank(getName()))
            return getEmail();
        return getName() + " " + getEmail();
    }

    public String toFormattedString() {
        if (StringUtils.isBlank(getName()))
            return getEmail();
        return String.format("\"%s\" <%s>", getName(), getEmail());
    }

    public String toDisplayString() {
        if (StringUtils.isBlank(getName()))
            return getEmail();
        return getName() + " <" + getEmail() + ">";
    }

    public String toShortString() {
        String s = getName();
        int maxEllipsizedLetters = 15;
        String tailStr = "..";
        // Uses the name, or the email when the name is blank, and SStringUtils.getEllipsize
        // shortens it to 15 letters with a ".." tail.
        String str = StringUtils.isBlank(s) ? getEmail() : s;

        return SStringUtils.getEllipsize(str, maxEllipsizedLetters, tailStr);
    }

    /**
     * @param useFullAddress full email 또는 이름만 표시여부
     * @param validCheck 주소체크여부
     * @param checkBoxMode 체크박스 엔벨롭 여부 (주소록 선택창)
     */
    public Bubble createBubble(Context context, boolean useFullAddress, boolean validCheck, boolean checkBoxMode) {
        Bubble bubble = new Bubble(context, checkBoxMode);
        bubble.setValidCheck(validCheck);
        bubble.setUseFullAddress(useFullAddress);
        bubble.setItem(this);
        return bubble;
    }

    /**
     * @param useFullAddress full email 또는 이름만 표시여부
     * @param validCheck 주소체크여부
     */
    @Override
    public WriteBubble createBubble(Context context, boolean useFullAddress, boolean validCheck) {
        WriteBubble bubble = new WriteBubble(context);
        bubble.setValidCheck(validCheck);
        bubble.setUseFullAddress(useFullAddress);
        bubble.setItem(this);
        return bubble;
    }

    public boolean validateEmail() {
        // Groups always pass, because their email field holds a comma-joined member list (see
        // getGroupCount) and is not checked as one address.
        return isGroup() || SStringUtils.checkEmail(getEmail());
    }

    public String getType() {
        // The simple class name, e.g. DaumDefaultAddressItem, is what getContentValues stores as
        // address_type, so renaming a subclass changes the stored type.
        return getClass().getSimpleName();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", getName());
        // Triggers the lazy jaso computation if none has been set yet.
        values.put("jaso", getJaso());
        values.put("email", getEmail());
        values.put("photo", getPhoto());
        values.put("address_type", getType());
        values.put("is_group", isGroup());
        return values;
    }

    @Override
    public int compareTo(AddressItem another) {
        // Orders by name only and case-sensitively, while equals compares both name and email
        // ignoring case.
        return getName().compareTo(another.getName());
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof AddressItem && ((AddressItem)o).getName().equalsIgnoreCase(getName()) && ((AddressItemImpl)o)
                .getEmail().equalsIgnoreCase(getEmail()));
    }

    public long getRegdate() {
        return regdate;
    }

    public void setRegdate(long regdate) {
        this.regdate = regdate;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto() {
        return photo;
    }

    public abstract String getName();

    public abstract String getEmail();

    public abstract void setName(String name);

    public abstract void setEmail(String email);

    @Override
    public int getGroupCount() {
        if (isGroup()) {
            return getEmail().split(",").length;
        } else {
            return 0;
        }
    }
}
