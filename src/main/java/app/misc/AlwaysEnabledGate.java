/*
 * Gate whose isEnabled answers true on every call; callers share the single instance created in
 * the static initializer.
 */
package app.misc;

import gate.Gate;

/**
 * 항상 활성화되는 게이트입니다.
 */
public final class AlwaysEnabledGate implements Gate {

    /**
     * 싱글톤 인스턴스입니다.
     */
    public static final AlwaysEnabledGate instance;

    static {
        instance = new AlwaysEnabledGate();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

}
