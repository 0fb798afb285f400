/*
 * Finds a favicon-based profile image for a sender whose SPF check passed, using the shared
 * favicon filter, and emits it as a ProfileInfo for AbstractProfileAPI's handler chain. The work
 * runs under the per-address lock. It emits null when SPF did not pass or no filter matched, which
 * sends the request on to the next handler.
 */
package net.daum.android.solmail.profile;

import android.content.Context;

import net.daum.android.solmail.api.model.FaviconInfo;
import net.daum.android.solmail.profile.favicon.FaviconFilterModule;
import net.daum.android.solmail.profile.model.IProfileModel;

import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.Subscriber;

public class FaviconProfileAPI extends AbstractProfileAPI<ProfileInfo> {
    public static final String FILENAME_PREFIX = "profile_favicon_";

    public FaviconProfileAPI(Context c) {
        super(c);
    }

    @Override
    final boolean supports(IProfileModel model) {
        return model.getEmail() != null && model.getEmail() != null
                && model.getEmail().indexOf("@") > 0
                && model.getEmail().lastIndexOf("@") != -1;
    }

    @Override
    final Observable<ProfileInfo> fetchProfile(final IProfileModel model, final Object syncLock) {
        return Observable.<ProfileInfo>create(
                new OnSubscribe<ProfileInfo>() {
                    @Override
                    public void call(Subscriber<? super ProfileInfo> subscriber) {
                        queryFavicon(syncLock, model, subscriber);
                    }
                });
    }

    private void queryFavicon(Object syncLock, IProfileModel model, Subscriber<? super ProfileInfo> subscriber) {
        synchronized (syncLock) {
            FaviconInfo favicon;
            try {
                if (model.isPassSPF()) {
                    favicon = FaviconFilterModule.getInstance()
                            .filter(model.getEmail(), model.getSubject());
                    if (!subscriber.isUnsubscribed()) {
                        if (favicon != null) {
                            // The name joins the filter name with the icon URL's hashCode, so
                            // different icons from one filter get different names.
                            subscriber.onNext(new ProfileInfo(FILENAME_PREFIX
                                    + favicon.getFilterName() + "_"
                                    + favicon.getIconUrl().hashCode(), favicon.getIconUrl()));
                        } else {
                            subscriber.onNext(null);
                        }
                    }
                } else {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                }
            } catch (Exception e) {
                // A filter exception becomes onError, and getProfile then routes this request and
                // any queued gmail requests through failProcess.
                subscriber.onError(e);
            } finally {
                // Runs after both the onNext and the onError paths, so the subscriber is completed
                // either way.
                subscriber.onCompleted();
            }
        }
    }

}
