/*
 * Bridges page JavaScript and native glue code. Exposed to a WebView under its interface name, it
 * receives setTarget, load and flush calls from script and injects asset scripts back as
 * javascript: URLs. The module map is static and shared by every loader. It is filled by
 * useDaumGlueModuleSupport or addModule, and load, loadModule and flush do nothing while it is
 * empty. For links, GlueActorManager calls findTarget. The injected script then reads the
 * element's data attributes and calls setTarget, which loads the URL in this view or posts it for
 * a browser.
 */
package net.daum.mf.browser.glue.core.script;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import net.daum.mf.browser.BrowserSettingsManager;
import net.daum.mf.browser.BrowserView;
import net.daum.mf.browser.BrowserViewClient;
import net.daum.mf.browser.glue.GlueModuleInfo;
import net.daum.mf.browser.scheme.plugin.PluginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlueLoader {
   public static final String SCRIPT_INTERFACE_NAME = "daumGlueNative";
   public static final String LOADER_NAME = "daum.g.loader.js";
   private static final String CORE_SCRIPT_NAME = "glue_core_script";
   public static final String DATA_DG_TARGET_SELF = "_self";
   public static final String DATA_DG_TARGET_BROWSER = "_browser";
   static final String[][] DAUM_MODULES = new String[][]{{"daum.g.code", "1.0.0"}, {"daum.g.editor", "1.0.0"}, {"daum.g.geolocation", "1.0.0"}, {"daum.g.musicSearch", "1.0.0"}, {"daum.g.objectSearch", "1.0.0"}, {"daum.g.voiceReco", "1.0.0"}};
   /**
    * Static, so registrations made through the static methods reach every GlueLoader; a later put
    * under the same namespace replaces the earlier module.
    */
   private static HashMap<String, GlueModule> modules = new HashMap<>();
   Context context;
   private BrowserView browserView;

   public GlueLoader(Context context, BrowserView view) {
      if(context == null) {
         throw new IllegalArgumentException("Context is null. You must pass a valid context");
      } else if(view == null) {
         throw new IllegalArgumentException("BrowserView is null. You must pass a valid browser view");
      } else {
         this.context = context;
         this.browserView = view;
      }
   }

   public String getInterfaceName() {
      return "daumGlueNative";
   }

   public static String normalizeUrlWithGlueId(String url, String glueId) {
      String id = "dg_a_id=" + glueId;
      return url.replace(id, "");
   }

   @JavascriptInterface
   public void setTarget(String target, String glueId, String link, String href, String url) {
      // A value arriving as the literal text "null" is treated as absent, like a real null.
      if(target != null && target.equals("null")) {
         target = null;
      }

      if(link != null && link.equals("null")) {
         link = null;
      }

      if(href != null && href.equals("null")) {
         href = null;
      }

      if(this.browserView != null) {
         // With neither a target nor a link, the URL is loaded unchanged, glue id included.
         if(TextUtils.isEmpty(target) && TextUtils.isEmpty(link)) {
            this.browserView.loadUrl(url);
         } else {
            BrowserViewClient browserViewClient = this.browserView.getBrowserViewClient();
            if(browserViewClient != null) {
               // The client's return value replaces the target, and it may return null.
               target = browserViewClient.onNewTargetBrowserView(this.browserView.getWebView(), url, glueId, target, href, link);
            }

            String normalizedUrl = normalizeUrlWithGlueId(url, glueId);
            // A null target loads nothing. Empty or "_self" loads the normalized URL in this view,
            // and "_browser" posts it to the main thread. Any other name does nothing here.
            if(target != null) {
               if(!TextUtils.isEmpty(target) && !target.equalsIgnoreCase("_self")) {
                  if(target.equalsIgnoreCase("_browser")) {
                     Handler runner = new Handler(Looper.getMainLooper());
                     runner.post(new BrowserLoadRunnable(this, normalizedUrl));
                  }
               } else {
                  this.browserView.loadUrl(normalizedUrl);
               }
            }

         }
      }
   }

   public void findTarget(WebView webView, String glueId, String url) {
      // The three %s slots receive the escaped glueId, url and glueId. The script calls setTarget
      // back only when the interface object exists on window.
      String findJs = "javascript:(function () { var element = document.getElementById(\'%s\'); var target = \'\';var link = \'\';var href = \'\';if (element) { target = element.getAttribute(\'data-dg-target\');link = element.getAttribute(\'data-dg-link\');href = element.getAttribute(\'href\');} var url = \'%s\';var jsi = window." + this.getInterfaceName() + ";if ((typeof jsi) == 'object') { jsi.setTarget(target, '%s', link, href, url); }})();";
      Object[] args = new Object[]{escapeJsString(glueId), escapeJsString(url), escapeJsString(glueId)};
      String callJs = String.format(findJs, args);
      webView.loadUrl(callJs);
   }

   private static String escapeJsString(String value) {
      if(value == null) {
         return "null";
      }

      StringBuilder sb = new StringBuilder(value.length());
      for(int i = 0; i < value.length(); ++i) {
         char c = value.charAt(i);
         if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            sb.append(c);
         } else {
            sb.append(String.format("\\u%04x", (int)c));
         }
      }

      return sb.toString();
   }

   public static String getAssetDirectoryName() {
      return GlueAssetConfig.getInstance().assetDirectoryName;
   }

   public static void setAssetDirectoryName(String assetDirectoryName) {
      GlueAssetConfig.getInstance().assetDirectoryName = assetDirectoryName;
   }

   /**
    * An empty argument keeps the current asset directory. Each built-in module is registered by
    * its index and name, replacing any entry with that name.
    */
   public static void useDaumGlueModuleSupport(String assetDirectoryName) {
      if(!TextUtils.isEmpty(assetDirectoryName)) {
         setAssetDirectoryName(assetDirectoryName);
      }

      String modulePath = getAssetDirectoryName();

      for(int i = 0; i < DAUM_MODULES.length; ++i) {
         DaumGlueModule module = new DaumGlueModule(i, modulePath);
         modules.put(DAUM_MODULES[i][0], module);
      }

   }

   /**
    * True once any module has been registered by either method.
    */
   public static boolean usingDaumGlueSupport() {
      return modules.size() > 0;
   }

   /**
    * A null module id registers nothing and returns false. A blank asset directory falls back to
    * the shared one, and a plugin service is registered under the same namespace.
    */
   public static boolean addModule(GlueModuleInfo moduleInfo, String assetDirectory) {
      String namespace = moduleInfo.getId();
      if(TextUtils.isEmpty(assetDirectory)) {
         assetDirectory = getAssetDirectoryName();
      }

      if(namespace != null) {
         String packager = moduleInfo.getBrowserPluginClassName();
         String javascriptFile = moduleInfo.getJavascriptFilename();
         GlueModuleEntry module = new GlueModuleEntry(namespace, javascriptFile, packager, assetDirectory);
         modules.put(namespace, module);
         PluginManager.addService(namespace, packager);
         return true;
      } else {
         return false;
      }
   }

   @JavascriptInterface
   public void load(String readyFunc) {
      String script = this.buildLoadScript(readyFunc);
      // Injects only when the loader asset was read, modules are registered, the context is a
      // non-finishing Activity and a view is attached; after reset none of these hold.
      if(script != null && usingDaumGlueSupport() && this.context instanceof Activity && !((Activity)this.context).isFinishing() && this.browserView != null) {
         this.browserView.loadUrl("javascript:" + script);
      }

   }

   private String buildLoadScript(String readyFunc) {
      String openFnScript = String.format("(function () {\n   var valueObject = \n");
      String loaderScript = this.readAsset("daum.g.loader.js");
      // The asset is assigned to valueObject, so it must be a single JS expression. readyFunc
      // "onReady" yields "(function () { var valueObject = <asset>; onReady(valueObject); })();".
      return loaderScript == null?null:openFnScript + loaderScript + String.format(";\n\n  %s(valueObject);\n})();", new Object[]{readyFunc});
   }

   public void loadModule(String namespace, String commandId) {
      if(!TextUtils.isEmpty(namespace)) {
         GlueModule glueModule = modules.get(namespace);
         if(glueModule != null) {
            String script = null;
            String file = glueModule.getJavascriptFilename();
            // Integer.parseInt throws NumberFormatException for a non-numeric id; when called from
            // flush, that ends the whole batch. A negative id is replaced by "0".
            int cmdid = Integer.parseInt(commandId);
            if(cmdid < 0) {
               commandId = "0";
            }

            // The wrapper sets the command's state to 1 before evaluating the module and passes
            // its value to _execCommandCallback. It then sets the state to 2.
            String openFnScript = String.format("(function () {   var command = _daumGlue._commands[%s];\n   var params = command[\'params\'];\n   command[\'state\'] = 1;\n   var valueObject = \n", new Object[]{commandId});
            String moduleScript = this.readAsset(file);
            if(moduleScript != null) {
               script = openFnScript + moduleScript + String.format(";\n\n  _daumGlue._execCommandCallback(\'%s\', valueObject, true);\n  command[\'state\'] = 2;\n})();", new Object[]{commandId});
            }

            if(script != null && usingDaumGlueSupport() && this.context != null && this.context instanceof Activity && !((Activity)this.context).isFinishing() && this.browserView != null) {
               this.browserView.loadUrl("javascript:" + script);
            }

         }
      }
   }

   /**
    * Builds the same command wrapper that loadModule assembles inline, returning null when the
    * module file cannot be read.
    */
   private String buildCommandScript(String file, String commandId) {
      String script = null;
      int cmdid = Integer.parseInt(commandId);
      if(cmdid < 0) {
         commandId = "0";
      }

      String openFnScript = String.format("(function () {   var command = _daumGlue._commands[%s];\n   var params = command[\'params\'];\n   command[\'state\'] = 1;\n   var valueObject = \n", new Object[]{commandId});
      String moduleScript = this.readAsset(file);
      if(moduleScript != null) {
         script = openFnScript + moduleScript + String.format(";\n\n  _daumGlue._execCommandCallback(\'%s\', valueObject, true);\n  command[\'state\'] = 2;\n})();", new Object[]{commandId});
      }

      return script;
   }

   /**
    * Reads from "<asset directory>/<name>" as UTF-8. An IOException yields null, which callers
    * treat as nothing to inject.
    */
   private String readAsset(String assetFileName) {
      String buffer = null;

      try {
         if(this.context != null) {
            InputStream stream = this.context.getAssets().open(getAssetDirectoryName() + "/" + assetFileName);
            int size = stream.available();
            byte[] bb = new byte[size];
            stream.read(bb);
            stream.close();
            buffer = new String(bb, "utf-8");
         }
      } catch (IOException e) {
      }

      return buffer;
   }

   /**
    * Same read as readAsset, but an IOException reaches the caller instead of becoming null.
    */
   private String readAssetOrThrow(String assetFileName) throws IOException {
      String buffer = null;
      if(this.context != null) {
         InputStream stream = this.context.getAssets().open(getAssetDirectoryName() + "/" + assetFileName);
         int size = stream.available();
         byte[] bb = new byte[size];
         stream.read(bb);
         stream.close();
         buffer = new String(bb, "utf-8");
      }

      return buffer;
   }

   @JavascriptInterface
   public void flush(String json) {
      if(usingDaumGlueSupport() && this.browserView != null) {
         try {
            // Expects an array of command objects with commandId, module, action, options and
            // params. A JSON or id error jumps out of the loop, dropping the remaining entries.
            JSONArray programs = new JSONArray(json);
            int count = programs.length();

            for(int i = 0; i < count; ++i) {
               JSONObject procObj = programs.getJSONObject(i);
               String commandId = procObj.optString("commandId");
               String module = procObj.optString("module");
               String action = procObj.optString("action");
               JSONObject options = procObj.optJSONObject("options");
               JSONObject params = procObj.optJSONObject("params");
               // optString returns "" for a missing key, so these comparisons never see null. Only
               // loader loadModule commands are handled here; all others go to the plugin manager.
               if(module.equals("daum.g.loader") && action.equals("loadModule") && params != null) {
                  // getString throws JSONException when moduleName is missing, which ends the
                  // batch.
                  String moduleName = params.getString("moduleName");
                  if(moduleName != null) {
                     this.loadModule(moduleName, commandId);
                  }
               } else {
                  PluginManager manager = this.browserView.getPluginManager();
                  // Without a plugin manager, the command is dropped.
                  if(manager == null) {
                     if(!BrowserSettingsManager.getInstance().usingBrowserPluginSupport()) {
                        // No plugin manager to run the command
                     }
                  } else {
                     manager.exec(module, action, commandId, options, params, true);
                  }
               }
            }
         } catch (JSONException | NumberFormatException e) {
         }
      }

   }

   /**
    * Detaching makes later setTarget, load, loadModule and flush calls do nothing and makes
    * readAsset return null.
    */
   public void reset() {
      this.context = null;
      this.browserView = null;
   }
}
