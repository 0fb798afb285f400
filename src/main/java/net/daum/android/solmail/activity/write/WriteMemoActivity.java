/*
 * Runs the write-memo action for an incoming intent. On each resume it makes the window background
 * transparent and lets NavigatorParser parse the intent, handing the result to handleNavigation,
 * which registers attachments given as content URIs. It then passes the intent to
 * ActivityUtils.writeMemo; a failure there shows a short toast and finishes the activity. The
 * application's temporary password-ignore flag is turned on in onResume and off in onDestroy.
 */
package net.daum.android.solmail.activity.write;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.NavigatorParser;
import net.daum.android.solmail.exception.FileSizeExceedException;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.FileAttachInfo;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SchemeActorRequest;

public class WriteMemoActivity extends BaseFragmentActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_writememo);
  }

  @Override
  public void onResume() {
    // Set before super.onResume(), so the flag is already on while the base class resumes.
    MailApplication.getInstance().setIgnorePasswordTemporary(true);
    super.onResume();

    getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
    
    WriteMemoActivity self = this;
    // self is this same activity; the lambda only forwards every argument to handleNavigation.
    NavigatorParser.processIntent(this, getIntent(), (context, intent, navigate, uri, actor, fileUris) -> self.handleNavigation(context, intent, navigate, uri, actor, fileUris));


    try {
      LogUtils.i("WriteMemoActivity", "write memo go ");
      TrackedLogManager.sendClick("MAIN_MANGO", WriteMemoActivity.class.getSimpleName(), "send memo");
      // Runs on every resume, not only the first, because this work sits in onResume rather than
      // onCreate.
      ActivityUtils.writeMemo(this, getIntent());

    } catch (FileSizeExceedException e) {
      // A size-exceeded error and any other failure are logged, shown briefly, and close the activity.
      LogUtils.i("WriteMemoActivity", "write memo failed: " + e);
      // The size error gets its own message; it is caught before the general Exception, which
      // would otherwise take it.
      Toast.makeText(this, R.string.write_toast_exceed_attach_size_message, Toast.LENGTH_SHORT).show();
      finish();

    } catch (Exception e) {
      LogUtils.i("WriteMemoActivity", "write memo failed: " + e);
      Toast.makeText(this, R.string.error_history, Toast.LENGTH_SHORT).show();
      finish();
    }
  }

  private boolean handleNavigation(Context context, Intent intent, NavigatorParser.NavigateType navigate, Uri uri, SchemeActorRequest actor, List fileUris) {
    // Only SENDTO does anything; every other navigation type goes straight to break.
    switch(navigate){
      case SENDTO:
        // A single URI takes precedence: the fileUris list is read only when uri is null.
        if (uri != null) {
          LogUtils.d("WriteMemoActivity", "[WriteMemoActivity-SENDTO] uri : " + uri);
          // Only content-scheme URIs are registered; file and other schemes are skipped.
          if ("content".equals(uri.getScheme())) {
            FileAttachInfo.parseUriForAttachmentAndSetUriMap(WriteMemoActivity.this, uri);
          }
        } else {
          if (fileUris != null) {
            // fileUris is a raw List, so each element is checked to be a Uri before the cast, and
            // other elements are skipped.
            for (Object o : fileUris) {
              if (o instanceof Uri) {
                Uri fileUri = (Uri) o;
                if ("content".equals(fileUri.getScheme())) {
                  FileAttachInfo.parseUriForAttachmentAndSetUriMap(WriteMemoActivity.this, fileUri);
                }
              }
            }
          }
        }
        break;
      default:
        break;
    }
    // Returns false on every path.
    return false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cleared after super.onDestroy(), undoing the setting made in onResume.
    MailApplication.getInstance().setIgnorePasswordTemporary(false);
  }
}
