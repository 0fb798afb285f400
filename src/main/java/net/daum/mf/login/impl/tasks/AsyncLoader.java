/*
 * Loader base that caches the last delivered result. Starting redelivers the cached value at once
 * and loads again only when content changed or nothing is cached. Stopping cancels the load, and a
 * reset also drops the cache, while results arriving after a reset are discarded.
 */
package net.daum.mf.login.impl.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class AsyncLoader <D> extends AsyncTaskLoader<D> {

	private D cachedResult;
	
	public AsyncLoader(Context context) {
        super(context);
    }
	
	public void deliverResult(D data) {
		if (isReset()) {
            return;
        }
		
		cachedResult = data;
		
		super.deliverResult(data);
	}
	
	public void onStartLoading() {
		if (cachedResult != null) {
            deliverResult(cachedResult);
        }

        if (takeContentChanged() || cachedResult == null) {
            forceLoad();
        }
	}
	
	@Override
    public void onReset() {
        super.onReset();
        
        onStopLoading();
        
        cachedResult = null;
    }
	
	@Override
    public void onStopLoading() {
        cancelLoad();
    }
}
