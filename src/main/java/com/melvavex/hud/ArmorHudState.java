package com.melvavex.hud;

/**
 * 방어구 HUD의 숨김 상태를 보관한다. 기본은 표시 상태(hidden=false)로 시작한다.
 */
public final class ArmorHudState {

    private static boolean hidden = false;

    private ArmorHudState() {}

    public static boolean isHidden() {
        return hidden;
    }

    public static void setHidden(boolean value) {
        hidden = value;
    }

    /**
     * Returns the state after flipping, where true means hidden.
     */
    public static boolean toggle() {
        hidden = !hidden;
        return hidden;
    }
}
