/*
 * Builds a tracking URL for one of three kinds of record, chosen by eventType: a click, a custom
 * event, or a page view. Callers fill in values through chained setters, which write into three
 * separate holder objects. Shared values such as appName, svcDomain, timestamp and extra are
 * copied into every holder that has them, while click-only and event-only values go into one
 * holder. build() then picks the holder that matches eventType, runs that holder's validate(), and
 * appends query parameters in a fixed order. These parameters mix the holder's values with screen,
 * orientation, campaign and device data taken from the TiaraManager singleton. The factory methods
 * preset the app name from that singleton and set the event type.
 */
package net.daum.mf.tiara;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * A builder is mutable, and build() writes a timestamp back into the holder it uses. Repeated
 * build() or toString() calls on one instance therefore send the same cts, so a record that needs
 * its own time needs its own builder.
 */
public class TiaraEventTrackParamsBuilder {
    // 타입
    private int eventType = EVEN_TYPE_CLICK;

    // 클릭 apv
    public static final int EVEN_TYPE_CLICK = 0;

    // 이벤트 apv
    public static final int EVENT_TYPE_EVENT = 1;
    
    // PV
    public static final int EVENT_TYPE_PAGE = 2;
    
    // 클릭 변수 파라미터
    private ClickParams clickParams = new ClickParams();

    // 이벤트 변수 파라미터
    private EventParams eventParams = new EventParams();
    
    /**
     * Used only when eventType is EVENT_TYPE_PAGE. The page setters write here and into
     * clickParams alike, so both hold the same page values, but each is checked by its own
     * validate().
     */
    private PageParams pageParams = new PageParams();

    // 공통 변수 작업
    abstract static class BaseParams {
        // 필수(*) 공통 파라미터
        // (*) 서비스 코드
        protected String appName;
        
        // 선택 파라미터 (등록 된 경우 파라미터 생성)
        // (선택) 서비스 도메인 정보 ex) svcdomain=movie.daum.net
        protected String svcDomain;
        
        // (선택) 타임스탬프 정보 ex) cts=1397988489601
        protected long currentTimeStamp = -1;
        
        // (선택) 추가로 사용될 수 있는 파라미터
        protected String extra;
        
    }
    
    /**
     * Holds page-view values and is the base of ClickParams, which inherits these fields but
     * replaces validate() with its own set of required values.
     */
    static class PageParams extends BaseParams {
        // 필수(*)
        // (*) 레퍼러 섹션 정보 ex) sections=movie
        protected String sections;
        
        // (*) 케이스명 ex) pname=movie
        protected String pageName;

        // (*) 페이지 고유 변수
        // ex) puid=1397153259168
        protected long pageUniqueId;

        /**
         * Passed unchanged, together with appName, sections and pageName, to
         * TiaraInternalUtils.buildTrackingUrl to form the url parameter; this class never alters
         * it.
         */
        protected String encodedQueryString;
        
        
        // 섹션명 앞에 붙는 prefix, 필수 값 아님.
        protected String prefixSectionName;

        /**
         * Throws IllegalArgumentException at the first missing value, checking appName, sections,
         * pageName and then pageUniqueId. pageUniqueId defaults to 0, so a page record whose id
         * was never set fails here, as does a negative id.
         */
        public void validate() {
            // 필수값 검사
            if (TiaraParams.isEmpty(appName)) {
                throw new IllegalArgumentException("appName is empty. Please enter the appName !!");
            }
            if (TiaraParams.isEmpty(sections)) {
                throw new IllegalArgumentException("sections is empty. Please enter the sections !!");
            }
            if (TiaraParams.isEmpty(pageName)) {
                throw new IllegalArgumentException("pageName is empty. Please enter the pageName !!");
            }
            if (pageUniqueId <= 0) {
                throw new IllegalArgumentException("pageUniqueId is empty. Please enter the pageUniqueId !!");
            }
        }
        
    }
    
    // 클릭 변수 작업
    static final class ClickParams extends PageParams {        
        // 필수(*)
        // (*) Reporting Base 변수
        protected String dpath;

        // 선택
        // (선택) 클릭 영역의 구분 코드
        protected String cno;

