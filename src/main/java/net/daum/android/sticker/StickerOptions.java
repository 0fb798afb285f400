/*
 * Immutable settings for the sticker library, created through the nested Builder. The Builder
 * starts from defaults, lets callers override values with chained setters, and copies all of them
 * into final fields at build time. Sticker reads the context and image resource ids from it, and
 * APIAsyncTask reads the context and debug flag. The three image ids and historyEmptyString treat
 * 0 as unset. cloneFrom lets a new Builder start from an existing instance under a different
 * Context.
 */
package net.daum.android.sticker;

import android.content.Context;

import java.util.List;

import net.daum.android.sticker.model.PackageItem;

/**
 * 스티커 배포 라이브러리 설정값을 가지는 객체
 *
 */
public class StickerOptions {

    /**
     * Allowed tabPosition values; the Builder defaults to TAB_POSITION_TOP, but setTabPosition
     * stores any int without checking.
     */
    public static final int TAB_POSITION_TOP = 1;
    public static final int TAB_POSITION_BOTTOM = 2;

    /**
     * All fields are final and set only by the private constructor, so a built instance never
     * changes; listeners and Context are held by reference.
     */
    private final Context context;
    private final int tabPosition;
    private final String apiUrl;
    private final int stickerItemEmptyImage;
    private final int stickerItemStubImage;
    private final int stickerItemErrorImage;
    private final int tabSelectedBackground;
    private final int tabSelectedBackgroundColor;
    private final int contentPanelBackground;
    private final int tabPanelBackground;
    private final int sticker_width;
    private final int sticker_height;
    private final int numberOfColumns;
    private final int recentStickerCount;
    private final int tabPanelHeight;
    private final int historyEmptyString;
    private final int btnExtra;
    private final String networkErrorMessage;
    private final String appKey;
    private final OnStickerNetworkListener networkListener;
    private final int historyEmptyLayout;
    private final int errorLayout;
    private final int errorButton;
    private final int errorText;
    private final OnExtraButtonClickListener extraButtonClickListener;
    private final int btnExtraWidth;
    private final int tabPanelRecentIcon;
    private final boolean debug;

    /**
     * Reachable only through Builder.build; each field is copied one to one from the Builder.
     */
    private StickerOptions(Builder builder) {
        context = builder.context;
        tabPosition = builder.tabPosition;
        apiUrl = builder.apiUrl;
        stickerItemStubImage = builder.stickerItemStubImage;
        stickerItemEmptyImage = builder.stickerItemEmptyImage;
        stickerItemErrorImage = builder.stickerItemErrorImage;
        sticker_width = builder.sticker_width;
        sticker_height = builder.sticker_height;
        numberOfColumns = builder.numberOfColumns;
        recentStickerCount = builder.recentStickerCount;
        historyEmptyString = builder.historyEmptyString;
        contentPanelBackground = builder.contentPanelBackground;
        tabPanelBackground = builder.tabPanelBackground;
        tabSelectedBackground = builder.tabSelectedBackground;
        tabSelectedBackgroundColor = builder.tabSelectedBackgroundColor;
        btnExtra = builder.btnExtra;
        tabPanelHeight = builder.tabPanelHeight;
        appKey = builder.appKey;
        networkErrorMessage = builder.networkErrorMessage;
        networkListener = builder.networkListener;
        historyEmptyLayout = builder.historyEmptyLayout;
        errorLayout = builder.errorLayout;
        errorButton = builder.errorButton;
        errorText = builder.errorText;
        extraButtonClickListener = builder.extraButtonClickListener;
        btnExtraWidth = builder.btnExtraWidth;
        tabPanelRecentIcon = builder.tabPanelRecentIcon;
        debug = builder.debug;
    }

    /**
     * Context given to the Builder; Sticker and APIAsyncTask reach it through
     * Sticker.getInstance().getOptions().
     */
    public Context getContext() {
        return this.context;
    }

    public int getTabSelectedBackground() {
        return this.tabSelectedBackground;
    }

