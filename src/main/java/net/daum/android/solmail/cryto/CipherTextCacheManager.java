package net.daum.android.solmail.cryto;

import android.util.LruCache;

/**
 * LRU cache of cipher texts, sized by string length.
 */
public class CipherTextCacheManager extends LruCache<String, String>{
    private CipherTextCacheManager() {
        // The limit is 10M characters, not entries, because sizeOf counts value length.
        super(10 * 1024 *1024);
    }

    public static CipherTextCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    static final class InstanceHolder {
        static volatile CipherTextCacheManager instance = new CipherTextCacheManager();
    }

    @Override
    public void trimToSize(int maxSize) {
        super.trimToSize(maxSize);
    }

    //Cache 의 총 크기(Element 개수가 아닌 실제 코드 size)
    @Override
    protected int sizeOf(String key, String value) {
        return value.length();
    }

    public void safePut(String key, String value) {
        // A value this large would push every other entry out of the cache, so it is not stored.
        if (value.length() < 10 * 1024 * 1024) {
            put(key, value);
        }
    }
}
