/*
 * Shows the settings "about" screen: a current-version label, an update button that is enabled
 * only when the app info reports a newer version code, and rows for the homepage, help by email
 * and open source licenses. onCreate wires every row to onClick, which dispatches on the view id.
 * The help row first checks for a connection and asks for storage write permission, and only then
 * calls contactUsByEmail. That method shows a loading dialog, copies the log file on a pool
 * thread, and on the main thread opens a compose intent with the log attached. If any step fails,
 * it falls back to a plain compose addressed to the support mailbox.
 */
package net.daum.android.solmail.activity.setting;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.env.MailProperties;
import net.daum.android.solmail.model.ApplicationType;
import net.daum.android.solmail.model.appinfo.AppInfo;
import net.daum.android.solmail.permission.PermissionHelper;
import net.daum.android.solmail.permission.PermissionListener;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.FileLogUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.SolBrandingUtils;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.mf.common.BuildSettings;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AboutActivity extends BaseSyncFragmentActivity implements View.OnClickListener{
    /**
     * Created at the end of onCreate and reused by every tap on the help row.
     */
    PermissionHelper permissionHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);

        AppInfo appInfo = ( ( MailApplication ) MailApplication.getInstance() ).getAppInfo();
        String appVersionName = MailApplication.getInstance().getVersionName();
        int appVersionCode = MailApplication.getInstance().getVersionCode();
        // Defaults to the installed code, so when no app info is available the comparison below
        // treats the app as up to date and disables the button.
        int latestVersionCode = appVersionCode;
        if( appInfo != null ){
            appInfo.getLatestVersionString();   // 최신 버전 이름 사용하지 않음.
            latestVersionCode = appInfo.getLatestVersionCode();
        }

        TextView mail_name_with_version  = ( TextView )findViewById( R.id.app_name_with_version );
        // For example, a debug build shows the converted version name followed by a space and the
        // version code, while a release build shows only the converted name after the label.
        mail_name_with_version.setText(getString(R.string.current_version) + " " + SStringUtils.debugVersionConvert(appVersionName)
                + ( BuildSettings.getInstance().isDebug() ? " " + appVersionCode : ""));

        TextView updateButton = ( TextView )findViewById( R.id.update_button );
        updateButton.setOnClickListener( this );
        findViewById( R.id.go_to_homepage ).setOnClickListener( this );

        // Equal codes count as current: installed 120 and latest 120 gives a disabled, greyed
        // button, while latest 121 gives an enabled button in the accent color.
        if( latestVersionCode <= appVersionCode ) {
            updateButton.setText(getString(R.string.you_are_using_the_latest) );
            updateButton.setTextColor(ResourcesCompat.getColor(getResources(),R.color.mail_text_disable_update, null) );
            updateButton.setEnabled( false );
        } else {
            updateButton.setText(getString(R.string.update_to_the_latest) );
            updateButton.setTextColor(ResourcesCompat.getColor(getResources(),R.color.mail_blue_point_color, null) );
            updateButton.setEnabled( true );
        }

        findViewById( R.id.need_help ).setOnClickListener( this );
        findViewById( R.id.open_source_license).setOnClickListener(this);

        // The listeners above stay attached, but once these views are gone their cases in onClick
        // can no longer be reached.
        if (SolBrandingUtils.isFotaUpdate(getApplicationContext())) {
            updateButton.setVisibility(View.GONE); //업데이드 버튼을 GONE 상태로 함.
            findViewById( R.id.need_help ).setVisibility(View.GONE); // 도움말 GONE 상태로 함.
        }

        permissionHelper = new PermissionHelper(this);
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()){
            case R.id.go_to_homepage:
                // The click is reported before the connection check, so it is sent even when the
                // device is offline; the help row reports only after permission is granted.
                sendClick("blog");
                if (!NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(this)){
                    return;
                }
                ActivityUtils.openBrowser( this, MailProperties.getHomePage());
            break;

            case R.id.need_help:
                if (!NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(this)){
                    return;
                }
                // Each tap resets the helper and then registers a fresh grant listener and the
                // storage permission before validate(). The log copy in contactUsByEmail writes to
                // a public directory, so it runs only on grant, and a denial does nothing.
                permissionHelper.clean();
                permissionHelper.addPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGrant() {
                            sendClick("outlink email");
                            contactUsByEmail(AboutActivity.this);
                        }

                    @Override
                    public void onPermissionDeny(List<String> deniedPermissions) {

                    }
                })
                .addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .validate();
                break;

            case R.id.open_source_license:
                sendClick("license");
                ActivityUtils.openOpenSourceLicense(AboutActivity.this);
                break;

            case R.id.update_button:
                sendClick("playStoreUpdate");
                // DEV builds always open one fixed store listing; all other types open the listing
                // for their own package name.
                if ( AppProperties.getApplicationType() == ApplicationType.DEV ) {
                    ActivityUtils.openApp(this, "market://details?id=net.daum.android.mail");
                } else {
                    ActivityUtils.openApp(this, "market://details?id=" + getPackageName());
                }
                break;
        }
    }

    /**
     * Static and taking any Activity, so other screens can start the same support-mail flow. The
     * attachment path runs only when one of three mail package names is installed; otherwise the
     * user goes straight to a plain compose screen for the support address.
     */
    public static void contactUsByEmail(final Activity activity) {
        if(CommonUtils.existAppWithPackageName(activity, "net.daum.android.solmail")
                || CommonUtils.existAppWithPackageName(activity, "net.daum.android.mail")
                || CommonUtils.existAppWithPackageName(activity, "net.daum.android.maildev")){

            // The loading dialog is hidden in onError or onNext; onCompleted does nothing, so it
            // relies on the log copy emitting one of those.
            LoadingDialog.showLoading(activity);

            //백그라운드 쓰레드로 처리해야 함.
            Observable.create(subscriber -> copyLogToPublicDir(subscriber))
                    .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed copy still lets the user write to support, just without the
                            // log.
                            LoadingDialog.hideLoading();
                            ActivityUtils.write(activity, "MailTeam", "support@mail.example");
                        }

                        @Override
                        public void onNext(String logPath) {

                            LoadingDialog.hideLoading();
                            Uri attachmentURI = null;

                            // 성공했을 경우에만 첨부
                            if( ! TextUtils.isEmpty( logPath )){
                                attachmentURI = Uri.parse( String.format("%s://%s", "file", logPath) );

                                // 메일 작성 창 전체에 대한 내용 적용
                                try {
                                    Uri mailTo = Uri.parse("daummail://write");

                                    String[] email;
                                    // FOTA-branded builds send to a different report mailbox than
                                    // the other builds.
                                    if ( SolBrandingUtils.isFotaUpdate(activity.getApplicationContext())) {
                                        email = new String[]  {"\"MailTeam\"<report@mail.example>"};
                                    }else {
                                        email = new String[]  {"\"MailTeam\"<support@mail.example>"};
                                    }

                                    Intent i = new Intent(Intent.ACTION_SEND, mailTo);
                                    // The intent is pinned to the package matching the app type;
                                    // any other type leaves it unbound, so any handler may take
                                    // it.
                                    if(AppProperties.getApplicationType() == ApplicationType.SOL) {
                                         i.setPackage("net.daum.android.solmail");
                                    }else if(AppProperties.getApplicationType() == ApplicationType.DAUM) {
                                         i.setPackage("net.daum.android.mail");
                                    }else if(AppProperties.getApplicationType() == ApplicationType.DEV) {
                                         i.setPackage("net.daum.android.maildev");
                                    }
                                    i.putExtra(Intent.EXTRA_EMAIL, email);
                                    // The body leaves blank lines for the user's text, then a
                                    // separator, the log notice and the user agent string.
                                    i.putExtra(Intent.EXTRA_TEXT,  "\n\n\n-----------------------------------\n"+activity.getResources().getString(R.string.log_notice) +"\n"+MailApplication.getInstance().getUserAgent());

                                    // 첨부파일을 보낼때는 SEND를 통해 보내고, 첨부하지 않을때는 보낼 주소를 채워서 보냅니다.
                                    if( attachmentURI != null ) {
                                        i.putExtra(Intent.EXTRA_STREAM, attachmentURI);
                                    }

                                    // 첨부된 압축파일이 보이기 위해서는 해당 타입을 명시해주어야 합니다.
                                    i.setType("text/plain");
                                    ActivityUtils.writeByScheme(activity, i);

                                    // Returning skips the plain compose fallback at the end of
                                    // onNext.
                                    return;
                                } catch (ActivityNotFoundException e) {
                                    // 예외가 발생하면 정상루트를 통해 진행할수 있도록 아래부분을 실행
                                    LogUtils.exception(e);
                                }
                            }

                            ActivityUtils.write(activity, "MailTeam", "support@mail.example");

                        }
                    });
        } else {
            // No matching mail package is installed, so no log is collected.
            ActivityUtils.write(activity, "MailTeam", "support@mail.example");
        }
    }

    /**
     * The subscriber is passed on, so FileLogUtil delivers the copied path or the error, and the
     * debug flag is forwarded with it.
     */
    private static void copyLogToPublicDir(Subscriber subscriber){
        FileLogUtil.getInstance().copyToPublicDir(BuildSettings.getInstance().isDebug(), subscriber);
    }
}
