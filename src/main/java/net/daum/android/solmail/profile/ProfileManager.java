/*
 * Draws profile icons for mail accounts and message senders onto TextViews. It picks an initial
 * letter and a background color, shows the letter at once, and posts a request to a chain of
 * profile APIs running on a background HandlerThread. Each request is recorded on the view under
 * profile_load_tag, and ProfileResponseHandler checks that tag when an answer arrives, so a reused
 * view only receives the picture for the model it shows now. Thumbnails are drawn through the
 * shared ProfileImageLoader in loadIconAndDraw. getBitmapProfile makes a standalone Bitmap kept in
 * MemoryCache, and the check-mode variants clear the tag and show check drawables instead.
 */
package net.daum.android.solmail.profile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Semaphore;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.cache.MemoryCache;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.loader.ImageLoader;
import net.daum.android.solmail.loader.ProfileImageLoader;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountColor;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.profile.model.EmailProfileModel;
import net.daum.android.solmail.profile.model.IProfileModel;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.ColorUtils;
import net.daum.android.solmail.util.ListUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.mf.common.BuildSettings;

/**
 * 프로파일 아이콘을 관리한다.
 *
 */
public class ProfileManager {

    public static final String TAG = "Profile";
    /**
     * Gates the Hangul ranges in isNameChar; with it false only ASCII letters and digits count as
     * name characters.
     */
    public static final boolean SUPPORT_KOREAN_PROFILE = true;  // 한글 프로파일 지원 여부

    /**
     * Shared by every loadIconAndDraw call.
     */
    static ProfileImageLoader imageLoader = new ProfileImageLoader();

	/**
	 * Computed once, when the class loads, as 2dp in pixels from the application context;
	 * applyTopPadding adds it on top of the view's original top padding.
	 */
	static int topPaddingOffset = UIUtils.convertDipToPx(MailApplication.getInstance().getApplicationContext(), 2);

    /**
     * Read once at class load and guards all the verbose logging below.
     */
    protected static final boolean DEBUG = BuildSettings.getInstance().isDebug();

    /**
     * Three permits; one is taken around each call into the API chain in the handler.
     */
    private Semaphore semaphore = new Semaphore(3);
    private HandlerThread handlerThread = null;
    /**
     * Bound to handlerThread's looper in the constructor, so loadProfile's messages are handled in
     * order, off the UI thread.
     */
    private Handler handler = null;
    /**
     * Head of the API chain; every request enters here.
     */
    private AbstractProfileAPI<ProfileInfo> profileApi;

    /**
     * Lazy holder idiom: the instance is built when SingletonHolder is first touched, and class
     * initialization guarantees the constructor runs only once.
     */
    public static ProfileManager getInstance() {
        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        static volatile ProfileManager instance = new ProfileManager();
    }