        // (선택) 클릭 URL
        protected String clickUrl;

        // (선택) 클릭한 컨텐츠 정보
        protected String copy;

        // (선택) 클릭 이미지 URL
        protected String imgUrl;

        // (선택) Category Content Info
        protected CatContentInfo catContentInfo;

        // (선택) 클릭 발생한 좌표로 load된 페이지 기준
        protected int clickPosX = -1;
        // (선택) 클릭 발생한 좌표로 load된 페이지 기준
        protected int clickPosY = -1;

        /**
         * A click needs appName, sections and dpath, but not pageName or pageUniqueId. That is why
         * build() adds pname and puid for a click only when pageName is non-empty. The method is
         * final, so no subclass can change these rules.
         */
        @Override
        public final void validate() {
            // 필수값 검사
            if (TiaraParams.isEmpty(appName)) {
                throw new IllegalArgumentException("appName is empty. Please enter the appName !!");
            }
            if (TiaraParams.isEmpty(sections)) {
                throw new IllegalArgumentException("sections is empty. Please enter the sections !!");
            }
            if (TiaraParams.isEmpty(dpath)) {
                throw new IllegalArgumentException("dpath is empty. Please enter the dpath !!");
            }
        }
        
    }
    
    
    // 이벤트 변수 작업
    static final class EventParams extends BaseParams {
        // (*) 중복없는 고유 apv 코드
        protected String tiaraEvent1;

        // (선택) 사용중인 tracksite 코드 ex) te2=5005
        protected String tiaraEvent2;

        // (선택) 이벤트의 종류 ex) te3=1001
        protected String tiaraEvent3;

        // (선택) 상품 코드 ex) te4=C872547
        protected String tiaraEvent4;

        // (선택) app 버전 정보 ex) te5=17.2.6
        protected String tiaraEvent5;
        
        /**
         * Only appName and tiaraEvent1 are required. te2 to te5, svcDomain and extra may stay null
         * or empty, and are then left out of the URL.
         */
        public final void validate() {
            // 필수값 검사
            if (TiaraParams.isEmpty(appName)) {
                throw new IllegalArgumentException("appName is empty. Please enter the appName !!");
            }
            if (TiaraParams.isEmpty(tiaraEvent1)) {
                throw new IllegalArgumentException("tiaraEvent1 is empty. Please enter the tiaraEvent1 !!");
            }
        }
        
    }
    
    public int getEventType() {
        return eventType;
    }

    /**
     * Any int is accepted. A value other than the three type constants makes build() return an
     * empty string instead of throwing.
     */
    public TiaraEventTrackParamsBuilder setEventType(int eventType) {
        this.eventType = eventType;
        return this;
    }
    
    /**
     * Shared getters read the clickParams copy. The matching setters write every holder at once,
     * so this copy equals the others unless build() has since changed one, as it does for the
     * timestamp.
     */
    public String getAppName() {
        return clickParams.appName;
    }

    /**
     * Written to all three holders, so validate() sees the same appName whichever eventType is
     * chosen later.
     */
    public TiaraEventTrackParamsBuilder setAppName(String appName) {
        this.eventParams.appName = appName;
        this.clickParams.appName = appName;
        this.pageParams.appName = appName;
        return this;
    }

    public String getSvcDomain() {
        return clickParams.svcDomain;
    }

    public TiaraEventTrackParamsBuilder setSvcDomain(String svcDomain) {
        this.eventParams.svcDomain = svcDomain;
        this.clickParams.svcDomain = svcDomain;
        this.pageParams.svcDomain = svcDomain;
        return this;
    }
    
    /**
     * Returns -1 until a value is set or until a click build() stamps clickParams. An event or
     * page build stamps only its own holder, so this getter can still return -1 afterwards.
     */
    public long getCurrentTimeStamp() {
        return clickParams.currentTimeStamp;
    }

    /**
     * Any value other than -1 is sent as cts unchanged. -1 is the marker that makes build()
     * substitute the current time.
     */
    public TiaraEventTrackParamsBuilder setCurrentTimeStamp(long currentTimeStamp) {
        this.eventParams.currentTimeStamp = currentTimeStamp;
        this.clickParams.currentTimeStamp = currentTimeStamp;
        this.pageParams.currentTimeStamp = currentTimeStamp;
        return this;
    }
    