    public int getTabSelectedBackgroundColor() {
        return this.tabSelectedBackgroundColor;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public int getStickerItemStubImage() {
        return stickerItemStubImage;
    }

    public int getStickerItemEmptyImage() {
        return stickerItemEmptyImage;
    }

    public int getStickerItemErrorImage() {
        return stickerItemErrorImage;
    }

    /**
     * Returns numberOfColumns as stored; the Builder default is 0.
     */
    public int getNumberOfColums() {
        return this.numberOfColumns;
    }

    /**
     * Defaults to 24 when setRecentStickerCount is never called.
     */
    public int getRecentStickerCount() {
        return this.recentStickerCount;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public int getContentPanelBackground() {
        return contentPanelBackground;
    }

    public int getTabPanelBackground() {
        return tabPanelBackground;
    }

    public String getHistoryEmptyString() {
        // Without a positive resource id the built-in Korean message is returned; otherwise the id
        // is resolved through the context on each call, and an id missing from the resources
        // throws Resources.NotFoundException.
        String value = "최근 사용기록이 없습니다.";
        if (historyEmptyString > 0) {
            value = context.getResources().getString(historyEmptyString);
        }
        return value;
    }

    public int getExtraButtonResource() {
        return this.btnExtra;
    }

    public int getExtraButtonWidth() {
        return this.btnExtraWidth;
    }

    public int getTabPanelHeight() {
        return this.tabPanelHeight;
    }

    public String getAppKey() {
        return this.appKey;
    }

    /**
     * Defaults to a two-line Korean message unless setNetworkErrorMessage replaced it.
     */
    public String getNetworkErrorMessage() {
        return this.networkErrorMessage;
    }

    public int getHistoryEmptyLayout() {
        return this.historyEmptyLayout;
    }

    public int getErrorLayout() {
        return this.errorLayout;
    }

    public int getErrorButton() {
        return this.errorButton;
    }

    public int getErrorTextResID() {
        return this.errorText;
    }

    /**
     * Null unless setNetworkListener was given a listener.
     */
    public OnStickerNetworkListener getNetworkListener() {
        return this.networkListener;
    }

    public OnExtraButtonClickListener getExtraButtonClickListener() {
        return this.extraButtonClickListener;
    }

    public int gettabPanelRecentIcon() {
        return this.tabPanelRecentIcon;
    }

    /**
     * When true, APIAsyncTask logs each request URL and status code.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Each setter overwrites one field and returns this Builder for chaining; no value is checked,
     * so negative or unknown ids and a null context pass straight into the options.
     */
    public static class Builder {

        private Context context;
        /**
         * Public, so it can be set directly as well as through setDebug; either way build copies
         * it.
         */
        public boolean debug = false;
        private int tabSelectedBackground = 0;
        /**
         * Opaque light grey (alpha 0xff, each channel 0xdb) unless replaced.
         */
        private int tabSelectedBackgroundColor = 0xffdbdbdb;
        private int tabPosition = TAB_POSITION_TOP;
        /**
         * Default list endpoint returned by getApiUrl unless setApiUrl replaces it.
         */
        private String apiUrl = "http://api.sticker.example/api/stickerLibList.do";
        private int stickerItemStubImage = 0;
        private int stickerItemEmptyImage = 0;
        private int stickerItemErrorImage = 0;
        private int contentPanelBackground = 0;
        private int tabPanelBackground = 0;
        /**
         * Both dimensions default to 175, and no setter changes them, so only cloneFrom brings
         * other values across.
         */
        private int sticker_width = 175;
        private int sticker_height = 175;
        private int numberOfColumns = 0;
        private int recentStickerCount = 24;
        private int historyEmptyString = 0;
        private int tabPanelHeight = 0;
        private int tabPanelRecentIcon = 0;
        private int btnExtra = 0;
        private int btnExtraWidth = 0;
        /**
         * The embedded newline splits the default message over two lines.
         */
        private String networkErrorMessage = "스티커 로딩에 실패하였습니다.\n잠시 후 다시 시도해보세요.";
        /**
         * Empty string, not null, when no app key is set.
         */
        private String appKey = "";
        private OnStickerNetworkListener networkListener = null;
        private OnExtraButtonClickListener extraButtonClickListener = null;

        private int historyEmptyLayout = 0;
        private int errorLayout = 0;
        private int errorButton = 0;
        private int errorText = 0;

        /**
         * The context is the only required value; Sticker later takes the files directory and
         * resources from it, and APIAsyncTask its preferences and database.
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTabSelectedBackground(int res) {
            tabSelectedBackground = res;
            return this;
        }

        public Builder setTabSelectedBackgroundColor(int color) {
            tabSelectedBackgroundColor = color;
            return this;
        }

        public Builder setTabPosition(int position) {
            tabPosition = position;
            return this;
        }

        public Builder setApiUrl(String url) {
            apiUrl = url;
            return this;
        }

        /**
         * Stub image id; Sticker has the loader show it while an image loads, but only when the id
         * is positive.
         */
        public Builder setStubImageResource(int resId) {
            stickerItemStubImage = resId;
            return this;
        }

        /**
         * Empty image id, used by Sticker for an empty image URI when positive.
         */
        public Builder setEmptyImageResource(int resId) {
            stickerItemEmptyImage = resId;
            return this;
        }

        /**
         * Stored as the error image id, which Sticker passes to the loader as the failure image
         * when positive.
         */
        public Builder setFailImageResource(int resID) {
            stickerItemErrorImage = resID;
            return this;
        }

        public Builder setNumberOfColumns(int resID) {
            this.numberOfColumns = resID;
            return this;
        }

        public Builder setRecentStickerCount(int resID) {
            this.recentStickerCount = resID;
            return this;
        }

        public Builder setHistoryEmptyStringResId(int resID) {
            this.historyEmptyString = resID;
            return this;
        }

        public Builder setContentPanelBackgroundResource(int res) {
            this.contentPanelBackground = res;
            return this;
        }

        public Builder setTabPanelBackgroundResource(int res) {
            this.tabPanelBackground = res;
            return this;
        }

        public Builder setExtraButtonResource(int res) {
            this.btnExtra = res;
            return this;
        }

        public Builder setTabPanelHeight(int res) {
            this.tabPanelHeight = res;
            return this;
        }

        public Builder setAppKey(String value) {
            this.appKey = value;
            return this;
        }

        public Builder setNetworkErrorMessage(String message) {
            this.networkErrorMessage = message;
            return this;
        }

        public Builder setHistoryEmptyLayout(int historyEmptyLayout) {
            this.historyEmptyLayout = historyEmptyLayout;
            return this;
        }

        /**
         * Sets the error layout and the ids of its button and text together; 0 for any of them
         * matches the Builder default.
         */
        public Builder setErrorLayout(int errorLayout, int button, int text) {
            this.errorLayout = errorLayout;
            this.errorButton = button;
            this.errorText = text;
            return this;
        }

        /**
         * A listener set here is shared by reference with any options built or cloned from this
         * Builder.
         */
        public Builder setNetworkListener(OnStickerNetworkListener listener) {
            this.networkListener = listener;
            return this;
        }

        public Builder setExtraButtonClickListener(OnExtraButtonClickListener listener) {
            this.extraButtonClickListener = listener;
            return this;
        }

        public Builder setExtraButtonWidth(int width) {
            this.btnExtraWidth = width;
            return this;
        }

        public Builder setTabPanelRecentIcon(int resId) {
            tabPanelRecentIcon = resId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Each call makes a new instance from the current values, so later setter calls leave
         * instances already built unchanged.
         */
        public StickerOptions build() {
            return new StickerOptions(this);
        }

        /**
         * Copies every option from an existing instance except context, which stays the one this
         * Builder was created with; listeners are copied by reference, so both instances share the
         * same listener objects. Values set on this Builder before the call are overwritten.
         */
        public Builder cloneFrom(StickerOptions value) {
            this.appKey = value.appKey;
            this.historyEmptyString = value.historyEmptyString;
            this.tabSelectedBackground = value.tabSelectedBackground;
            this.tabSelectedBackgroundColor = value.tabSelectedBackgroundColor;
            this.tabPosition = value.tabPosition;
            this.apiUrl = value.apiUrl;
            this.stickerItemStubImage = value.stickerItemStubImage;
            this.stickerItemEmptyImage = value.stickerItemEmptyImage;
            this.stickerItemErrorImage = value.stickerItemErrorImage;
            this.sticker_width = value.sticker_width;
            this.sticker_height = value.sticker_height;
            this.numberOfColumns = value.numberOfColumns;
            this.recentStickerCount = value.recentStickerCount;
            this.contentPanelBackground = value.contentPanelBackground;
            this.tabPanelBackground = value.tabPanelBackground;
            this.tabPanelHeight = value.tabPanelHeight;
            this.btnExtra = value.btnExtra;
            this.networkErrorMessage = value.networkErrorMessage;
            this.networkListener = value.networkListener;
            this.historyEmptyLayout = value.historyEmptyLayout;
            this.errorLayout = value.errorLayout;
            this.errorButton = value.errorButton;
            this.errorText = value.errorText;
            this.extraButtonClickListener = value.extraButtonClickListener;
            this.btnExtraWidth = value.btnExtraWidth;
            this.tabPanelRecentIcon = value.tabPanelRecentIcon;
            this.debug = value.debug;
            return this;
        }
    }

    public interface OnExtraButtonClickListener {
        /**
         * Receives a Context when invoked; getExtraButtonClickListener returns null if none was
         * set.
         */
        public void click(Context context);
    }

    /**
     * Pair of callbacks: success takes a list of packages, failure takes an exception and returns
     * a boolean to its caller.
     */
    public interface OnStickerNetworkListener {
        public void success(List<PackageItem> items);
        public boolean failure(Exception e);
    }

    /**
     * Builds options with every Builder default, only the context supplied.
     */
    public static StickerOptions createSimple(Context context) {
        return new Builder(context).build();
    }
}
