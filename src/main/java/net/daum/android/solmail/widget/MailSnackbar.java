/*
 * A singleton that shows app-styled snackbars. When a registered foreground activity is resumed
 * and its content view can be found, that activity is used; otherwise the caller's activity is
 * used. makeSnackbar replaces the stock Snackbar content with a confirm or warn layout, anchors
 * bottom types to the floating write button when it is visible, and returns null on failure, in
 * which case callers fall back to a Toast. A single pending "lazy" snackbar can be stored without
 * an activity and shown later through lazyShow.
 */
package net.daum.android.solmail.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.NewMailActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SafeToastContext;
import net.daum.android.solmail.util.UIUtils;

public class MailSnackbar {

  /**
   * A weak reference, so registering an activity here does not keep it alive.
   */
  WeakReference<BaseFragmentActivity> foregroundActivity;

  public static MailSnackbar getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * The instance is created when the holder class is first used, on the first getInstance call.
   */
  static final class SingletonHolder {
    static volatile MailSnackbar instance = new MailSnackbar();
  }

  /**
   * The _TOP variants skip anchoring to the floating write button in makeSnackbar.
   */
  public static final int TYPE_CONFIRM = 0;

  public static final int TYPE_WARN = 1;

  public static final int TYPE_CONFIRM_TOP = 2;

  public static final int TYPE_WARN_TOP = 3;

  /**
   * Returns the activity's android.R.id.content view, or the whole decor view if that is not
   * found. Returns null for a null activity or when an exception occurs. showErrorLog chooses
   * between a crash report and a plain exception log.
   */
  public View init(final Activity activity, boolean showErrorLog) {
    View decoView = null;
    try {
      if (activity != null) {
        decoView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (decoView == null) {
          decoView = activity.getWindow().getDecorView();
        }
      }
    } catch (Exception e) {
      if (showErrorLog) {
        LogUtils.makeCrashReport("decoview error", e);
      } else {
        LogUtils.exception(e);
      }

    }
    return decoView;
  }

  /**
   * Null clears the existing reference instead of replacing it, so snackbar calls then fall back
   * to the caller's activity.
   */
  public void setForgroundActivity(BaseFragmentActivity curformActivity) {
    if (curformActivity == null) {
      if (foregroundActivity != null) {
        foregroundActivity.clear();
      }
      return;
    }
    foregroundActivity = new WeakReference<>(curformActivity);
  }

  /**
   * resId is resolved through the application instance's getString.
   */
  public Snackbar snackbar(final Activity activity, final int resId, final String actionTitle, @MailSnackbarType final int type,
                         final View.OnClickListener actionListener) {
    return snackbar(activity, MailApplication.getInstance().getString(resId), actionTitle,
        type, actionListener);
  }

  public Snackbar snackbar(final Activity activity, final String message, final String actionTitle, @MailSnackbarType final int type,
                         final View.OnClickListener actionListener) {
    // A duration of -1 keeps the default LENGTH_LONG.
    return snackbar(activity, message, actionTitle, type, -1, actionListener);
  }

  public Snackbar snackbar(final Activity activity, final String message, final String actionTitle, @MailSnackbarType int type,
                          final int duration, final View.OnClickListener actionListener) {
    Activity curformActivity = activity;
    View decoView = null;
    // The foreground activity is used only when it is resumed and its content view is found. When
    // that activity is a NewMailActivity with its menu showing, bottom types are promoted to _TOP
    // so the snackbar is not anchored to the floating button.
    if (foregroundActivity != null && foregroundActivity.get() != null && foregroundActivity.get().getActivityState() == BaseFragmentActivity.ActivityState.RESUMED) {
      decoView = init(foregroundActivity.get(), false);
      if (decoView != null) {
        curformActivity = foregroundActivity.get();
        if(curformActivity instanceof NewMailActivity && ((NewMailActivity)curformActivity).isMenuShowing()){
          if(type == TYPE_WARN) {
            type = TYPE_WARN_TOP;
          }else if(type == TYPE_CONFIRM){
            type = TYPE_CONFIRM_TOP;
          }
        }
      }
    }
    // Falls back to the caller's activity, and failures there are reported as crashes.
    if (decoView == null) {
      decoView = init(curformActivity, true);
    }



    Snackbar snackbar = makeSnackbar(curformActivity, decoView, message, actionTitle, type, actionListener);
    if (snackbar != null) {
      // An action title or TYPE_WARN forces 3000 ms. Otherwise a positive duration is used, and
      // anything else keeps LENGTH_LONG. Example: a confirm with no action and duration 5000 shows
      // for 5000 ms; with -1 it shows for LENGTH_LONG.
      if (!TextUtils.isEmpty(actionTitle) || type == MailSnackbar.TYPE_WARN) {
        snackbar.setDuration(3 * 1000); // 3sec
      } else {
        if (duration > 0) {
          // Snackbar.LENGTH_LONG 보다 더 길게 할수 있도록 함
          snackbar.setDuration(duration);
        } // else Snackbar.LENGTH_LONG
      }
      snackbar.show();
    } else {
      // When no snackbar could be built, a short Toast is shown on the application context and
      // null is returned.
      Toast.makeText(new SafeToastContext(MailApplication.getInstance().getApplicationContext()), message, Toast.LENGTH_SHORT).show();
    }
    return snackbar;
  }