    public String getExtra() {
        return clickParams.extra;
    }

    public TiaraEventTrackParamsBuilder setExtra(String extra) {
        this.eventParams.extra = extra;
        this.clickParams.extra = extra;
        this.pageParams.extra = extra;
        return this;
    }
    
    public String getPrefixSectionName() {
        return clickParams.prefixSectionName;
    }

    public TiaraEventTrackParamsBuilder setPrefixSectionName(String prefixSectionName) {
        this.clickParams.prefixSectionName = prefixSectionName;
        this.pageParams.prefixSectionName = prefixSectionName;
        return this;
    }
    
    public String getSections() {
        return clickParams.sections;
    }

    public TiaraEventTrackParamsBuilder setSections(String sections) {
        this.clickParams.sections = sections;
        this.pageParams.sections = sections;
        return this;
    }

    //#{s deprecated
    @Deprecated
    public String getActivityName() {
        // Old alias for the page name. Reads and writes go through getPageName and setPageName, so
        // all three name pairs share one value.
        return getPageName();
    }

    @Deprecated
    public TiaraEventTrackParamsBuilder setActivityName(String activityName) {
        return setPageName(activityName);
    }

    @Deprecated
    public String getViewName() {
        return getPageName();
    }

    @Deprecated
    public TiaraEventTrackParamsBuilder setViewName(String viewName) {
        return setPageName(viewName);
    }
    //#}e deprecated


    public String getPageName() {
        return clickParams.pageName;
    }

    /**
     * Required for page records. For click records it is optional, and when it is null or empty
     * the click URL carries neither pname nor puid.
     */
    public TiaraEventTrackParamsBuilder setPageName(String pageName) {
        this.clickParams.pageName = pageName;
        this.pageParams.pageName = pageName;
        return this;
    }

    public long getPageUniqueId() {
        return clickParams.pageUniqueId;
    }

    /**
     * Page validation rejects values of 0 or less. TiaraFragmentBaseActivity exposes a value taken
     * from System.currentTimeMillis() at creation, which passes this check.
     */
    public TiaraEventTrackParamsBuilder setPageUniqueId(long pageUniqueId) {
        this.clickParams.pageUniqueId = pageUniqueId;
        this.pageParams.pageUniqueId = pageUniqueId;
        return this;
    }

    public String getEncodedQueryString() {
        return clickParams.encodedQueryString;
    }

    public TiaraEventTrackParamsBuilder setEncodedQueryString(String encodedQueryString) {
        this.clickParams.encodedQueryString = encodedQueryString;
        this.pageParams.encodedQueryString = encodedQueryString;
        return this;
    }

    //#{s deprecated
    @Deprecated
    public String getQuery() {
        // Always returns null, because setQuery stores nothing. The query part of the url
        // parameter comes from setEncodedQueryString instead.
        return null;
    }

    @Deprecated
    public TiaraEventTrackParamsBuilder setQuery(String query) {
        return this;
    }
    //#}e deprecated

    
    public String getDpath() {
        return clickParams.dpath;
    }

    /**
     * Only click records read dpath. A click build fails validation without it, and unlike the
     * optional click fields it is always appended.
     */
    public TiaraEventTrackParamsBuilder setDpath(String dpath) {
        this.clickParams.dpath = dpath;
        return this;
    }

    public String getCno() {
        return clickParams.cno;
    }

    public TiaraEventTrackParamsBuilder setCno(String cno) {
        this.clickParams.cno = cno;
        return this;
    }

    public String getClickUrl() {
        return clickParams.clickUrl;
    }

    public TiaraEventTrackParamsBuilder setClickUrl(String clickUrl) {
        this.clickParams.clickUrl = clickUrl;
        return this;
    }

    public String getCopy() {
        return clickParams.copy;
    }

    public TiaraEventTrackParamsBuilder setCopy(String copy) {
        this.clickParams.copy = copy;
        return this;
    }

    public String getImgUrl() {
        return clickParams.imgUrl;
    }

