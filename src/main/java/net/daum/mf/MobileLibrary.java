package net.daum.mf;

import net.daum.mf.gen.MobileLibraryAndroidMeta;

/**
 * Mobile Library common
 * (Mobile Library 초기화/해제,Mobile Library의 버전 정보 제공)
 */
public final class MobileLibrary {
    // Constructor ===========================================================/
    private static volatile MobileLibrary instance = null;

    public static MobileLibrary getInstance() {
        if (instance == null) {
            synchronized (MobileLibrary.class) {
                if (instance == null) {
                    instance = new MobileLibrary();
                }
            }
        }
        return instance;
    }

    private MobileLibrary() {
        super();
    }

    // Public Methods ========================================================/

    /**
     * MobileLibrary 버전 정보를 반환한다.
     *
     * @return MobileLibrary version name
     */
    public final String getVersion() {
        return MobileLibraryAndroidMeta.getVersion();
    }

    /**
     * MobileLibrary를 단말에 초기화한다.
     */
    public final void initializeLibrary() {
    }

    /**
     * MobileLibrary를 단말에서 해제한다.
     */
    public final void finalizeLibrary() {

    }
}
