/*
 * Holds per-timer completion sound settings in three static maps keyed by timerId: sound choice,
 * volume and mute. A missing or invalid entry falls back to a default when read, and setters clamp
 * or replace bad input before storing. resolveId turns a TimerManager category key and a sale flag
 * into the timerId these maps use, and getAllTimerIds and getLabel list and name the rows a
 * settings screen can show.
 */
package com.melvavex.config;

import com.melvavex.timer.CraftTimer;
import com.melvavex.timer.TimerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3414;
import net.minecraft.class_3417;

/** 타이머별 완료 사운드 설정. timerId: 작업 타이머는 0~12, 특수 타이머는 100~106. */
public class TimerSoundConfig {

    public static final int INVALID     = -1;
    /**
     * Special ids start at 100 so they never collide with category ids 0 to 12.
     */
    public static final int SALE_ID     = 100;
    public static final int OCEAN_ID      = 101;
    public static final int DUNGEON_ID    = 102;
    public static final int MEGAPHONE_ID  = 103;
    public static final int BAIT_ID       = 104;
    public static final int PERFUME_ID    = 105;
    public static final int STEAM_ID      = 106;

    // 기본 음소거 대상: 8 / 던전 / 확성기 / 떡밥
    private static final int[] DEFAULT_MUTED_IDS = { CraftTimer.CAT_CLEANUP, DUNGEON_ID, MEGAPHONE_ID, BAIT_ID };

    /**
     * SOUNDS, SOUND_NAMES and SOUND_BASE_GAIN are parallel arrays indexed by the same sound index
     * and must keep the same length and order.
     */
    public static final class_3414[] SOUNDS = {
        class_3417.field_14709, // 레벨업
        class_3417.field_15195  // 팡파레
    };
    public static final String[] SOUND_NAMES = {
        "레벨업", "팡파레"
    };

    // 사운드별 상대 게인. 실제 볼륨 = 사용자 볼륨(0~2) × 이 값.
    private static final float[] SOUND_BASE_GAIN = {
        1.0f,  // 레벨업
        1.0f   // 팡파레
    };

    public static final int   DEFAULT_SOUND_IDX = 0;
    public static final float DEFAULT_VOLUME    = 1.0f;
    public static final float MIN_VOLUME        = 0.0f;
    public static final float MAX_VOLUME        = 2.0f;

    /**
     * An absent key means the default applies.
     */
    private static final Map<Integer, Integer> soundIdxByTimerId = new HashMap<>();
    private static final Map<Integer, Float>   volumeByTimerId   = new HashMap<>();
    private static final Map<Integer, Boolean> mutedByTimerId    = new HashMap<>();

    private TimerSoundConfig() {}

    /** 카테고리 키 + 판매 여부 → timerId (음수 키는 특수 타이머 카테고리). */
    public static int resolveId(int key, boolean isSale) {
        // A sale always resolves to SALE_ID before the key is examined, and the perfume slot test
        // runs before the single-key checks; any other key passes through unchanged, so craft
        // categories 0 to 12 map to themselves.
        if (isSale) return SALE_ID;
        if (TimerManager.perfumeSlotOf(key) >= 0) return PERFUME_ID;
        if (key == TimerManager.STEAM_KEY) return STEAM_ID;
        if (key == TimerManager.OCEAN_KEY) return OCEAN_ID;
        if (key == TimerManager.DUNGEON_KEY) return DUNGEON_ID;
        if (key == TimerManager.MEGAPHONE_KEY) return MEGAPHONE_ID;
        if (key == TimerManager.BAIT_KEY) return BAIT_ID;
        return key;
    }

    /** 행이 존재하는 timerId 전체 (0..12 + SALE/OCEAN/DUNGEON/MEGAPHONE/BAIT/PERFUME/STEAM). */
    public static List<Integer> getAllTimerIds() {
        // Returns a new list of 20 ids on each call: 13 categories followed by the 7 special ids.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i <= 12; i++) ids.add(i);
        ids.add(SALE_ID); ids.add(OCEAN_ID); ids.add(DUNGEON_ID); ids.add(MEGAPHONE_ID); ids.add(BAIT_ID); ids.add(PERFUME_ID); ids.add(STEAM_ID);
        return ids;
    }