    public TiaraEventTrackParamsBuilder setImgUrl(String imgUrl) {
        this.clickParams.imgUrl = imgUrl;
        return this;
    }

    public CatContentInfo getCatContentInfo() {
        return clickParams.catContentInfo;
    }

    public TiaraEventTrackParamsBuilder setCatContentInfo(CatContentInfo catContentInfo) {
        this.clickParams.catContentInfo = catContentInfo;
        return this;
    }

    public int getClickPosX() {
        return clickParams.clickPosX;
    }

    /**
     * pos is added only when both X and Y differ from -1, so setting only one coordinate leaves
     * pos out.
     */
    public TiaraEventTrackParamsBuilder setClickPosX(int clickPosX) {
        this.clickParams.clickPosX = clickPosX;
        return this;
    }

    public int getClickPosY() {
        return clickParams.clickPosY;
    }

    public TiaraEventTrackParamsBuilder setClickPosY(int clickPosY) {
        this.clickParams.clickPosY = clickPosY;
        return this;
    }

    /**
     * Sets both coordinates at once; with (120, 340) a click build adds pos=120x340.
     */
    public TiaraEventTrackParamsBuilder setClickPos(int clickPosX, int clickPosY) {
        this.clickParams.clickPosX = clickPosX;
        this.clickParams.clickPosY = clickPosY;
        return this;
    }

    //
    // 이벤트 변수 
    //
    
    public String getTiaraEvent1() {
        return eventParams.tiaraEvent1;
    }

    /**
     * Required for event records; validate() throws if it is null or empty.
     */
    public TiaraEventTrackParamsBuilder setTiaraEvent1(String tiaraEvent1) {
        this.eventParams.tiaraEvent1 = tiaraEvent1;
        return this;
    }

    public String getTiaraEvent2() {
        return eventParams.tiaraEvent2;
    }

    public TiaraEventTrackParamsBuilder setTiaraEvent2(String tiaraEvent2) {
        this.eventParams.tiaraEvent2 = tiaraEvent2;
        return this;
    }

    public String getTiaraEvent3() {
        return eventParams.tiaraEvent3;
    }

    public TiaraEventTrackParamsBuilder setTiaraEvent3(String tiaraEvent3) {
        this.eventParams.tiaraEvent3 = tiaraEvent3;
        return this;
    }

    public String getTiaraEvent4() {
        return eventParams.tiaraEvent4;
    }

    public TiaraEventTrackParamsBuilder setTiaraEvent4(String tiaraEvent4) {
        this.eventParams.tiaraEvent4 = tiaraEvent4;
        return this;
    }

    public String getTiaraEvent5() {
        return eventParams.tiaraEvent5;
    }

    public TiaraEventTrackParamsBuilder setTiaraEvent5(String tiaraEvent5) {
        this.eventParams.tiaraEvent5 = tiaraEvent5;
        return this;
    }