  /**
   * 스낵바연결이 안됐을경우 Toast 를 실행 메소드 수행 실패시에는 아주 간단하게 메세지 처리를 하자
   */
  public Toast snackbar(final Activity activity, final String string, @MailSnackbarType final int type) {
    // Unlike the other overloads, this one returns an unshown Toast when no snackbar could be
    // built, and the caller must show it. It returns null once a snackbar is shown. It does not
    // promote types for an open menu.
    Activity curformActivity = activity;
    View decoView = null;
    if (foregroundActivity != null && foregroundActivity.get() != null && foregroundActivity.get().getActivityState() == BaseFragmentActivity.ActivityState.RESUMED) {
      decoView = init(foregroundActivity.get(), false);
      if (decoView != null) {
        curformActivity = foregroundActivity.get();
      }
    }
    if (decoView == null) {
      decoView = init(curformActivity, true);
    }

    Snackbar snackbar = makeSnackbar(curformActivity, decoView, string, null, type, null);
    if (snackbar != null) {
      snackbar.show();
    } else {
      return Toast.makeText(new SafeToastContext(MailApplication.getInstance().getApplicationContext()), string, Toast.LENGTH_SHORT);
    }
    return null;
  }

  /**
   * Everything needed to build a snackbar later. The action callback receives the activity that
   * was passed to lazyShow.
   */
  public static class LazySnackbarInfo {
    public interface LazyActionCallback { void onActionClick(Activity activity, View v); }

    String message;
    String actionText;
    int type;
    LazyActionCallback actionCallback;
    Snackbar.Callback dismissCallback;

    public LazySnackbarInfo(String message, String actionText, int type, LazyActionCallback actionCallback, Snackbar.Callback dismissCallback) {
      this.message = message;
      this.actionText = actionText;
      this.type = type;
      this.actionCallback = actionCallback;
      this.dismissCallback = dismissCallback;
    }
  }

  /**
   * Only one snackbar can be pending; each lazySnackbar call overwrites the previous one.
   */
  private LazySnackbarInfo pendingLazySnackbar;

  public void lazySnackbar(final String message, final String actionText, @MailSnackbarType final int type, final LazySnackbarInfo.LazyActionCallback actionCallback) {
    lazySnackbar(message, actionText, type, actionCallback, null);
  }

  public void lazySnackbar(final String message, final String actionText, @MailSnackbarType final int type, final LazySnackbarInfo.LazyActionCallback actionCallback, Snackbar.Callback dismissCallback) {
    pendingLazySnackbar = new LazySnackbarInfo(message, actionText, type, actionCallback, dismissCallback);
  }

  /**
   * Shows the pending snackbar through the 5-argument overload with the default duration. The
   * dismiss callback is attached only when a real snackbar was built, not a Toast. The pending
   * entry is cleared after showing.
   */
  public void lazyShow(final Activity activity) {
    if(pendingLazySnackbar != null) {
      final LazySnackbarInfo.LazyActionCallback actionCallback = pendingLazySnackbar.actionCallback;
      Snackbar snackbar = snackbar(activity, pendingLazySnackbar.message, pendingLazySnackbar.actionText, pendingLazySnackbar.type,
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              invokeLazyAction(actionCallback, activity, v);
            }
          });