    public static String getLabel(int timerId) {
        // Assumes CraftTimer.CAT_NAMES has at least 13 entries.
        if (timerId >= 0 && timerId <= 12) return CraftTimer.CAT_NAMES[timerId];
        if (timerId == SALE_ID)     return "판매";
        if (timerId == OCEAN_ID)    return "오션";
        if (timerId == DUNGEON_ID)  return "던전";
        if (timerId == MEGAPHONE_ID) return "확성기";
        if (timerId == BAIT_ID)     return "떡밥";
        if (timerId == PERFUME_ID)  return "향장품";
        if (timerId == STEAM_ID)    return "우유 스팀";
        return "알 수 없음";
    }

    public static int getSoundIdx(int timerId) {
        Integer idx = soundIdxByTimerId.get(timerId);
        // A stored index out of the SOUNDS range falls back to the default instead of failing on
        // the array read.
        if (idx == null || idx < 0 || idx >= SOUNDS.length) return DEFAULT_SOUND_IDX;
        return idx;
    }

    public static class_3414 getSoundEvent(int timerId) { return SOUNDS[getSoundIdx(timerId)]; }
    public static String getSoundName(int timerId)      { return SOUND_NAMES[getSoundIdx(timerId)]; }

    public static void setSoundIdx(int timerId, int idx) {
        // Out-of-range input is replaced with the default, not moved to the nearest valid index.
        int clamped = (idx >= 0 && idx < SOUNDS.length) ? idx : DEFAULT_SOUND_IDX;
        soundIdxByTimerId.put(timerId, clamped);
    }

    public static int cycleSound(int timerId) {
        // With two sounds this alternates 0, 1, 0; the value is stored as well as returned.
        int next = (getSoundIdx(timerId) + 1) % SOUNDS.length;
        soundIdxByTimerId.put(timerId, next);
        return next;
    }

    public static float getVolume(int timerId) {
        Float v = volumeByTimerId.get(timerId);
        // An invalid stored volume reads as 1.0 rather than being clamped.
        if (v == null || v.isNaN() || v.isInfinite() || v < MIN_VOLUME || v > MAX_VOLUME) return DEFAULT_VOLUME;
        return v;
    }

    /** 재생 실제 볼륨 = 사용자 볼륨 × 사운드 고유 게인. */
    public static float getEffectiveVolume(int timerId) {
        // For example, a volume of 1.5 with the fanfare's gain of 1.0 plays at 1.5.
        return getVolume(timerId) * SOUND_BASE_GAIN[getSoundIdx(timerId)];
    }

    public static void setVolume(int timerId, float volume) {
        // NaN or infinity becomes 1.0; other values are clamped, so 3.0 stores 2.0 and -0.5 stores
        // 0.0.
        float clamped = (Float.isNaN(volume) || Float.isInfinite(volume))
                ? DEFAULT_VOLUME : Math.max(MIN_VOLUME, Math.min(MAX_VOLUME, volume));
        volumeByTimerId.put(timerId, clamped);
    }

    public static boolean isMuted(int timerId) {
        Boolean muted = mutedByTimerId.get(timerId);
        // A stored value wins even when it is false for a default-muted id.
        return (muted != null) ? muted : defaultMuted(timerId);
    }

    public static void setMuted(int timerId, boolean muted) {
        mutedByTimerId.put(timerId, muted);
    }

    public static boolean toggleMute(int timerId) {
        // Always stores an explicit value, so toggling DUNGEON_ID once stores false and it no
        // longer follows the default list.
        boolean next = !isMuted(timerId);
        mutedByTimerId.put(timerId, next);
        return next;
    }

    private static boolean defaultMuted(int timerId) {
        for (int id : DEFAULT_MUTED_IDS) if (id == timerId) return true;
        return false;
    }
}
