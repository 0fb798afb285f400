package app.mail;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.kakao.sdk.common.model.KakaoSdkError;

import java.io.Serializable;

import mail.address.AddressSource;

import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.SMessage;
import net.daum.android.mail.legacy.model.folder.base.SFolder;

/**
 * Bundle/Intent 인자를 클래스 지정 오버로드로 읽는 타입-세이프 accessor 모음.
 */
public abstract class ArgumentAccessor {

    /** f_arg_message 인자 (Bundle.getSerializable class overload). */
    public static Serializable getMessageArg(Bundle bundle) {
        // The class-typed overloads used here exist only from API 33, so callers must check
        // SDK_INT first or the call fails at runtime. A missing key, or a value of another type,
        // yields null.
        return bundle.getSerializable("f_arg_message", SMessage.class);
    }

    /** account 인자 (Bundle.getSerializable class overload). */
    public static Serializable getAccountArg(Bundle bundle) {
        return bundle.getSerializable("account", Account.class);
    }

    /** addressType 인자 (Bundle.getSerializable class overload). */
    public static Serializable getAddressType(Bundle bundle) {
        return bundle.getSerializable("addressType", AddressSource.class);
    }

    /** key.exception 인자 (Bundle.getSerializable class overload). */
    public static Serializable getExceptionArg(Bundle bundle) {
        return bundle.getSerializable("key.exception", KakaoSdkError.class);
    }

    /** folder 인자 (Bundle.getSerializable class overload). */
    public static Serializable getFolderArg(Bundle bundle) {
        return bundle.getSerializable("folder", SFolder.class);
    }

    /** backup_folder 인자 (Bundle.getSerializable class overload). */
    public static Serializable getBackupFolderArg(Bundle bundle) {
        // This has the same type as folder but is a separate key, so the two are not
        // interchangeable.
        return bundle.getSerializable("backup_folder", SFolder.class);
    }

    /** key_folder 인자 (Bundle.getSerializable class overload). */
    public static Serializable getFolderKeyArg(Bundle bundle) {
        return bundle.getSerializable("key_folder", SFolder.class);
    }

    /** key.url 인자 (Bundle.getParcelable class overload). */
    public static Object getUrlArg(Bundle bundle) {
        // The return type is Object, so callers must cast to Uri. The result is null when the key
        // is absent or holds another type.
        return bundle.getParcelable("key.url", Uri.class);
    }

    /** key.result.receiver 인자 (Bundle.getParcelable class overload). */
    public static Object getResultReceiverArg(Bundle bundle) {
        return bundle.getParcelable("key.result.receiver", ResultReceiver.class);
    }

    /** key.login.intent 인자 (Bundle.getParcelable class overload). */
    public static Object getLoginIntent(Bundle bundle) {
        return bundle.getParcelable("key.login.intent", Intent.class);
    }

    /** key.full_authorize_uri 인자 (Bundle.getParcelable class overload). */
    public static Object getAuthorizeUriArg(Bundle bundle) {
        return bundle.getParcelable("key.full_authorize_uri", Uri.class);
    }

    /** com.google.android.gms 의 PackageInfo 를 PackageInfoFlags 오버로드로 조회한다. */
    public static PackageInfo getGmsPackageInfo(PackageManager pm, PackageManager.PackageInfoFlags flags)
            throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when that package is not installed. The PackageInfoFlags
        // overload needs API 33.
        return pm.getPackageInfo("com.google.android.gms", flags);
    }

    /** MATCH_DEFAULT_ONLY ResolveInfoFlags. */
    public static PackageManager.ResolveInfoFlags resolveInfoFlagsDefaultOnly() {
        return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static PackageManager.PackageInfoFlags defaultPackageInfoFlags() {
        // A value of 0 requests no optional data, so only the base package fields are filled.
        return PackageManager.PackageInfoFlags.of(0L);
    }

    /** 서명 정보 조회용 PackageInfoFlags (GET_SIGNING_CERTIFICATES). */
    public static PackageManager.PackageInfoFlags signingPackageInfoFlags() {
        // The signing info this requests is needed before the certificates can be read from the
        // result.
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES);
    }

    /** 플래그 없는 ResolveInfoFlags. */
    public static PackageManager.ResolveInfoFlags resolveInfoFlagsNone() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    /** manualAccount extra (Intent.getSerializableExtra(String, Class) overload). */
    public static Serializable getManualAccountExtra(Intent intent) {
        // This Intent overload has the same API 33 requirement and the same null-on-mismatch rule
        // as the Bundle reads.
        return intent.getSerializableExtra("manualAccount", Account.class);
    }

    /** account extra (Intent.getSerializableExtra(String, Class) overload). */
    public static Serializable getAccountExtra(Intent intent) {
        return intent.getSerializableExtra("account", Account.class);
    }

    /** currentMessage extra (Intent.getSerializableExtra(String, Class) overload). */
    public static Serializable getCurrentMessageExtra(Intent intent) {
        return intent.getSerializableExtra("currentMessage", SMessage.class);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        // PRIORITY_OVERLAY is invoked ahead of default-priority callbacks on the same dispatcher.
        // OnBackInvokedDispatcher itself needs API 33.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }

}