    private ProfileManager() {
        Context context = MailApplication.getInstance().getApplicationContext();

        // Favicon lookup is the head of the chain and the local API is linked after it; the Gmail
        // API is appended to the API that setNext returns, and only when AppInfo exists and
        // enables it.
        profileApi = new FaviconProfileAPI(context);
        AbstractProfileAPI<ProfileInfo> nextAPI = profileApi.setNext(new LocalProfileAPI(context));
        AppInfo appInfo = MailApplication.getInstance().getAppInfo();
        if (appInfo != null && appInfo.isEnableGmailProfile())
            nextAPI.setNext(new GmailProfileAPI(context));

        // The thread is started before the Handler is built because getLooper needs a running
        // thread.
        handlerThread = new HandlerThread("profile_process_wm_q");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages that do not carry a ProfileRequest are ignored; the what code is not
                // checked.
                if (msg.obj instanceof ProfileRequest) {
                    ProfileRequest request = (ProfileRequest) msg.obj;
                    try {
                        // The permit is released in finally, whether or not getProfile throws.
                        semaphore.acquire();
                        profileApi.getProfile(request.model, request.callback);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        semaphore.release();
                    }
                }
            }
        };
    }

    /**
     * Tags the view first so that checkIgnoreDupRequest and the later callback compare against
     * this model. On the sender path (appendFirstChar false) a cached ProfileInfo with a non-empty
     * thumbnailUrl is drawn at once, with no API request. Otherwise the initial letter and a
     * content description are set, and a request is queued for the background handler. Both paths
     * return true.
     */
    private boolean loadProfile(IProfileModel profileModel, View view, boolean appendFirstChar, @NonNull ProfileResponseHandler profileCallback) {
        view.setTag(R.id.profile_load_tag, profileModel);
        // The account path (appendFirstChar true) skips the cache and always goes through the API
        // chain.
        if (!appendFirstChar) { // 캐시된 프로파일 사용
            Object o = AbstractProfileAPI.getProfileInfoFromCache(profileModel);
            if (o != null && o instanceof ProfileInfo && !TextUtils.isEmpty(((ProfileInfo) o).thumbnailUrl)) {
                loadIconAndDraw(profileModel, (ProfileInfo) o, view, profileCallback.drawable, profileCallback.getFirstChar());
                return true;
            }
        }

        // 첫 글자를 표시하고 프로파일 요청을 시작한다.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(profileCallback.getFirstChar());
            // The spoken label tells an account icon from a sender icon, followed by the email
            // address.
            int stringId = appendFirstChar ? R.string.accessibility_profile : R.string.accessibility_profile_for_sender;
            view.setContentDescription(MailApplication.getInstance().getString(stringId) + " " + profileModel.getEmail());
        }
        Message msg = handler.obtainMessage(1, new ProfileRequest(profileModel, profileCallback));
        msg.sendToTarget();
        return true;
    }

    /**
     * Carries the model and its callback across to the handler thread as the message object.
     */
    final class ProfileRequest {
        IProfileModel model;
        ProfileResponseHandler callback;

        public ProfileRequest(IProfileModel model, ProfileResponseHandler callback) {
            this.model = model;
            this.callback = callback;
        }
    }

    /**
     * Combined accounts always show 'A'. Other accounts use the display name when it contains a
     * usable letter, else the email address.
     */
    private static char getProfileInitial(Account account) {
        if(account.isCombined()) {
            return 'A';
        }
        String name = getProfileName(account.getDisplayName(), account.getEmail());
        char ret = findFirstLetter(name, null);
        return ret;
    }
    /**
     * A debug build marks SPF-failed models with '✕', and empty text gives '/'. Otherwise the
     * first ASCII letter, digit or Hangul character is upper-cased: "  ~kim" skips indexes 0–2 and
     * returns 'K'. For "!!!" the scan reaches charAt(3), which throws, and the catch returns '/'.
     */
    private static char findFirstLetter(String name, IProfileModel profileModel) {
        try {
            if (BuildSettings.getInstance().isDebug() && profileModel != null && profileModel.isFailSPF()) {
                return '✕';
            }
            if (TextUtils.isEmpty(name)) return '/';

            int firstCharIndex = 0;
            // 가장 첫번째 알파벳 숫자 (혹은 한글)을 찾아내고 없으면 '/'로 마크한다.
            while (!isNameChar(name.charAt(firstCharIndex))) {
                firstCharIndex++;
            }
            if (firstCharIndex < name.length()) {
                char firstChar = name.toUpperCase().charAt(firstCharIndex);
                return firstChar;
            } else {
                return '/';
            }
        } catch (StringIndexOutOfBoundsException e) {
            // 해당하는 글자가 없는 경우
            return '/';
        }
    }

    /**
     * Priority order: SPF failure gives light gray; an email that belongs to a registered account
     * gives that account's color; anything else gets a color chosen from the initial letter, so
     * the same letter always maps to the same color.
     */
    private static int getProfileColor(char firstChar, IProfileModel profileModel) {
        if (profileModel != null && profileModel.isFailSPF()) return android.graphics.Color.LTGRAY;
        int colorId;
        // 계정 생상을 우선해서 보여준다.
        if (profileModel != null && !TextUtils.isEmpty(profileModel.getEmail())) {
            Account account = AccountManager.getInstance().getAccountByEmail(profileModel.getEmail());
            if (account != null) {
                return AccountColor.getColor(account.getColor());
            }
        }
        // 계정 생상을 알 수 없는 경우 첫문자 기준 색상을 선택한다.
        colorId = ColorUtils.WILL.getColor(String.valueOf(firstChar));
        return colorId;
    }
    /**
     * Selected icons use a layered drawable whose first layer is recolored; the small variant is
     * chosen when the view is at most 30dp wide, including width 0 before layout. Unselected icons
     * recolor side_menu_profile_bg directly. mutate() keeps the recoloring from spreading to other
     * views that share the same drawable resource.
     */
    private static Drawable applyProfileBackground(Resources resources, TextView textView, int color, boolean selected) {
        Drawable bgRes = null;
        // 프로파일 배경 색 변경한다.
        if (selected) {
            // 선택된 프로파일
            float dipedViewWidth = UIUtils.convertDipToPxf(textView.getContext(), 30f);
            if (textView.getWidth() <= dipedViewWidth) {
                bgRes = ResourcesCompat.getDrawable(resources, R.drawable.profile_bg_s_selected, null);
            } else {
                bgRes = ResourcesCompat.getDrawable(resources, R.drawable.profile_bg_selected, null);
            }
            GradientDrawable drawable = (GradientDrawable) ((LayerDrawable) bgRes.mutate()).getDrawable(0);
            drawable.setColor(color);
        } else {
            bgRes = ResourcesCompat.getDrawable(resources, R.drawable.side_menu_profile_bg, null);
            GradientDrawable drawable = (GradientDrawable) bgRes.mutate();
            drawable.setColor(color);
        }
        // setBackground is used on newer SDKs, and the deprecated setBackgroundDrawable otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(bgRes);
        } else {
            textView.setBackgroundDrawable(bgRes);
        }
        return bgRes;
    }

    /**
     * Replaces the icon with the checked mark and blanks the letter so only the check shows.
     */
    private static void applyCheckedBackground(Resources resources, TextView textView) {
        Drawable bgRes;
        bgRes = ResourcesCompat.getDrawable(resources, R.drawable.btn_check_on, null);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(bgRes);
        } else {
            textView.setBackgroundDrawable(bgRes);
        }
        textView.setText("");
    }

    /**
     * 중복 요청을 무시한다
     */
    public static boolean checkIgnoreDupRequest(boolean appendFirstChar, IProfileModel profileModel, View view) {
        if (!appendFirstChar) {
            Object tag = view.getTag(R.id.profile_load_tag);
            if (profileModel.equals(tag)) {
                if (DEBUG) LogUtils.v(TAG, "call ignore model:" + profileModel);
                return true;
            }
        }
        if (DEBUG) LogUtils.v(TAG, "request model:" + profileModel + " tag:" + view.getTag(R.id.profile_load_tag));
        return false;
    }

    /**
     * 계정 프로파일을 그린다.
     */
    public static void setProfile(Account acc, TextView profileView, boolean isCheckMode, Resources resources) {
        EmailProfileModel profileModel = new EmailProfileModel(acc.getEmail(), null, false);
        char profileInitial = getProfileInitial(acc);
        int profileColor = AccountColor.getColor(acc.getColor());
        Drawable bg = applyProfileBackground(resources, profileView, profileColor, isCheckMode);

        if (isCheckMode) {
            profileView.setText("");
            profileView.setTag(R.id.profile_load_tag, null);
        } else {
            ProfileResponseHandler callback = new ProfileResponseHandler(profileModel, profileInitial, profileView, bg);
            getInstance().loadProfile(profileModel, profileView, true, callback);
        }
    }

    /**
     * 프로파일을 그린다.
     * @param text 첫 글자를 찾을 텍스트
     * @param profileModel 프로파일 정보
     * @param profileView 프로파일 뷰
     * @param resources 리소스
     */
    public static void setProfile(String text, IProfileModel profileModel, TextView profileView, Resources resources) {
        char profileInitial = findFirstLetter(text, profileModel);
        int profileColor = getProfileColor(profileInitial, profileModel);
        Drawable bg = applyProfileBackground(resources, profileView, profileColor, false);
        ProfileResponseHandler callback = new ProfileResponseHandler(profileModel, profileInitial, profileView, bg);
        getInstance().loadProfile(profileModel, profileView, false, callback);
    }

    /**
     * 체크 모드와 지정한 색상으로 프로파일을 그린다.
     */
    public static void setProfile(String text, IProfileModel profileModel, TextView profileView, Resources resources, boolean isCheckMode, int color) {
        if (isCheckMode) {
            profileView.setTag(R.id.profile_load_tag, null);
            applyCheckedBackground(resources, profileView);
        } else {
            Drawable bg = applyProfileBackground(resources, profileView, color, isCheckMode);
            ProfileResponseHandler callback = new ProfileResponseHandler(profileModel, findFirstLetter(text, profileModel), profileView, bg);
            getInstance().loadProfile(profileModel, profileView, false, callback);
        }
    }

    /**
     * 애니메이션과 함께 프로파일을 그린다.
     */
    public static char setProfileWithAnim(String text, IProfileModel profileModel, final TextView profileView, final Resources resources, boolean isClear) {
        if (isClear) {
            profileView.setTag(R.id.profile_load_tag, null);
            if (ListUtils.isFirstCheckedItem()) {
                AlphaAnimation anim = AnimUtils.getAlphaAnimation(1f, 0f, 0, 0);
                AnimUtils.startAnimset(profileView, 100, new AnimUtils.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The flag is reset once the fade-out ends, so later checked items take
                        // the immediate path below.
                        ListUtils.setFirstCheckedItem(false);
                        Drawable bgRes = ResourcesCompat.getDrawable(resources, R.drawable.btn_check_on, null);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            profileView.setBackground(bgRes);
                        } else {
                            profileView.setBackgroundDrawable(bgRes);
                        }
                        profileView.setText("");

                        AlphaAnimation anim2 = AnimUtils.getAlphaAnimation(0f, 1f, 0, 0);
                        AnimUtils.startAnimset(profileView, 100, null, anim2);
                    }
                }, anim);
            } else {
                applyCheckedBackground(resources, profileView);
            }
        } else {
            if (!ListUtils.isListEditMode()) {
                char profileInitial = findFirstLetter(text, profileModel);
                // For addresses ending in "@gmail.com", a view already tagged with this model
                // keeps its current icon and only the initial is returned.
                if (profileModel != null && profileModel.getEmail() != null && profileModel.getEmail().endsWith("@gmail.com")
                        && checkIgnoreDupRequest(false, profileModel, profileView))
                    return profileInitial;

                int profileColor = getProfileColor(profileInitial, profileModel);
                Drawable bg = applyProfileBackground(resources, profileView, profileColor, false);
                ProfileResponseHandler callback = new ProfileResponseHandler(profileModel, profileInitial, profileView, bg);
                getInstance().loadProfile(profileModel, profileView, false, callback);

                // The flag is reset when the fade-in ends, so only one redraw is animated.
                if(ListUtils.lastUncheck()){
                    AnimUtils.startAnimset(profileView, 400, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ListUtils.setLastUncheck(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                    }, AnimUtils.getAlphaAnimation(0f, 1f, 0, 0));
                }

                return profileInitial;
            } else {
                Drawable bg;
                // The tag is cleared so an in-flight response cannot overwrite the unchecked box.
                profileView.setTag(R.id.profile_load_tag, null);
                bg = ResourcesCompat.getDrawable(resources, R.drawable.btn_check_off, null);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    profileView.setBackground(bg);
                } else {
                    profileView.setBackgroundDrawable(bg);
                }
                profileView.setText("");
            }
        }
        return '\0';
    }

    public static boolean isGmail(String email) {
        return email != null && email.contains("@gmail.com");
    }

	/**
	 * 폰트 타입에 따라 프로파일 상단 여백을 늘려준다.
	 * @param view 프로파일 뷰
	 */
	public static void applyTopPadding(View view) {
        if (EnvManager.getInstance().getFontType() == 1) {
            int paddingTop = view.getPaddingTop();
            if (view.getTag(R.id.original_padding_top_id) != null) {
                int originalPaddingTop = (Integer) view.getTag(R.id.original_padding_top_id);
                paddingTop = originalPaddingTop;
            } else {
                int originalPaddingTop = paddingTop;
                view.setTag(R.id.original_padding_top_id, originalPaddingTop);
            }

            // Relative start and end padding are read and written back unchanged, so right-to-left
            // layouts keep their sides.
            int paddingStart = ViewCompat.getPaddingStart(view);
            int paddingEnd = ViewCompat.getPaddingEnd(view);
            int paddingBottom = view.getPaddingBottom();
            ViewCompat.setPaddingRelative(view, paddingStart, paddingTop + topPaddingOffset, paddingEnd, paddingBottom);
        }
    }

    /**
     * ASCII digits and letters, plus (when enabled) Hangul syllables, compatibility jamo and
     * conjoining jamo.
     */
    private static boolean isNameChar(Character c) {
        if (c >= '0' && c <= '9')
            return true;
        if (c >= 'a' && c <= 'z')
            return true;
        if (c >= 'A' && c <= 'Z')
            return true;
        if (SUPPORT_KOREAN_PROFILE && c >= 0xAC00 && c <= 0xd7a3)   // 가~힣
            return true;
        if (SUPPORT_KOREAN_PROFILE && c >= 0x3131 && c <= 0x318f)   // 한글 호환 자모
            return true;
        if (SUPPORT_KOREAN_PROFILE && c >= 0x1100 && c <= 0x11ff) // 한글 자모
            return true;
        return false;
    }

    /**
     * 프로파일 글자에서 {이름, 옵션}에 따라 이름을 우선해 사용한다. (이름이 없는 경우 옵션 이메일 주소를 사용한다.)
     * @param displayName 이름
     * @param displayEmail 옵션
     */
    public static String getProfileName(String displayName, String displayEmail) {
        if (TextUtils.isEmpty(displayName)) return displayEmail;
        String obfuscatedName = displayName.trim();

        // 알파벳, 숫자, 한글이 포함된 이름만 사용한다.
        char firstChar = findFirstLetter(obfuscatedName, null);
        return isNameChar(firstChar) ? obfuscatedName : displayEmail;
    }

    public static Bitmap getBitmapProfile(Context context, Account acc) {
        return getBitmapProfile(context, acc, true);
    }
    /**
     * Lookup order: the MemoryCache entry keyed by email, then an image file whose path is stored
     * in preferences under the account id, and finally a colored circle with the initial drawn
     * here. Both the decoded file and the drawn bitmap are put back into MemoryCache.
     */
    public static Bitmap getBitmapProfile(Context context, Account acc, boolean isSelected) {
        final Bitmap bm;
        final String profileImageName = "noti_profile_cache_" + acc.getEmail();
        Bitmap cachedBitmap = MemoryCache.getInstance().get(profileImageName);
        if (cachedBitmap == null) {
            String profilePath = PreferenceUtils.getPreference(context).getString("profile_file_cache_" + acc.getId(), null);
            if (!TextUtils.isEmpty(profilePath)) {
                File profileFile = new File(profilePath);
                if (profileFile.exists()) {
                    int profileSize = getProfileIconSize(context);
                    cachedBitmap = ProfileImageLoader.getProfileFromFile(profileFile, profileSize, profileSize);
                    MemoryCache.getInstance().put(profileImageName, cachedBitmap);
                }
            }
        }
        if (cachedBitmap == null) {
            // 백업 로직 기본 프로파일 보여준다.
            String profileInitialString;
            char profileInitial = getProfileInitial(acc);
            profileInitialString = Character.toString(profileInitial);
            IProfileModel profileModel = new EmailProfileModel(acc.getEmail(), "", false);
            // Running findFirstLetter on the one-letter string gives the initial back, or '/' if
            // it is not a name character; that letter only picks the color when the email matches
            // no registered account.
            int profileColor = getProfileColor(findFirstLetter(profileInitialString.toUpperCase(), profileModel), profileModel);

            // draw on demand
            int iconSize = getProfileIconSize(context);
            bm = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            final Paint bg = new Paint();
            bg.setAntiAlias(true);
            bg.setColor(profileColor);
            Canvas canvas = new Canvas(bm);
            // The circle fills the square: for iconSize 96 the center is (48,48) and the radius
            // 48.
            canvas.drawCircle(iconSize / 2, iconSize / 2, iconSize / 2, bg);

            final Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            Paint fontPaint = new Paint();
            fontPaint.setColor(0xffffffff);
            fontPaint.setAntiAlias(false);
            fontPaint.setStyle(Paint.Style.FILL);
            fontPaint.setTypeface(typeface);
            fontPaint.setTextAlign(Paint.Align.CENTER);
            // The text is half the icon size, and its baseline sits 65% down to center the letter
            // optically: size 96 gives 48px text at y 62.
            fontPaint.setTextSize(iconSize / 2);
            canvas.drawText(profileInitialString, iconSize / 2, (int) (iconSize * .65), fontPaint);
            MemoryCache.getInstance().put(profileImageName, bm);
        } else {
            bm = cachedBitmap;
        }
        return bm;
    }

    /**
     * The icon size in dp changes with the density bucket: hdpi 1.5×36 = 54px, ldpi 0.75×18 =
     * 13px, mdpi 24px, and every other density density×48 (xhdpi 2×48 = 96px).
     */
    private static int getProfileIconSize(Context context) {
        int profileSize;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                profileSize = (int) (displayMetrics.density * 36f);
                break;
            case DisplayMetrics.DENSITY_LOW:
                profileSize = (int) (displayMetrics.density * 18f);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                profileSize = (int) (displayMetrics.density * 24f);
                break;
            default:
                profileSize = (int) (displayMetrics.density * 48f);
                break;
        }
        return profileSize;
    }

    /**
     * Carries the model, initial, target view and background from the drawing call to the API
     * callback, and to the cache path in loadProfile.
     */
    final static class ProfileResponseHandler implements IProfileCallback {
        Drawable drawable;
        IProfileModel profileModel;
        char firstChar;
        TextView view;

        public ProfileResponseHandler(IProfileModel profileModel, char firstChar, TextView view, Drawable drawable) {
            this.profileModel = profileModel;
            this.firstChar = firstChar;
            this.view = view;
            this.drawable = drawable;
        }

        @Override
        public String getFirstChar() {
            String profileInitial;
            try {
                profileInitial = String.valueOf(this.firstChar).toUpperCase();
            } catch(Exception e) {
                e.printStackTrace();
                // 강제로 알파벳으로 만들어서 화면에 뿌린다.
                profileInitial = "Z";
            }
            return profileInitial;
        }

        @Override
        public void onProfileResponse(boolean result, Object sender) {
            ProfileInfo profileInfo = (ProfileInfo) sender;
            if (profileModel.equals(view.getTag(R.id.profile_load_tag))) {
                if (result && profileInfo != null && !TextUtils.isEmpty(profileInfo.getThumbnailUrl())) {
                    if (profileInfo.getThumbnailUrl().startsWith(ProfileInfo.DRAWABLE_RES_ID_SCHEME)) {
                        String idStr = profileInfo.getThumbnailUrl().substring(ProfileInfo.DRAWABLE_RES_ID_SCHEME.length());
                        int id = Integer.parseInt(idStr);
                        view.setBackgroundResource(id);
                        view.setText("");
                    } else {
                        if (DEBUG)
                            LogUtils.v(TAG, "[profileManager] request(api success) " + Integer.toHexString(System.identityHashCode(view)) + "-" + view.getTag(R.id.profile_load_tag));
                        loadIconAndDraw(profileModel, profileInfo, view, drawable, getFirstChar());
                    }
                } else {
                    applyTopPadding(view);
                    view.setText(getFirstChar());
                }
            }
        }
    }

    /**
     * Hands the thumbnail URL, model, view and prepared background to the shared loader. On
     * success the letter is cleared so only the image shows. On error the view gets errorMessage,
     * which callers fill with the initial, so it falls back to the letter.
     */
    public static void loadIconAndDraw(IProfileModel profileModel, ProfileInfo profileInfo, View holder, Drawable drawable, String errorMessage) {
        imageLoader.load(profileInfo.getThumbnailUrl(), profileModel, holder, drawable, profileInfo, new ImageLoader.OnLoadListener() {
            @Override
            public void onPreLoad(View view) {
            }

            @Override
            public void onSuccess(View v, Bitmap bm, boolean first) {
                if (DEBUG)
                    LogUtils.v(TAG, "[profileManager] onSuccess " + Integer.toHexString(System.identityHashCode(v)) + "-" + (v != null ? v.getTag(R.id.profile_load_tag) : "view null") + " view:" + (v instanceof TextView));
                if (v != null && v instanceof TextView)
                    ((TextView) v).setText("");
            }

            @Override
            public void onIgnoreSuccess(View v, Bitmap bm, boolean first) {
                if(DEBUG) LogUtils.v(TAG, "[profileManager] onIgnoreSuccess " + Integer.toHexString(System.identityHashCode(v)) + "-" + (v != null ? v.getTag(R.id.profile_load_tag) : "view null"));
            }

            @Override
            public void onError(View v) {
                if (DEBUG)
                    LogUtils.v(TAG, "[profileManager] onError " + Integer.toHexString(System.identityHashCode(v)) + "-" + (v != null ? v.getTag(R.id.profile_load_tag) : "view null"));
                if (v != null && v instanceof TextView)
                    ((TextView) v).setText(errorMessage);
            }
        });
    }

    /**
     * ASCII letters and digits only; unlike isNameChar, Hangul never counts.
     */
    public static boolean isAlphabet(char a) {
        if (a >= 'A' && a <= 'Z')
            return true;
        return a >= '0' && a <= '9' || (a >= 'a' && a <= 'z');
    }


}