    /**
     * 
     * @return Tracking Url
     * @throws IllegalArgumentException
     */
    public String build() throws IllegalArgumentException {
        
        // Each branch validates its holder before any system lookup, so a missing required value
        // throws early. An unknown type falls through to the empty string at the end.
        if(eventType == EVEN_TYPE_CLICK){
            if(clickParams == null) {
                return null;
            }
            //
            // 필수값 검사
            clickParams.validate();
            // Click and event records share the touch path; only page views use the footsteps path
            // further down.
            Uri.Builder builder = new Uri.Builder().scheme("https").authority("track.tiara.daum.net").path("/queen/touch");
            // The url parameter is assembled by TiaraInternalUtils from the app name, sections,
            // page name and encoded query; for a click, pageName may be unset here.
            builder.appendQueryParameter("url", TiaraInternalUtils.buildTrackingUrl(clickParams.appName, clickParams.sections, clickParams.pageName, clickParams.encodedQueryString));
            // 선택 파라미터
            if (!TiaraParams.isEmpty(clickParams.svcDomain)) {
                builder.appendQueryParameter("svcdomain", clickParams.svcDomain);
            }
            // With prefix "news" and sections "home", the value sent becomes "news|home". An empty
            // or null prefix sends sections alone.
            String sections = clickParams.sections;
            if (!TiaraParams.isEmpty(clickParams.prefixSectionName)) {
                sections = String.format("%s|%s", clickParams.prefixSectionName, clickParams.sections);
            }
            builder.appendQueryParameter("sections", sections);
            // pname and puid travel as a pair and are added only when pageName is non-empty, so an
            // unset puid of 0 is sent only if a page name was given.
            if (!TiaraParams.isEmpty(clickParams.pageName)) {
                builder.appendQueryParameter("pname", clickParams.pageName).appendQueryParameter("puid", String.valueOf(clickParams.pageUniqueId));
            }

            // 필수
            builder.appendQueryParameter("dpath", clickParams.dpath);
            // 선택
            if (!TiaraParams.isEmpty(clickParams.cno)) {
                builder.appendQueryParameter("cno", clickParams.cno);
            }
            if (!TiaraParams.isEmpty(clickParams.clickUrl)) {
                builder.appendQueryParameter("curl", clickParams.clickUrl);
            }
            if (!TiaraParams.isEmpty(clickParams.copy)) {
                builder.appendQueryParameter("copy", clickParams.copy);
            }
            if (!TiaraParams.isEmpty(clickParams.imgUrl)) {
                builder.appendQueryParameter("img", clickParams.imgUrl);
            }
            // cinfo carries whatever CatContentInfo.toParameterValue() returns; a null info object
            // leaves the parameter out.
            if (clickParams.catContentInfo != null) {
                builder.appendQueryParameter("cinfo", clickParams.catContentInfo.toParameterValue());
            }

            // 필수(clickPos 이하)
            TiaraManager tiaraManager = TiaraManager.getInstance();
            // TiaraManager's context must be set before build(). It is used for the window
            // service, orientation and device parameters, and a null context fails with
            // NullPointerException at getSystemService.
            Context context = tiaraManager.context;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            // res is the default display's pixel size as width x height, for example 1080x1920 on
            // a portrait phone.
            builder.appendQueryParameter("res", String.format("%dx%d", displayMetrics.widthPixels,
    				displayMetrics.heightPixels));
            
            // 선택
            if (clickParams.clickPosX != -1 && clickParams.clickPosY  != -1) {
                builder.appendQueryParameter("pos", String.format("%dx%d", clickParams.clickPosX, clickParams.clickPosY ));
            }
            
            // 캠페인 te2, te3정보 세팅
            String te2 = TiaraManager.getInstance().getCampaignTe2();
            String te3 = TiaraManager.getInstance().getCampaignTe3();
            // Campaign values come from TiaraManager. If either one is non-empty, cid and ch are
            // both appended, so the other is passed along as it is, even when empty.
            if(!TextUtils.isEmpty(te2) || !TextUtils.isEmpty(te3)) {
                builder.appendQueryParameter("cid", te2);
                builder.appendQueryParameter("ch", te3);
            }
            
            // ort : v(세로) h(가로)
            builder.appendQueryParameter("ort", getOrientationCode(context));

            // 3. 선택
            if (clickParams.currentTimeStamp == -1) {
                // The current time is stored back into clickParams. A second build() or toString()
                // on this builder therefore repeats the same cts; a builder first stamped
                // 1397988489601 keeps sending that value.
                clickParams.currentTimeStamp = System.currentTimeMillis();
            }

            builder.appendQueryParameter("cts", String.valueOf(clickParams.currentTimeStamp));
            
            // 기존 ex
            if (!TiaraParams.isEmpty(clickParams.extra)) {
                builder.appendQueryParameter("param_ex", clickParams.extra);
            }

            // 4. 기기 및 앱 정보
            builder
                    .appendQueryParameter("param1", TiaraManager.getInstance().getDeviceId(context))
                    .appendQueryParameter("param2", String.format("Android|%s", Build.VERSION.RELEASE))
                    .appendQueryParameter("param3", "LIVE")
                    .appendQueryParameter("param4", String.format("%s|%s", tiaraManager.getAppName(),
                            tiaraManager.getAppVersionName()))
                    .appendQueryParameter("param5", Build.MODEL)
                    .appendQueryParameter("version", tiaraManager.getVersion());
            
            // 기기 정보 추가
            TiaraInternalUtils.appendDeviceParameters(context, builder);
            
            // Device and app values (param1 to param5 and version) come after the record's own
            // values, followed by whatever TiaraInternalUtils.appendDeviceParameters adds to the
            // same builder.
            return builder.toString();
        } else if(eventType == EVENT_TYPE_EVENT){
            if(eventParams == null) {
                return null;
            }
            //
            // 필수값 검사
            eventParams.validate();
            // Event records use the same path as clicks but send no sections, page name, screen
            // size, position or orientation. te1 is always sent; te2 to te5 are sent only when
            // non-empty.
            Uri.Builder builder = new Uri.Builder().scheme("https").authority("track.tiara.daum.net").path("/queen/touch");
            
            // Here the url is built from the app name alone, by TiaraInternalUtils.buildAppUrl.
            builder.appendQueryParameter("url", TiaraInternalUtils.buildAppUrl(eventParams.appName));
            // 선택 파라미터
            if (!TiaraParams.isEmpty(eventParams.svcDomain)) {
                builder.appendQueryParameter("svcdomain", eventParams.svcDomain);
            }
            
            // 필수
            builder.appendQueryParameter("te1", eventParams.tiaraEvent1);
            // 선택
            if (!TiaraParams.isEmpty(eventParams.tiaraEvent2)) {
                builder.appendQueryParameter("te2", eventParams.tiaraEvent2);
            }
            if (!TiaraParams.isEmpty(eventParams.tiaraEvent3)) {
                builder.appendQueryParameter("te3", eventParams.tiaraEvent3);
            }
            if (!TiaraParams.isEmpty(eventParams.tiaraEvent4)) {
                builder.appendQueryParameter("te4", eventParams.tiaraEvent4);
            }
            if (!TiaraParams.isEmpty(eventParams.tiaraEvent5)) {
                builder.appendQueryParameter("te5", eventParams.tiaraEvent5);
            }
            
            // 캠페인 te2, te3정보 세팅
            String te2 = TiaraManager.getInstance().getCampaignTe2();
            String te3 = TiaraManager.getInstance().getCampaignTe3();
            // Campaign cid and ch are separate parameters and are added even when te2 and te3 were
            // also supplied by the caller.
            if(!TextUtils.isEmpty(te2) || !TextUtils.isEmpty(te3)) {
                builder.appendQueryParameter("cid", te2);
                builder.appendQueryParameter("ch", te3);
            }
            
            // 3. 선택
            if (eventParams.currentTimeStamp == -1) {
                // The stamp is written into eventParams only, so getCurrentTimeStamp(), which
                // reads clickParams, does not see it.
                eventParams.currentTimeStamp = System.currentTimeMillis();
            }

            builder.appendQueryParameter("cts", String.valueOf(eventParams.currentTimeStamp));
            
            // 기존 ex
            if (!TiaraParams.isEmpty(eventParams.extra)) {
                builder.appendQueryParameter("param_ex", eventParams.extra);
            }
            // 4. 기기 및 앱 정보
            TiaraManager tiaraManager = TiaraManager.getInstance();
            // In this branch the context is used only for the device id and device parameters, not
            // for display metrics or orientation.
            Context context = tiaraManager.context;
            builder
                    .appendQueryParameter("param1", TiaraManager.getInstance().getDeviceId(tiaraManager.context))
                    .appendQueryParameter("param2", String.format("Android|%s", Build.VERSION.RELEASE))
                    .appendQueryParameter("param3", "LIVE")
                    .appendQueryParameter("param4", String.format("%s|%s", tiaraManager.getAppName(),
                            tiaraManager.getAppVersionName()))
                    .appendQueryParameter("param5", Build.MODEL)
                    .appendQueryParameter("version", tiaraManager.getVersion());
            
            // 기기 정보 추가
            TiaraInternalUtils.appendDeviceParameters(context, builder);
            
            return builder.toString();
        } else if(eventType == EVENT_TYPE_PAGE){
            if(pageParams == null) {
                return null;
            }
            // 1. 필수
            pageParams.validate();
            // pageParams.validate() above has already ensured sections, pageName and a positive
            // pageUniqueId, so pname and puid are appended without further checks.
            Uri.Builder builder = new Uri.Builder().scheme("https").authority("track.tiara.daum.net").path("/queen/footsteps");
            builder.appendQueryParameter("url", TiaraInternalUtils.buildTrackingUrl(pageParams.appName, pageParams.sections, pageParams.pageName, pageParams.encodedQueryString));
            
            // 2. 선택
            // 선택 파라미터
            if (!TiaraParams.isEmpty(pageParams.svcDomain)) {
                builder.appendQueryParameter("svcdomain", pageParams.svcDomain);
            }

            String sections = pageParams.sections;
            if (!TiaraParams.isEmpty(pageParams.prefixSectionName)) {
                sections = String.format("%s|%s", pageParams.prefixSectionName, pageParams.sections);
            }
            
            // pname section
            builder.appendQueryParameter("sections", sections).appendQueryParameter("pname", pageParams.pageName)
                    .appendQueryParameter("puid", String.valueOf(pageParams.pageUniqueId));
            
            // 필수(clickPos 이하)
            TiaraManager tiaraManager = TiaraManager.getInstance();
            Context context = tiaraManager.context;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            builder.appendQueryParameter("res", String.format("%dx%d", displayMetrics.widthPixels,
    				displayMetrics.heightPixels));
            
            // 캠페인 te2, te3정보 세팅
            String te2 = TiaraManager.getInstance().getCampaignTe2();
            String te3 = TiaraManager.getInstance().getCampaignTe3();
            if(!TextUtils.isEmpty(te2) || !TextUtils.isEmpty(te3)) {
                builder.appendQueryParameter("cid", te2);
                builder.appendQueryParameter("ch", te3);
            }
            
            // ort : v(세로) h(가로)
            builder.appendQueryParameter("ort", getOrientationCode(context));

            // 3. 선택
            if (pageParams.currentTimeStamp == -1) {
                // As in the other branches, the substituted time stays in pageParams and is reused
                // by later builds of this instance.
                pageParams.currentTimeStamp = System.currentTimeMillis();
            }

            builder.appendQueryParameter("cts", String.valueOf(pageParams.currentTimeStamp));

            // 기존 ex
            if (!TiaraParams.isEmpty(pageParams.extra)) {
                builder.appendQueryParameter("param_ex", pageParams.extra);
            }

            // 4. 기기 및 앱 정보
            builder
                    .appendQueryParameter("param1", TiaraManager.getInstance().getDeviceId(context))
                    .appendQueryParameter("param2", String.format("Android|%s", Build.VERSION.RELEASE))
                    .appendQueryParameter("param3", "LIVE")
                    .appendQueryParameter("param4", String.format("%s|%s", tiaraManager.getAppName(),
                            tiaraManager.getAppVersionName()))
                    .appendQueryParameter("param5", Build.MODEL)
                    .appendQueryParameter("version", tiaraManager.getVersion());
            
            // 기기 정보 추가
            TiaraInternalUtils.appendDeviceParameters(context, builder);
            
            return builder.toString();
        }
        // Reached only for an eventType other than the three constants; returns an empty string
        // rather than null or an exception.
        return "";
    }

