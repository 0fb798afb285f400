/*
 * Collects campaign tracking values, either through chained setters or by parsing an install
 * referrer string, and build turns them into an HTTPS tracking URL. build adds the app URL, a
 * timestamp, and device, OS and app details from the TiaraManager singleton, plus timezone,
 * operator and network details from system services. It returns an empty string unless the manager
 * is ready for event tracking and te1, te2 and te3 each hold at least two non-blank characters.
 * te1 starts as "campaign" and te4 as "install".
 */
package net.daum.mf.tiara;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * make UcmpTrackParams
 */
public class TiaraCampaignTrackParamsBuilder {
    /**
     * The default lasts only until resolveRefererParameters runs, which sets te1 to null when the
     * referrer has no te1; build then returns an empty string.
     */
    private String te1 = "campaign";
    private String te2;
    private String te3;
    private String te4 = "install";

    /**
     * Sent wrapped in a JSON object as param_ex.
     */
    private String param;

    /**
     * Sent as te5 when non-empty.
     */
    private String ruid;
    private String appName;

    public String getTe2() {
        return te2;
    }

    public TiaraCampaignTrackParamsBuilder setTe2(String te2) {
        this.te2 = te2;
        return this;
    }

    public String getTe3() {
        return te3;
    }

    public TiaraCampaignTrackParamsBuilder setTe3(String te3) {
        this.te3 = te3;
        return this;
    }

    public String getTe4() {
        return te4;
    }

    public TiaraCampaignTrackParamsBuilder setTe4(String te4) {
        this.te4 = te4;
        return this;
    }

    public String getParam() {
        return param;
    }

    public TiaraCampaignTrackParamsBuilder setParam(String param) {
        this.param = param;
        return this;
    }

    public String getRuid() {
        return ruid;
    }

