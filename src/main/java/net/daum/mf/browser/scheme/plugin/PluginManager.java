/*
 * Looks up plugins by service name, creates each plugin class once per manager, and sends calls
 * and lifecycle events to them. Service names map to class names in a static table shared by all
 * managers, filled by addService or the plugins XML resource. Instances are cached per manager by
 * class name and receive the activity and browser view when created. exec runs a call
 * synchronously or posts it to the UI thread, returning a JSON string or an empty string.
 */
package net.daum.mf.browser.scheme.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.daum.mf.browser.BrowserView;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public final class PluginManager {
	/**
	 * Shared by every manager; registering the same service again overwrites its class name.
	 */
	private static HashMap<String, String> serviceClassNames = new HashMap();

	private HashMap<String, IPlugin> pluginInstances = new HashMap();

	/**
	 * Maps a URL prefix to a service name, filled from url-filter elements.
	 */
	protected HashMap<String, String> urlMap = new HashMap();

	private final Activity activity;
	private final BrowserView browserView;

	public PluginManager(BrowserView browser, Activity activity) {
		this.activity = activity;
		this.browserView = browser;
	}

	/**
	 * Plugins are paused and destroyed before the cache is replaced, so the next lookup builds new
	 * instances.
	 */
	public final void reinit() {
		onPause(false);
		onDestroy();
		this.pluginInstances = new HashMap();
	}

	@Deprecated
	public static void registerPlugin(String pluginName,
			Class<? extends Object> clazz) {
		addService(pluginName, clazz.getName());
	}

	@Deprecated
	public final void loadPlugins() {
		int id = this.activity.getResources().getIdentifier("plugins", "xml",
				this.activity.getPackageName());
		if (id == 0) {
			printMissingPluginXmlError();
		} else {
			XmlResourceParser xml = this.activity.getResources().getXml(id);

			// Starting at -1 forces a first next(); 2 and 1 are the XmlPullParser START_TAG and
			// END_DOCUMENT events.
			int eventType = -1;
			String service = "";
			String pluginClass = "";
			boolean onload = false;
			while (eventType != 1) {
				if (eventType == 2) {
					String strNode = xml.getName();
					if (strNode.equals("plugin")) {
						pluginClass = xml.getAttributeValue(null, "value");
						service = xml.getAttributeValue(null, "name");

						addService(service, pluginClass);

						onload = "true".equals(xml.getAttributeValue(null,
								"onload"));

						if (onload) {
							getPlugin(service);
						}
					} else if (strNode.equals("url-filter")) {
						// Uses the service of the most recent plugin element, so a url-filter must
						// follow its plugin element; before any plugin element, the service is the
						// empty string.
						this.urlMap.put(xml.getAttributeValue(null, "value"),
								service);
					}
				}
				try {
					eventType = xml.next();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			xml.close();
		}
	}

	public final String exec(String service, String action, String callbackId,
			JSONObject args, JSONObject options, boolean async) {
		IPlugin plugin = null;
		PluginResult cr = null;
		try {
			plugin = getPlugin(service);
			Activity activity = this.activity;
			BrowserView view = this.browserView;
			if (plugin != null) {
				// Runs asynchronously only when the caller asks for it and the plugin does not
				// mark the action as synchronous.
				boolean runAsync = (async) && (!plugin.isSynch(action));
				async = runAsync;

				if (runAsync) {
					activity.runOnUiThread(new PluginExecTask(this, plugin,
							action, args, options, callbackId, view));

					return "";
				}

				cr = plugin.execute(action, args, options, callbackId);
				// A NO_RESULT that is kept for a later callback returns an empty string instead of
				// JSON.
				if ((cr.getStatus() == PluginResult.Status.NO_RESULT.ordinal())
						&& (cr.getKeepCallback())) {
					return "";
				}
			}
		} catch (Exception e) {
			System.out.println("ERROR: " + e.toString());
			cr = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
		}

		// async is still true here only when no plugin was found, or when an exception came before
		// the async decision. The error callback then goes to the page, as
		// CLASS_NOT_FOUND_EXCEPTION when there is no result.
		if (async) {
			if (cr == null) {
				cr = new PluginResult(
						PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
			}
			this.browserView.sendJavascript(cr.toErrorCallbackString(callbackId));
		}

		return cr != null ? cr.getJSONString()
				: "{ status: 0, message: 'all good' }";
	}

	private static Class<?> loadClass(String name) throws ClassNotFoundException {
		Class<?> c = name != null ? Class.forName(name) : null;

		return c;
	}

	private static boolean isPluginClass(Class<?> c) {
		boolean ret = (c != null)
				&& ((Plugin.class.isAssignableFrom(c)) || (IPlugin.class
						.isAssignableFrom(c)));

		return ret;
	}

	/**
	 * Only classes assignable to Plugin or IPlugin are built. Failures print and return null
	 * without caching, so the next lookup tries again.
	 */
	private IPlugin instantiatePlugin(String plugin) {
		IPlugin ret = null;
		try {
			Class<?> c = loadClass(plugin);

			if (isPluginClass(c)) {
				ret = (IPlugin) c.newInstance();
				this.pluginInstances.put(plugin, ret);
				ret.setContext(this.activity);
				ret.setView(this.browserView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error adding plugin " + plugin + ".");
		}

		return ret;
	}

	/**
	 * An unknown service gives a null class name, which loadClass turns into a null plugin.
	 */
	private IPlugin getPlugin(String service) {
		String className = serviceClassNames.get(service);
		IPlugin ret = null;
		if (this.pluginInstances.containsKey(className)) {
			ret = this.pluginInstances.get(className);
		} else {
			ret = instantiatePlugin(className);
		}

		return ret;
	}

	public static void addService(String service, String className) {
		serviceClassNames.put(service, className);
	}

	/**
	 * Lifecycle calls reach only plugins this manager has already instantiated.
	 */
	public final void onPause(boolean multitasking) {
		Iterator<IPlugin> it = this.pluginInstances.values().iterator();
		while (it.hasNext()) {
			it.next().onPause(multitasking);
		}
	}

	public final void onResume(boolean multitasking) {

		Iterator<IPlugin> it = this.pluginInstances.values().iterator();
		while (it.hasNext()) {
			it.next().onResume(multitasking);
		}
	}

	public final void onDestroy() {
		Iterator<IPlugin> it = this.pluginInstances.values().iterator();
		while (it.hasNext()) {
			it.next().onDestroy();
		}
	}

	public final void postMessage(String id, Object data) {
		Iterator<IPlugin> it = this.pluginInstances.values().iterator();
		while (it.hasNext()) {
			it.next().onMessage(id, data);
		}
	}

	public final void onNewIntent(Intent intent) {
		Iterator<IPlugin> it = this.pluginInstances.values().iterator();
		while (it.hasNext()) {
			it.next().onNewIntent(intent);
		}
	}

	/**
	 * Stops at the first prefix, in HashMap order, that the URL starts with and returns that
	 * plugin's answer. No other entry is tried, so with overlapping prefixes the winner depends on
	 * map order.
	 */
	public final boolean onOverrideUrlLoading(String url) {
		Iterator<Map.Entry<String, String>> it = this.urlMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			if (url.startsWith(entry.getKey())) {
				String service = entry.getValue();
				IPlugin plugin = getPlugin(service);
				return plugin != null && plugin.onOverrideUrlLoading(url);
			}
		}

		return false;
	}

	private static void printMissingPluginXmlError() {
		System.err
				.println("=====================================================================================");
		System.err
				.println("ERROR: plugin.xml is missing.  Add res/xml/plugins.xml to your project.");
		System.err
				.println("https://raw.github.com/phonegap/phonegap-android/master/framework/res/xml/plugins.xml");
		System.err
				.println("=====================================================================================");
	}
}
