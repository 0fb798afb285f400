/*
 * Holds the display state of one row in the settings list: its view type, texts, icon, flags,
 * listeners and optional custom or attached view. The row renderer reads it back. Most members are
 * plain getters and setters whose defaults are set at declaration. Two getters compute their
 * answer. isChecked lets an attached CheckPolicy override the stored flag. isShowNew combines the
 * new-feature version and key with a stored preference to decide whether a "new" marker shows.
 * setNewFeatureInfo must be called before isShowNew can ever return true.
 */
package net.daum.android.solmail.activity.setting;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.activity.setting.adapter.SettingViewType;
import net.daum.android.solmail.util.PreferenceUtils;

public class SettingItem {
    /**
     * With these defaults, an item given only a key and value renders as a one-line, enabled,
     * clickable row with an arrow and no icon.
     */
    private SettingViewType type = SettingViewType.ONE_LINE;
    private int icon = 0;
    private String key = "";
    private String value = "";
    private String desc = "";
    private boolean checked = false;
    private boolean enabled = true;
    private boolean showArrow = true;
    private boolean clickable = true;
    private boolean twoLineAllow = false;
    /**
     * These stay null and -1 until setNewFeatureInfo runs, and either one keeps isShowNew false.
     */
    private String newFeatureUpdateKey = null;
    private int newFeatureVersion = -1;

    private View.OnClickListener onClickListener = null;
    private CompoundButton.OnCheckedChangeListener checkChangeListener;

    private View customView = null;
    // true 이면 check가 될상태, false 이면 uncheck
    CheckPolicy checkPolicy;
    private int height;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public interface CheckPolicy{
        public boolean isCheck();
    }


    /**
     * -1 means no resource has been set through setCheckDrawable.
     */
    int checkDrawable = -1;	//default

    public void setType(SettingViewType type){
        this.type = type;
    }

    public void setType(final int i, final SettingViewType type) {
        this.type = type;
    }

    public SettingViewType getType(){
        return  this.type;
    }

    public boolean isType(SettingViewType type){
        return this.type == type;
    }

    public void setKey(String key){
        this.key = key;
    }

    public String getKey(){
        return key;
    }

    public void setValue(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

    public void setDesc(String desc){
        this.desc = desc;
    }

    public String getDesc(){
        return desc;
    }

    public void setChecked(boolean checked){
        this.checked = checked;
    }

    /**
     * An attached CheckPolicy wins, so setChecked has no visible effect while one is set. The
     * policy is asked on every call, so its answer can change between reads.
     */
    public boolean isChecked() {
        if (checkPolicy == null) {
            return checked;
        } else {
            return checkPolicy.isCheck();
        }
    }

    /**
     * Example: with newFeatureVersion 120 and an app version code of 120, the marker shows until
     * the preference under newFeatureUpdateKey is stored as true. At version code 121 it never
     * shows, whatever the preference says.
     */
    public boolean isShowNew() {
        if (newFeatureVersion == MailApplication.getInstance().getVersionCode() && newFeatureUpdateKey != null && !PreferenceUtils.getBooleanSharedPreference(MailApplication.getInstance().getApplicationContext(), newFeatureUpdateKey, false)) {
            return true;
        }
        return false;
    }

    public void setNewFeatureInfo(@NonNull int newFeatureVersion, @NonNull String mailNewFeatureUpdateKey) {
        this.newFeatureVersion = newFeatureVersion;
        // The "_setting" suffix gives this row's seen-flag its own preference name.
        // getNewFeatureUpdateKey returns the suffixed form, so anything that marks the feature as
        // seen must use that value, not the key passed in.
        this.newFeatureUpdateKey = mailNewFeatureUpdateKey + "_setting";
    }

    public String getNewFeatureUpdateKey() {
        return newFeatureUpdateKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public View.OnClickListener getOnClickListener() {
        return this.onClickListener;
    }

    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkChangeListener = listener;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckChangeListener() {
        return this.checkChangeListener;
    }

    public View getCustomView() {
        return this.customView;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public void setIcon(final int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * @return showArrow 설정값
     */
    public boolean isShowArrow() {
        return showArrow;
    }

    /**
     * @param showArrow 설정값
     */
    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
    }

    /**
     * 온클릭 허용 여부 값 설정
     * @param clickable 값
     */
    public void setClickable(final boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * 온클릭 허용 여부 리턴
     * @return boolean 값
     */
    public boolean isClickable() {
        return clickable;
    }

    public void setCheckPolicy(CheckPolicy checkPolicy){
        this.checkPolicy = checkPolicy;
    }
    /**
     * @return the twoLineAllow
     */
    public boolean isTwoLineAllow() {
        return twoLineAllow;
    }
    /**
     * @param twoLineAllow the twoLineAllow to set
     */
    public void setTwoLineAllow(boolean twoLineAllow) {
        this.twoLineAllow = twoLineAllow;
    }

    public void setCheckDrawable(int resId){
        this.checkDrawable = resId;
    }

    public int getCheckDrawable(){
        return this.checkDrawable;
    }

    /**
     * Holds whatever view the caller passes, replacing any earlier one; the item does not create
     * it.
     */
    public void setView(View v) {
        this.view = v;
    }

    public View getView() {
        return this.view;
    }

    private View view;
}
