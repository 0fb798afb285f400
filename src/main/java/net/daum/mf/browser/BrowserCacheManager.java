/*
 * Manages the WebView disk cache kept in the webviewCache folder under the app cache directory. It
 * can delete that folder's direct children, sum their sizes, toggle the platform CacheManager by
 * reflection, and start or cancel a ClearCacheTask. A single instance holds the settings (max
 * size, auto clear, disabled) and the current task, while the static clearInProgress flag keeps a
 * second task from starting. startClearCache and stopClearCache act only when auto clear is
 * enabled.
 */
package net.daum.mf.browser;

import android.content.Context;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.daum.mf.common.task.AsyncTask;

public final class BrowserCacheManager {

  private static final String CACHE_DIR_NAME = "webviewCache";
  private static final BrowserCacheManager INSTANCE = new BrowserCacheManager();

  /**
   * Static AtomicBoolean, set to true before a task is executed.
   */
  static AtomicBoolean clearInProgress = new AtomicBoolean(false);
  private ClearCacheTask clearTask;

  // 캐쉬 사이즈 제어 변수
  private long maxCacheSize = 5242880L; // byte 단위 

  private boolean autoClearCache = false;
  private boolean cacheDisabled = false;

  public static BrowserCacheManager getInstance() {
    return INSTANCE;
  }

  private BrowserCacheManager() {
  }

  /**
   * Deletes only the folder's immediate entries; File.delete fails on non-empty subdirectories, so
   * those remain. A null or unlistable folder does nothing.
   */
  public static void clearCacheFolder(final File dir) {
    if (dir != null) {
      try {
        final String[] children = dir.list();
        if (children != null) {
          for (int i = 0; i < children.length; i++) {
            new File(dir, children[i]).delete();
          }
        }
      } catch (SecurityException ex) {
        // Ignore Exception.
      } catch (NullPointerException npex) {
        // Ignore Exception.
      }
    }
  }

  /**
   * Returns true whether or not any file was deleted.
   */
  public static boolean removeAllCacheFiles(Context context) {
    long startTime, finishTime;
    File cacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);

    if (BrowserSettingsManager.getInstance().isDebugEnabled()) {
      startTime = System.currentTimeMillis();
    }
    clearCacheFolder(cacheDir);
    if (BrowserSettingsManager.getInstance().isDebugEnabled()) {
      finishTime = System.currentTimeMillis();
    }
    return true;
  }

  /**
   * Sums File.length of the direct children only. When fileList is given, each child is also
   * collected, and a cancelled clearTask makes the method return 0. The child's size is added
   * before that check.
   */
  private long getFolderSize(final File dir, ArrayList<File> fileList) {
    long totalSize = 0;

    try {
      final String[] children = dir.list();
      if (children != null) {
        for (int i = 0; i < children.length; i++) {
          File child = new File(dir, children[i]);
          totalSize += child.length();
          if (fileList != null) {
            if (clearTask != null && clearTask.isCancelled()) {
              // cancelled while collecting files
              return 0;
            }
            fileList.add(child);
          }
        }
      }
    } catch (SecurityException ex) {
      // Ignore Exception.
    } catch (NullPointerException npex) {
      // Ignore Exception.
    }

    return totalSize;
  }

  public final long getAllCacheSize(Context context) {
    // A null list means size only, with no cancellation check.
    return getCacheSize(context, null);
  }

  private long getCacheSize(Context context, ArrayList<File> fileList) {
    long startTime, finishTime;
    long totalCacheSize = 0;
    File cacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);

    if (BrowserSettingsManager.getInstance().isDebugEnabled()) {
      startTime = System.currentTimeMillis();
    }
    totalCacheSize = getFolderSize(cacheDir, fileList);
    if (BrowserSettingsManager.getInstance().isDebugEnabled()) {
      finishTime = System.currentTimeMillis();
    }

    return totalCacheSize;
  }

  /**
   * Returns true at once when the value already matches. Otherwise it calls the static
   * CacheManager.setCacheDisabled through reflection and records the new value only if that call
   * succeeds. Any reflection failure returns false and leaves the state unchanged.
   */
  public final boolean setCacheDisabled(boolean disabled) {
    try {
      if (disabled == cacheDisabled)
        return true;
      Class<?> cacheManagerClass = Class.forName("android.webkit.CacheManager");
      if (cacheManagerClass != null) {
        Method setCacheDisabled = cacheManagerClass.getDeclaredMethod("setCacheDisabled", boolean.class);
        setCacheDisabled.setAccessible(true);
        setCacheDisabled.invoke(null, disabled);  // pass null because we're invoking a static method
        cacheDisabled = disabled;
        return true;
      }
    } catch (ClassNotFoundException e) {
    } catch (SecurityException e) {
    } catch (NoSuchMethodException e) {
    } catch (IllegalArgumentException e) {
    } catch (IllegalAccessException e) {
    } catch (InvocationTargetException e) {
    }
    return false;
  }

  public final long getMaxCacheSize() {
    return this.maxCacheSize;
  }

  public final void setMaxCacheSize(long maxCacheSize) {
    this.maxCacheSize = maxCacheSize;
  }

  public final void startClearCache() {
    if (autoClearCache && !cacheDisabled) {

      // A new task starts only when no task is held and the flag is false.
      if (clearTask == null && !clearInProgress.get()) {
        clearTask = new ClearCacheTask();
        clearInProgress.set(true);
        clearTask.execute();
      }
    }
  }

  public final void stopClearCache() {
    if (autoClearCache) {
      // Cancels only a task that is still unfinished while the flag is set. The reference is
      // dropped either way, so startClearCache can create a new task once the flag is false.
      if (clearTask != null && clearInProgress.get()) {
        if (clearTask.getStatus() != AsyncTask.Status.FINISHED) {
          clearTask.cancel(true);
        }
      }
      clearTask = null;
    }
  }

  public final boolean isAutoClearCache() {
    return autoClearCache;
  }

  public final void setAutoClearCache(boolean autoClearCache) {
    this.autoClearCache = autoClearCache;
  }

}
