/*
 * Keeps a process-wide registry from scheme strings to SchemeActor subclasses and tracks at most
 * one live actor per scheme in each browser view. createActor instantiates the registered class,
 * sets its scheme and view id, and stores it under view id, then scheme. Every removal goes
 * through finishActor, which runs onFinish before dropping the entry. A scheme must be registered
 * before createActor, since an unregistered one yields null.
 */
package net.daum.mf.browser.scheme;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.daum.mf.browser.BrowserView;

public final class SchemeManager {
	/**
	 * Lazily created singleton; volatile lets the double-checked lock in getInstance publish a
	 * fully built instance.
	 */
	private static volatile SchemeManager instance = null;

	/**
	 * Maps view id to a map from scheme to live actor; createActor builds the inner maps on
	 * demand.
	 */
	private HashMap<String, HashMap<String, SchemeActor>> actorsByView = new HashMap<String, HashMap<String, SchemeActor>>();

	private HashMap<String, Class<? extends SchemeActor>> actorClasses = new HashMap<String, Class<? extends SchemeActor>>();

	public static SchemeManager getInstance() {
		if (instance == null) {
			synchronized (SchemeManager.class) {
				if (instance == null) {
					instance = new SchemeManager();
				}
			}
		}
		return instance;
	}

	private SchemeManager() {
	}

	/**
	 * A later call with the same scheme replaces the class; only a null or empty scheme is
	 * refused.
	 */
	public final boolean registerScheme(String scheme,
			Class<? extends SchemeActor> actor) {
		if (TextUtils.isEmpty(scheme)) {
			return false;
		}
		this.actorClasses.put(scheme, actor);
		return true;
	}

	public final boolean unregisterScheme(String scheme) {
		if (isRegisteredScheme(scheme)) {
			Object removed = null;
			for (String schemeKey : this.actorClasses.keySet()) {
				if (schemeKey.equals(scheme)) {
					removed = this.actorClasses.remove(schemeKey);
					break;
				}
			}
			if (removed == null) {
				return false;
			}
			// finishActor only empties inner maps, so walking the outer key set here does not
			// change it.
			for (String viewKey : this.actorsByView.keySet()) {
				finishActor(scheme, viewKey);
			}
			return true;
		}
		return false;
	}

	public final boolean isRegisteredScheme(String scheme) {
		Boolean isRegisted = Boolean.valueOf(false);
		for (String key : this.actorClasses.keySet()) {
			if (key.equals(scheme)) {
				isRegisted = Boolean.valueOf(true);
				break;
			}
		}
		return isRegisted.booleanValue();
	}

	/**
	 * bv must be non-null. An existing actor that is not single-use is finished and replaced, so
	 * each call returns a fresh instance after onFinish has run on the old one.
	 */
	public final SchemeActor createActor(String scheme, BrowserView bv) {
		String viewId = bv.getBrowserViewID();

		HashMap<String, SchemeActor> actors = this.actorsByView
				.get(viewId);

		SchemeActor actor = actors == null ? null
				: actors.get(scheme);
		if ((actor != null) && (actor.isSingleUse())) {
			return actor;
		}
		finishActor(scheme, viewId);
		actor = null;
		try {
			// An unregistered scheme gives a null class, whose newInstance call throws and is
			// caught; a class without an accessible no-arg constructor fails the same way, so null
			// is returned.
			actor = getActorClass(scheme).newInstance();
		} catch (Exception e) {
			actor = null;
		}
		if (actor == null) {
			return null;
		}
		actor.scheme = scheme;
		actor.browserViewId = viewId;
		if (actors == null) {
			actors = new HashMap<String, SchemeActor>();
			this.actorsByView.put(viewId, actors);
		}
		actors.put(scheme, actor);

		return actor;
	}

	public final void finishAllSchemeActorInBrowserView(BrowserView bv) {
		if (bv != null) {
			finishAllActorsInView(bv.getBrowserViewID());
		}
	}

	public final void finishAllSchemeActor() {
		// iterate over a copy, finishing a view removes it from the map
		for (String viewid : new ArrayList<String>(this.actorsByView.keySet())) {
			finishAllActorsInView(viewid);
		}
	}

	private void releaseActor(String scheme, String viewId) {
		finishActor(scheme, viewId);
	}

	private void finishAllActorsInView(String viewId) {
		if (viewId != null) {
			HashMap<String, SchemeActor> actors = this.actorsByView
					.get(viewId);
			if (actors != null) {
				// iterate over a copy, finishing an actor removes it from the map
				for (String scheme : new ArrayList<String>(actors.keySet())) {
					finishActor(scheme, viewId);
				}
				this.actorsByView.remove(viewId);
			}
		}
	}

	private void finishSchemeInAllViews(String scheme) {
		for (String viewId : this.actorsByView.keySet()) {
			finishActor(scheme, viewId);
		}
	}

	/**
	 * A missing view or scheme does nothing; the view's inner map stays in place even once it is
	 * empty.
	 */
	final void finishActor(String scheme, String viewId) {
		HashMap<String, SchemeActor> actors = this.actorsByView
				.get(viewId);
		if (actors != null) {
			SchemeActor actor = actors.get(scheme);
			if (actor != null) {
				actor.onFinish();
				actors.remove(scheme);
			}
		}
	}

	private Class<? extends SchemeActor> getActorClass(String scheme) {
		return this.actorClasses.get(scheme);
	}
}
