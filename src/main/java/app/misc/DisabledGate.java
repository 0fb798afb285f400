package app.misc;

import gate.Gate;

/**
 * 항상 비활성화 되어 있는 게이트입니다.
 */
public final class DisabledGate implements Gate {

    public final boolean enabled;

    /**
     * 새로운 인스턴스를 생성합니다.
     */
    public DisabledGate() {
        // This is the only assignment, so isEnabled always returns false.
        this.enabled = false;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

}