    @Override
    public String toString() {
        // Calls build(), so printing or concatenating a builder can throw IllegalArgumentException
        // for missing values, and it fixes the timestamp for later builds.
        return build();
    }
    
    /**
     * 화면 방향 리턴
     * v(세로모드), h(가로모드)
     * @param context
     * @return
     */
    private static String getOrientationCode(Context context) {
        // Portrait maps to v and landscape to h. Any other value, such as an undefined
        // orientation, also yields v.
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return "v";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "h";
            default:
                return "v";
        }
    }
    
    public static TiaraEventTrackParamsBuilder createBuilder() {
        // The builder starts as a click record with nothing preset, including appName, unlike the
        // other factories.
        return new TiaraEventTrackParamsBuilder();
    }
    
    
    @Deprecated
    public static TiaraEventTrackParamsBuilder createBuilder(String appName, String sections,String pname, String query, String dpath, long puid,
            String paramEx, int clickPosX, int clickPosY) {
        // The query argument is dropped, and the rest goes to an overload that also ignores
        // appName.
        return createBuilder(appName,sections,pname,dpath,puid,paramEx,clickPosX,clickPosY);
    }
    
    /**
     * 
     * @param appName deprecated
     * @param sections  
     * @param pname
     * @param dpath
     * @param puid
     * @param paramEx
     * @param clickPosX
     * @param clickPosY
     * @return
     */
    @Deprecated
    public static TiaraEventTrackParamsBuilder createBuilder(String appName,String sections,String pname, String dpath, long puid,
            String paramEx, int clickPosX, int clickPosY) {
        // appName is ignored; the overload called here always takes the app name from
        // TiaraManager.
        return createBuilder(sections,pname,dpath,puid,paramEx,clickPosX,clickPosY);
    }

    public static TiaraEventTrackParamsBuilder createBuilder(String sections,String pname, String dpath, long puid,
            String paramEx, int clickPosX, int clickPosY) {
        
        // Presets a click record with appName from TiaraManager, the page values, dpath, extra and
        // coordinates. Pass -1 for a coordinate to leave pos out of the URL.
        TiaraEventTrackParamsBuilder builder = new TiaraEventTrackParamsBuilder();
        builder.setAppName(TiaraManager.getInstance().getAppName());
        builder.setSections(sections);
        builder.setPageName(pname);
        builder.setDpath(dpath);
        builder.setPageUniqueId(puid);
        builder.setExtra(paramEx);
        builder.setClickPos(clickPosX,clickPosY);
        builder.setEventType(EVEN_TYPE_CLICK);
        return builder;
    } 
    
    
    public static TiaraEventTrackParamsBuilder createTiaraEventBuilder(String appName,String te1, String te2, String te3, String te4, String te5,
            String extra){
        // appName is ignored; the six-argument overload takes it from TiaraManager.
        return createTiaraEventBuilder(te1, te2,te3,te4,te5,extra);
    }
    
    
    /**
     * 
     * @param te1
     * @param te2
     * @param te3
     * @param te4
     * @param te5
     * @param extra
     * @return
     */
    public static TiaraEventTrackParamsBuilder createTiaraEventBuilder(String te1, String te2, String te3, String te4, String te5,
            String extra){
        // Presets an event record with appName from TiaraManager. te1 must be non-empty or build()
        // throws, while empty te2 to te5 are simply left out.
        TiaraEventTrackParamsBuilder builder = new TiaraEventTrackParamsBuilder();
        builder.setAppName(TiaraManager.getInstance().getAppName());
        builder.setTiaraEvent1(te1);
        builder.setTiaraEvent2(te2);
        builder.setTiaraEvent3(te3);
        builder.setTiaraEvent4(te4);
        builder.setTiaraEvent5(te5);
        builder.setExtra(extra);
        builder.setEventType(EVENT_TYPE_EVENT);
        return builder;
    }
    
    /**
     * @param appName
     * @param sections
     * @param pname
     * @param puid
     * @param paramEx
     * @return
     */
    public static TiaraEventTrackParamsBuilder createPageParamBuilder(String appName,String sections,String pname, long puid,
            String paramEx) {
        // appName is ignored in favour of TiaraManager's app name.
        return createPageParamBuilder(sections, pname,puid,paramEx);
    }
    
    /**
     * 
     * @param sections
     * @param pname
     * @param puid
     * @param paramEx
     * @return
     */
    public static TiaraEventTrackParamsBuilder createPageParamBuilder(String sections,String pname, long puid,
            String paramEx) {
        // Presets a page-view record. puid must be positive for build() to succeed; for example,
        // TiaraFragmentBaseActivity stores the creation time in milliseconds.
        TiaraEventTrackParamsBuilder builder = new TiaraEventTrackParamsBuilder();
        builder.setAppName(TiaraManager.getInstance().getAppName());
        builder.setSections(sections);
        builder.setPageName(pname);
        builder.setPageUniqueId(puid);
        builder.setExtra(paramEx);
        builder.setEventType(EVENT_TYPE_PAGE);
        return builder;
    }
    
    
}
