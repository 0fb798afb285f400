/*
 * Hosts a runtime permission request on an empty, untouchable screen. It reads the request
 * (permissions, warning text, description flag and the caller's hash code) from the launch intent,
 * or from saved state after recreation. It then keeps only the permissions not yet granted. If
 * none remain it reports a grant at once. Otherwise it may first show a non-cancelable explanation
 * dialog, then asks the system. Either way the result goes to PermissionEventHandler under the
 * hash code and the activity finishes. An app-wide password-ignore flag is raised before the
 * system prompt and cleared in onDestroy.
 */
package net.daum.android.solmail.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.util.LogUtils;

public class PermissionActivity extends AppCompatActivity {

    /**
     * Identifies the waiting listener in PermissionEventHandler. It stays -1 when neither the
     * intent nor saved state carries one.
     */
    int requestHashCode = -1;
    PermissionInfo permissionInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window never receives touch events. All interaction happens in the dialog or the
        // system permission prompt.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        try {
            // After recreation, the saved PermissionInfo is used instead of the launch intent, so
            // the request carries on unchanged.
            if (savedInstanceState != null) {
                permissionInfo = savedInstanceState.getParcelable(PermissionHelper.EXTRA_KEY_PERMISSION_INFO);
                requestHashCode = savedInstanceState.getInt(PermissionHelper.EXTRA_KEY_HASHCODE, -1);
            } else {
                Intent intent = getIntent();
                permissionInfo = new PermissionInfo();
                permissionInfo.mPermissionList = intent.getStringArrayListExtra(PermissionHelper.EXTRA_KEY_PERMISSION_LIST);
                permissionInfo.mPermissionDesc = intent.getStringExtra(PermissionHelper.EXTRA_KEY_PERMISSION_DESC);
                permissionInfo.mDenyWarnMessage = intent.getStringExtra(PermissionHelper.EXTRA_KEY_PERMISSION_WARN);
                permissionInfo.mShowDesc = intent.getBooleanExtra(PermissionHelper.EXTRA_KEY_PERMISSION_SHOW, false);
                requestHashCode = intent.getIntExtra(PermissionHelper.EXTRA_KEY_HASHCODE, -1);
            }

        } catch (Exception e) {
            LogUtils.exception(e);
        }

        final ArrayList<String> needPermissions = new ArrayList<>();

        boolean showNoti = permissionInfo.mShowDesc;

        // Filters the requested list down to permissions still ungranted. Only these are passed to
        // the dialog and the system request.
        for (String permission : permissionInfo.mPermissionList) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needPermissions.add(permission);
                LogUtils.d(PermissionHelper.TAG, "check permission "+permission+" show_desc:" + showNoti);
            }
        }

        // Everything is already granted, so the listener gets a grant without any prompt.
        if (needPermissions.isEmpty()) {
            LogUtils.d(PermissionHelper.TAG, "all permission is granted");
            PermissionEventHandler.getInstance().permissionGrant(requestHashCode);
            finish();
        } else {
            if (showNoti) {
                LogUtils.d(PermissionHelper.TAG, "show noti");
                // The heading comes from the permission_desc resource, drawn at twice the normal
                // size in dark gray.
                SpannableString perDesc = new SpannableString(getString(R.string.permission_desc));
                final int desc_size = 2;

                perDesc.setSpan(new RelativeSizeSpan(desc_size), 0, perDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                perDesc.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, perDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                StringBuilder desc = new StringBuilder();
                desc.append("\n");
                desc.append("\n");
                // Adds a bullet line for each of storage, contacts and phone that is ungranted
                // right now. This is checked on its own, not against the requested list.
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    desc.append("\u2022 " + getString(R.string.permission_storage));
                    desc.append("\n");
                }
                if (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                    desc.append("\u2022 " + getString(R.string.permission_contact));
                    desc.append("\n");
                }
                if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    desc.append("\u2022 " + getString(R.string.permission_phone));
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled, so OK is the only way forward, and OK starts the
                // system request.
                alert.setMessage(TextUtils.concat(perDesc, desc.toString())).setCancelable(false).setNegativeButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askPermissions(needPermissions);
                        dialog.dismiss();
                    }
                }).show();
            } else {
                LogUtils.d(PermissionHelper.TAG, "request permission");
                askPermissions(needPermissions);
            }
        }
        // An empty layout and a blank title keep the screen visually empty behind the dialogs.
        setContentView(new LinearLayout(this));
        setTitle("");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(PermissionHelper.EXTRA_KEY_PERMISSION_INFO, permissionInfo);
        outState.putInt(PermissionHelper.EXTRA_KEY_HASHCODE, requestHashCode);
    }

    final void askPermissions(ArrayList<String> permission) {
        // Raised before the system dialog takes focus. onDestroy lowers it again, including when
        // finish runs after the result.
        MailApplication.getInstance().setIgnorePasswordTemporary(true);
        String[] permissions = permission.toArray(new String[permission.size()]);
        // Uses request code 10. onRequestPermissionsResult does not inspect the code.
        ActivityCompat.requestPermissions(this, permissions, 10);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        ArrayList<String> denyPermissionList = new ArrayList<String>();

        // Pairs each permission with its result by index and collects the denied ones.
        for(int i=0;i<permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                denyPermissionList.add(permission);
                LogUtils.d(PermissionHelper.TAG, permissions[i] + " is  DENY");
            } else {
                LogUtils.d(PermissionHelper.TAG, permissions[i] + " is " + " GRANDTED");
            }
        }

        // The platform delivers empty arrays when the request is interrupted. In that case every
        // requested permission is re-checked, and the ungranted ones count as denied.
        if (grantResults.length == 0) {
            for (String permission : permissionInfo.mPermissionList) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    denyPermissionList.add(permission);
                }
            }
        }

        // Grant only if nothing was denied. Otherwise the handler gets the denied subset together
        // with the request info.
        if (denyPermissionList.isEmpty()) {
            PermissionEventHandler.getInstance().permissionGrant(this.requestHashCode);
        } else {
            PermissionEventHandler.getInstance().permissionDeny(requestHashCode, permissionInfo, denyPermissionList);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MailApplication.getInstance().setIgnorePasswordTemporary(false);
    }
}