    public TiaraCampaignTrackParamsBuilder setRuid(String ruid) {
        this.ruid = ruid;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * 업데이트할 appName을 설정한다.
     * @param appName page로 추적할 app name
     */
    public void setAppName(String appName) {
        // Unlike the other setters this returns nothing. If the value is left empty, build stores
        // the manager's lowercased app name here.
        this.appName = appName;
    }

    /**
     * 아래와 같은 형태의 referer값에서 te 파라메터 값을 추출하여 설정한다.
     * referer= 'utm_source=search_me&utm_medium=cpc&utm_term=%EC%98%A4%EB%8A%98+%EC%9A%B4%EC%84%B8%EB%9E%91&te1=facebook&te2=20%EB%8C%80ADVE&te3=AD123&te4=cv&param=0000000000000000000000&ruid=C000000000000000000000000000'
     *
     * utm_로 시작하는 파라메터는 무시
     * te1(공통): 광역 캠페인 분류
     * te2(공통): 세부 캠페인 분류
     * te3(공통): 캠페인 고유 식별자
     * te4(공통): 이벤트 타입
     * param(공통): 파일럿 캠페인 파라메터
     */
    public void resolveRefererParameters(final String refererStr) {
        // A referrer that TiaraParams.isEmpty accepts leaves every field as it was.
        if (TiaraParams.isEmpty(refererStr)) {
            return;
        }

        // Parse failures are ignored, and fields assigned before the failure keep their new
        // values.
        try {
            Uri uri = Uri.parse(refererStr.startsWith("http://") ? refererStr : "http://www.daum.net/?" + refererStr);
            // All six fields are overwritten, and a missing key yields null, which discards
            // earlier setter values and defaults.
            this.te1 = uri.getQueryParameter("te1");
            this.te2 = uri.getQueryParameter("te2");
            this.te3 = uri.getQueryParameter("te3");
            this.te4 = uri.getQueryParameter("te4");
            this.param = uri.getQueryParameter("param");
            this.ruid = uri.getQueryParameter("ruid");
        } catch (UnsupportedOperationException e) {
        } catch (NullPointerException e) {
        }
    }

    public String build() {
        TiaraManager manager = TiaraManager.getInstance();
        if (!manager.isInitEventTrack()) {
            return "";
        }

        // getTrimmedLength ignores surrounding whitespace, so te1 " a " counts as length 1 and is
        // rejected.
        if (TextUtils.isEmpty(te1) || TextUtils.getTrimmedLength(te1) < 2
                || TextUtils.isEmpty(te2) || TextUtils.getTrimmedLength(te2) < 2
                || TextUtils.isEmpty(te3) || TextUtils.getTrimmedLength(te3) < 2) {
            return "";
        }

        String scheme = "https";
        String authority = "track.tiara.daum.net";
        String path = "/queen/touch";

        Uri.Builder builder
                = new Uri.Builder()
                .scheme(scheme)
                .authority(authority)
                .path(path);

        if (TiaraParams.isEmpty(appName)) {
            appName = manager.getAppName().toLowerCase();
        }

        builder.appendQueryParameter("url", TiaraInternalUtils.buildAppUrl(appName));

        builder.appendQueryParameter("te1", te1)
                .appendQueryParameter("te2", te2)
                .appendQueryParameter("te3", te3);

        // An empty te4, for example one cleared by a referrer without te4, falls back to "install"
        // and is stored back in the field.
        if (TiaraParams.isEmpty(te4)) {
            te4 = "install";
        }
        builder.appendQueryParameter("te4", te4);

        if (!TiaraParams.isEmpty(ruid)) {
            builder.appendQueryParameter("te5", ruid);
        }

        // cts is the build time in epoch milliseconds, so each call yields a different URL.
        builder.appendQueryParameter("cts", String.valueOf(System.currentTimeMillis()));

        if (!TiaraParams.isEmpty(param)) {
            // param is sent as JSON, so "abc" becomes {"param":"abc"}; if building the JSON
            // throws, param_ex is left out.
            JSONObject param_exObj = new JSONObject();

            try {
                param_exObj.put("param", param);
                builder.appendQueryParameter("param_ex", param_exObj.toString());
            } catch (JSONException e) {
            }
        }


        Context context = manager.appContext;

        // param1 to param5 carry the device id, the OS release, the fixed type EVENT, the app name
        // with its version, and the device model.
        builder.appendQueryParameter("param1", TiaraManager.getInstance().getDeviceId(manager.appContext))
                .appendQueryParameter("param2", String.format("Android|%s", Build.VERSION.RELEASE))
                .appendQueryParameter("param3", "EVENT")
                .appendQueryParameter("param4", String.format("%s|%s", manager.getAppName(), manager.getAppVersionName()))
                .appendQueryParameter("param5", Build.MODEL)
                .appendQueryParameter("version", manager.getVersion()
                );

        // The raw offset ignores daylight saving, and integer division drops fractions. For
        // example, +9h gives 32400000/3600000 = 9, sent as "+9", and +5:30 gives "+5".
        int tz = TimeZone.getDefault().getRawOffset() / 3600000;
        // Negative offsets already carry a minus sign from valueOf, so only zero and positive ones
        // get an explicit "+"; UTC gives "+0".
        builder.appendQueryParameter("tz", tz >= 0 ? String.format("+%d", tz) : String.valueOf(tz));

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // mcc carries whatever network operator string TelephonyManager reports.
        builder.appendQueryParameter("mcc", tm.getNetworkOperator());

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // mt is left out entirely without ACCESS_NETWORK_STATE. Otherwise it is "wifi" or the
        // TelephonyManager network type constant as a number, left out if that type cannot be read.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                builder.appendQueryParameter("mt", "wifi");
            } else {
                try {
                    builder.appendQueryParameter("mt", String.valueOf(tm.getNetworkType()));
                } catch (SecurityException e) {
                }
            }
        }

        // appendQueryParameter percent-encodes each value, and toString joins everything into the
        // final URL.
        return builder.toString();
    }


    /**
     * Returns the default, a set or parsed value, or null after a referrer without te1.
     */
    public String getTe1() {
        return te1;
    }

}