      if(snackbar != null && pendingLazySnackbar.dismissCallback != null) {
        snackbar.setCallback(pendingLazySnackbar.dismissCallback);
      }


      pendingLazySnackbar = null;
    }
  }

  private static void invokeLazyAction(LazySnackbarInfo.LazyActionCallback actionCallback, Activity activity, View v) {
    if(actionCallback != null) {
      actionCallback.onActionClick(activity, v);
    }
  }

  public void clearLazySnackbar() {
    pendingLazySnackbar = null;
  }

  public Snackbar makeSnackbar(final Context context, final View decoView, final String message,
                               final String actionTitle, @MailSnackbarType final int type, final View.OnClickListener actionListener) {
    // With touch exploration on, a stock Snackbar is used, and its action is added only when both
    // a title and a listener are given.
    if (decoView != null && AccessibilityUtil.isTouchExploreEnable(context)) {
      Snackbar snackbar = Snackbar.make(decoView, message, Snackbar.LENGTH_LONG);
      if (!TextUtils.isEmpty(actionTitle) && actionListener != null) {
        snackbar.setAction(actionTitle, actionListener);
      }
      return snackbar;
    }
    Snackbar snackbar = null;
    try {
      if (decoView != null) {
        Snackbar tempSnackbar;

        // For bottom types, a visible floating write button becomes the anchor passed to
        // Snackbar.make. Otherwise the decor view is used.
        View anchorView = decoView.findViewById(R.id.floating_write_button_layout);

        if (anchorView != null
            && anchorView.getVisibility() == View.VISIBLE
            && (!(type == TYPE_CONFIRM_TOP || type == TYPE_WARN_TOP))) {
          tempSnackbar = Snackbar.make(anchorView, message, Snackbar.LENGTH_LONG);
        } else {
          tempSnackbar = Snackbar.make(decoView, message, Snackbar.LENGTH_LONG);
        }
        tempSnackbar.setCallback(null);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) tempSnackbar.getView();
        // Removes the stock children, makes the background transparent and adds the custom layout.
        // The layout is inflated with decoView as its parent for layout params, but not attached
        // to it.
        snackbarLayout.removeAllViewsInLayout();
        snackbarLayout.setBackgroundColor(0x00000000);
        View sb;
        if (type == TYPE_CONFIRM || type == TYPE_CONFIRM_TOP) {
          sb = MailLayoutInflater.inflate(context, R.layout.snackbar_confirm, (ViewGroup) decoView, false);
        } else {
          sb = MailLayoutInflater.inflate(context, R.layout.snackbar_warn, (ViewGroup) decoView, false);
        }
        snackbarLayout.addView(sb);

        // On tablets the snackbar layout is widened to match its parent.
        if (context.getResources().getBoolean(R.bool.is_table_view)) {
          //tablet snack bar
          snackbarLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        //KitKat 이하 gab처리
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
          // On KitKat and lower, 9dp is added to the left and right padding of the content.
          int gab = UIUtils.convertDipToPx(MailApplication.getInstance().getApplicationContext(), 9);

          View view = sb.findViewById(R.id.snackbar_content);
          if (view != null) {
            sb.findViewById(R.id.snackbar_content).setPadding(view.getPaddingLeft() + gab,
                view.getPaddingTop(),
                view.getPaddingRight() + gab,
                view.getPaddingBottom());
          }
        }

        TextView title = (TextView) sb.findViewById(R.id.title);
        title.setText(message);
        TextView action = (TextView) sb.findViewById(R.id.action);
        if (!TextUtils.isEmpty(actionTitle)) {
          // The action view's tag holds the snackbar so a listener can reach it through
          // v.getTag(). Clicks reach actionListener only when it is non-null. With no title, the
          // action view is hidden.
          action.setTag(tempSnackbar);
          action.setText(actionTitle);
          action.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  invokeClickAction(actionListener, v);
                }
              }
          );
        } else {
          action.setVisibility(View.GONE);
        }
        snackbar = tempSnackbar;
      }
    } catch (Exception e) {
      // Any exception while building leaves snackbar null, so callers show a Toast instead.
      e.printStackTrace();
    }
    return snackbar;
  }

  private static void invokeClickAction(View.OnClickListener actionListener, View v) {
    if(actionListener != null) {
      actionListener.onClick(v);
    }
  }


}
