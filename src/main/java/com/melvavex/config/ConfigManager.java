/*
 * Saves the mod's settings and live timer state to a Java properties file and restores them at
 * startup. init sets two paths, one in the game directory and a mirror under the user's home;
 * without it both stay null, so load finds nothing and save writes nothing. load picks whichever
 * snapshot has the later saved_at stamp and renumbers old categories. It then assigns values into
 * static fields of the HUD, skill and timer classes, and rebuilds the timers last. save snapshots
 * those same fields on the caller's thread and writes the result to both files on one background
 * thread.
 */
package com.melvavex.config;

import com.melvavex.hud.ArmorHudState;
import com.melvavex.hud.HudRenderer;
import com.melvavex.hud.RebootHudRenderer;
import com.melvavex.skill.SkillManager;
import com.melvavex.timer.BaitTimer;
import com.melvavex.timer.CleanupTimer;
import com.melvavex.timer.CraftTimer;
import com.melvavex.timer.DungeonTimer;
import com.melvavex.timer.MegaphoneTimer;
import com.melvavex.timer.OceanTimer;
import com.melvavex.timer.PerfumeTimer;
import com.melvavex.timer.SaleTimer;
import com.melvavex.timer.SteamTimer;
import com.melvavex.timer.TimerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.lwjgl.glfw.GLFW;

/**
 * 설정 저장/복원 매니저.
 */
public class ConfigManager {

    /**
     * The same file name is used for the primary copy and the mirror copy.
     */
    private static final String CONFIG_FILENAME = "melvavex.config";
    private static final String MIRROR_DIR = ".melvavex";
    /**
     * Followed by the skill index, for example skill_0, skill_1 and so on, up to the skill count.
     */
    private static final String KEY_SKILL_PREFIX = "skill_";
    private static final String KEY_HUD_X = "hud_ratio_x";
    private static final String KEY_HUD_Y = "hud_ratio_y";
    private static final String KEY_REBOOT_X = "reboot_ratio_x";
    private static final String KEY_REBOOT_Y = "reboot_ratio_y";
    private static final String KEY_REBOOT_ENABLED = "reboot_enabled";
    private static final String KEY_HUD_HORIZONTAL = "hud_layout_horizontal";
    private static final String KEY_SCALE = "timer_scale";
    private static final String KEY_MEMBERSHIP = "membership_grade";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_SALE_ENABLED = "sale_enabled";
    private static final String KEY_SALE_FOLDED = "sale_hud_folded";
    private static final String KEY_SALE_FOLD_KEY = "sale_fold_keycode";
    private static final String KEY_PERFUME_ENABLED = "perfume_enabled";
    private static final String KEY_PERFUME_FOLDED = "perfume_hud_folded";
    private static final String KEY_OCEAN_ENABLED = "ocean_enabled";
    private static final String KEY_OCEAN_UPGRADE = "ocean_upgrade_level";
    private static final String KEY_OCEAN_COUNT = "ocean_today_count";
    private static final String KEY_OCEAN_DATE = "ocean_business_date";
    private static final String KEY_OCEAN_HUD_END = "ocean_hud_end_ms";
    private static final String KEY_OCEAN_INTERNAL = "ocean_internal_deadline_ms";
    private static final String KEY_OCEAN_COMPLETION = "ocean_completion_until_ms";
    private static final String KEY_OCEAN_COMP_SOUND = "ocean_completion_sound_played";
    private static final String KEY_OCEAN_CACHED_PATH = "ocean_cached_requirement_path";
    private static final String KEY_DUNGEON_KEY = "dungeon_key_code";
    private static final String KEY_BAIT_ENABLED = "bait_enabled";
    private static final String KEY_CLEANUP_ENABLED = "cleanup_enabled";
    private static final String KEY_ARMOR_HIDDEN = "armor_hud_hidden";
    /**
     * Holds the epoch-millisecond time of the save. chooseBestSnapshot compares it between the two
     * copies.
     */
    private static final String KEY_SAVED_AT = "saved_at";
    /**
     * A file without this key is read as schema 1, which triggers migrateCategoryNumbering.
     */
    private static final String KEY_CATEGORY_SCHEMA = "category_schema_version";
    // 스키마 1의 카테고리 8은 버리고 9~11은 하나씩 앞당겨 8~10으로 한 번만 변환한다.
    private static final int CATEGORY_SCHEMA_VERSION = 2;

    /**
     * Followed by a category number. The key under TimerManager.STEAM_KEY holds the steam expiry,
     * which is restored separately from the other categories.
     */
    private static final String KEY_TIMER_EXPIRY = "timer_expiry_";
    /**
     * Passed as a prefix to TimerManager.saveExpiriesTo and read back per sale slot index in
     * restoreTimers.
     */
    private static final String KEY_SALE_EXPIRY = "sale_expiry_";
    /**
     * Written only for ACTIVE or READY slots, so any other status reads back as an empty string.
     */
    private static final String KEY_SALE_STATUS = "sale_status_";
    private static final String KEY_SALE_QUEUE = "sale_queue_";
    private static final String KEY_STEAM_ENABLED = "steam_enabled";
    /**
     * Written only when the pending count is positive; if the key is absent, load reads the count
     * as 0.
     */
    private static final String KEY_STEAM_PENDING = "steam_pending";
    private static final String KEY_SALE_READY = "sale_ready_";
    /**
     * Value is a comma-separated list of name=count pairs with URL-encoded names, for example
     * a%3Db=3,c=1.
     */
    private static final String KEY_ENTRY_ITEMS_PREFIX = "entry_items_";
    private static final String KEY_ENTRY_START_PREFIX = "timer_entry_start_";
    private static final String KEY_ENTRY_DURATION_PREFIX = "timer_entry_duration_";
    private static final String KEY_ENTRY_COMPLETED_PREFIX = "timer_entry_completed_";
    /**
     * These three prefixes are each followed by a timer id from TimerSoundConfig.getAllTimerIds.
     */
    private static final String KEY_TIMER_SOUND_PREFIX = "timer_sound_idx_";
    private static final String KEY_TIMER_VOLUME_PREFIX = "timer_sound_vol_";
    private static final String KEY_TIMER_MUTED_PREFIX = "timer_sound_muted_";

    public static int membershipGrade = 0;
    private static File primaryFile;
    private static File mirrorFile;
    /**
     * Using a single worker thread makes saves run in the order they were submitted, so an older
     * snapshot can never overwrite a newer one. The thread is a daemon, so it does not keep the
     * JVM alive; saveSync waits for the queue to drain.
     */
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MelvaVex-SaveConfig");
        t.setDaemon(true);
        return t;
    });

    /**
     * Only builds the two File paths; the directories are created later by writeFile.
     */
    public static void init(File gameDir) {
        primaryFile = new File(gameDir, CONFIG_FILENAME);
        File mirrorDir = new File(System.getProperty("user.home"), MIRROR_DIR);
        mirrorFile = new File(mirrorDir, CONFIG_FILENAME);
    }

    public static void load() {
        Properties props = chooseBestSnapshot();
        // If neither copy can be read, every static field keeps its in-code default.
        if (props == null) return;

        // Must run before anything is read, so that restoreTimers sees the current category
        // numbering. The change applies only to this in-memory copy until the next save writes it
        // out.
        migrateCategoryNumbering(props);
        // Captured once and used only for the perfume expiry check in restoreTimers; entry
        // restoration reads the clock again.
        long now = System.currentTimeMillis();

        // The count comes from SkillManager, not from the file. Missing indices load as 0, and
        // keys beyond the count are ignored.
        int skillCount = SkillManager.getSkillCount();
        int[] skillLevels = new int[skillCount];
        for (int i = 0; i < skillCount; i++) {
            skillLevels[i] = readInt(props, KEY_SKILL_PREFIX + i, 0);
        }
        SkillManager.loadAll(skillLevels);

        HudRenderer.posX = readDouble(props, KEY_HUD_X, -1);
        HudRenderer.posY = readDouble(props, KEY_HUD_Y, -1);
        HudRenderer.rebootPosX = readDouble(props, KEY_REBOOT_X, -1);
        HudRenderer.rebootPosY = readDouble(props, KEY_REBOOT_Y, -1);
        RebootHudRenderer.enabled = readBool(props, KEY_REBOOT_ENABLED, true);
        // Reads the value with parseBoolean directly, which gives the same result as readBool with
        // a false fallback.
        HudRenderer.horizontal = Boolean.parseBoolean(props.getProperty(KEY_HUD_HORIZONTAL, "false"));
        HudRenderer.scale = readDouble(props, KEY_SCALE, 0.75);
        membershipGrade = readInt(props, KEY_MEMBERSHIP, 0);
        MegaphoneTimer.setDisplayName(props.getProperty(KEY_DISPLAY_NAME, ""));
        SaleTimer.enabled = readBool(props, KEY_SALE_ENABLED, true);
        SaleTimer.hudFolded = readBool(props, KEY_SALE_FOLDED, false);
        // A stored 0 is replaced by GLFW_KEY_P, so the fold key is never 0. For example,
        // sale_fold_keycode=0 loads as P.
        int foldKey = readInt(props, KEY_SALE_FOLD_KEY, GLFW.GLFW_KEY_P);
        SaleTimer.foldKeyCode = foldKey == 0 ? GLFW.GLFW_KEY_P : foldKey;
        SteamTimer.enabled = readBool(props, KEY_STEAM_ENABLED, true);
        PerfumeTimer.enabled = readBool(props, KEY_PERFUME_ENABLED, true);
        // Falls back to the sale fold state just read, so a file without the perfume key inherits
        // it. This is why it must come after the SaleTimer.hudFolded assignment.
        PerfumeTimer.hudFolded = readBool(props, KEY_PERFUME_FOLDED, SaleTimer.hudFolded);
        OceanTimer.enabled = readBool(props, KEY_OCEAN_ENABLED, true);
        OceanTimer.upgradeLevel = readInt(props, KEY_OCEAN_UPGRADE, 0);
        OceanTimer.todayCount = readInt(props, KEY_OCEAN_COUNT, 0);
        OceanTimer.businessDate = props.getProperty(KEY_OCEAN_DATE, "");
        OceanTimer.hudEndMs = readLong(props, KEY_OCEAN_HUD_END, -1);
        OceanTimer.internalDeadlineMs = readLong(props, KEY_OCEAN_INTERNAL, -1);
        OceanTimer.completionDisplayUntilMs = readLong(props, KEY_OCEAN_COMPLETION, -1);
        OceanTimer.completionSoundPlayed = readBool(props, KEY_OCEAN_COMP_SOUND, false);
        OceanTimer.cachedHudPath = props.getProperty(KEY_OCEAN_CACHED_PATH, "");
        // Called only after every ocean field above has been assigned.
        OceanTimer.onConfigLoaded();
        DungeonTimer.keyCode = readInt(props, KEY_DUNGEON_KEY, 0);
        BaitTimer.enabled = readBool(props, KEY_BAIT_ENABLED, false);
        CleanupTimer.alertEnabled = readBool(props, KEY_CLEANUP_ENABLED, false);
        ArmorHudState.setHidden(readBool(props, KEY_ARMOR_HIDDEN, false));

        // The fallbacks are the current TimerSoundConfig values, so a missing key leaves that
        // setting unchanged.
        for (int timerId : TimerSoundConfig.getAllTimerIds()) {
            int idx = readInt(props, KEY_TIMER_SOUND_PREFIX + timerId, TimerSoundConfig.getSoundIdx(timerId));
            TimerSoundConfig.setSoundIdx(timerId, idx);
            float vol = (float) readDouble(props, KEY_TIMER_VOLUME_PREFIX + timerId, TimerSoundConfig.getVolume(timerId));
            TimerSoundConfig.setVolume(timerId, vol);
            boolean muted = readBool(props, KEY_TIMER_MUTED_PREFIX + timerId, TimerSoundConfig.isMuted(timerId));
            TimerSoundConfig.setMuted(timerId, muted);
        }

        // Runs last, after all enable flags and settings are in place.
        restoreTimers(props, now);
    }

    /**
     * Example: under each prefix, timer_expiry_8 is dropped, 9 becomes 8, 10 becomes 9 and 11
     * becomes 10. Any other category keys are left as they are.
     */
    private static void migrateCategoryNumbering(Properties props) {
        int version = readInt(props, KEY_CATEGORY_SCHEMA, 1);
        if (version >= CATEGORY_SCHEMA_VERSION) return;

        String[] prefixes = {
            KEY_TIMER_EXPIRY, KEY_ENTRY_ITEMS_PREFIX, KEY_ENTRY_START_PREFIX,
            KEY_ENTRY_DURATION_PREFIX, KEY_ENTRY_COMPLETED_PREFIX
        };
        int[] oldCats = {8, 9, 10, 11};
        int[] newCats = {-1, 8, 9, 10};
        for (String prefix : prefixes) {
            Map<String, String> moved = new HashMap<>();
            for (int i = 0; i < oldCats.length; i++) {
                // All four old keys are removed, and their values collected in moved, before
                // anything is written back. Because of this, the result does not depend on the
                // order in which the arrays are walked.
                String oldVal = (String) props.remove(prefix + oldCats[i]);
                // A target of -1 marks the old category 8, whose value is discarded.
                if (oldVal != null && newCats[i] >= 0) moved.put(prefix + newCats[i], oldVal);
            }
            moved.forEach(props::setProperty);
        }
        // Stamps the version so that a second call on the same props returns early.
        props.setProperty(KEY_CATEGORY_SCHEMA, String.valueOf(CATEGORY_SCHEMA_VERSION));
    }

    private static void restoreTimers(Properties props, long now) {
        for (String key : props.stringPropertyNames()) {
            // Keys whose suffix is not an integer are skipped. Sale expiries use a different
            // prefix, so this scan does not touch them.
            if (!key.startsWith(KEY_TIMER_EXPIRY)) continue;
            String suffix = key.substring(KEY_TIMER_EXPIRY.length());
            int cat;
            try {
                cat = Integer.parseInt(suffix);
            } catch (Exception ignored) {
                continue;
            }
            long expiry = readLong(props, key, 0L);
            // Steam is skipped here and restored below together with its pending count.
            if (cat == TimerManager.STEAM_KEY) continue;
            // A perfume slot whose nonzero expiry has already passed is cleared with -1.0 instead
            // of being given its expiry. Every other category is passed its stored expiry as it
            // is, including 0.
            if (TimerManager.perfumeSlotOf(cat) >= 0 && expiry > 0L && expiry <= now) {
                TimerManager.setCraft(cat, -1.0);
                continue;
            }
            TimerManager.setCraftExpiry(cat, expiry);
        }

        SteamTimer.restore(readLong(props, KEY_TIMER_EXPIRY + TimerManager.STEAM_KEY, 0L), readInt(props, KEY_STEAM_PENDING, 0));
        for (int i = 0; i < SaleTimer.SLOT_COUNT; i++) {
            long expiry = readLong(props, KEY_SALE_EXPIRY + i, 0);
            String savedStatus = props.getProperty(KEY_SALE_STATUS + i, "");
            int ready = readInt(props, KEY_SALE_READY + i, 0);
            // A slot saved as READY but without a positive ready count is restored with one ready
            // item.
            if (ready <= 0 && "READY".equals(savedStatus)) ready = 1;
            // A missing queue key parses to an empty list.
            SaleTimer.restoreSlot(i, expiry, parseQueue(props.getProperty(KEY_SALE_QUEUE + i, "")), ready);
        }

        // An entry is rebuilt only when its start key exists. A missing duration reads as 0 and a
        // missing completed flag reads as false.
        for (String key : props.stringPropertyNames()) {
            if (!key.startsWith(KEY_ENTRY_START_PREFIX)) continue;
            String suffix = key.substring(KEY_ENTRY_START_PREFIX.length());
            int cat;
            try {
                cat = Integer.parseInt(suffix);
            } catch (Exception ignored) {
                continue;
            }

            // The try wraps the whole entry, so any exception drops that entry silently and the
            // loop moves on to the next category.
            try {
                long startMillis = readLong(props, key, 0);
                double durationSec = readDouble(props, KEY_ENTRY_DURATION_PREFIX + cat, 0);
                boolean completed = readBool(props, KEY_ENTRY_COMPLETED_PREFIX + cat, false);

                CraftTimer.CategoryEntry entry = new CraftTimer.CategoryEntry();
                entry.startedAt = startMillis;
                entry.totalSeconds = durationSec;
                entry.completed = completed;

                String encoded = props.getProperty(KEY_ENTRY_ITEMS_PREFIX + cat, "");
                if (!encoded.isBlank()) {
                    // URLEncoder escapes commas and equals signs, so splitting on them is
                    // unambiguous. Pairs that are malformed or have a non-integer count are
                    // skipped one by one.
                    for (String pair : encoded.split(",")) {
                        String[] parts = pair.split("=", 2);
                        if (parts.length != 2) continue;
                        try {
                            String name = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
                            int count = Integer.parseInt(parts[1]);
                            entry.items().put(name, count);
                        } catch (Exception ignored) {}
                    }
                }

                // Elapsed time is measured against a fresh clock reading. Example: a 600 s entry
                // started 120 s ago leaves 480 s, and the entry is rebased to start now with 480 s
                // total.
                double remaining = durationSec - ((System.currentTimeMillis() - startMillis) / 1000.0D);
                entry.startedAt = System.currentTimeMillis();
                entry.totalSeconds = remaining;
                // If remaining is positive, the saved completed flag is kept. Otherwise the
                // category is cleared with -1.0 and the entry is forced to completed, keeping its
                // negative remaining value as totalSeconds.
                if (remaining > 0) {
                    TimerManager.setCraft(cat, remaining);
                } else {
                    TimerManager.setCraft(cat, -1.0D);
                    entry.completed = true;
                }
                // Replaces any existing entry for the same category.
                CraftTimer.categoryEntries.put(cat, entry);
            } catch (Exception ignored) {}
        }
    }

    /**
     * buildProps runs on the caller's thread, so the snapshot reflects the state at call time. The
     * primary file is written before the mirror. writeFile swallows its own errors, so the
     * returned Future completes normally even when a write fails.
     */
    public static Future<?> save() {
        Properties props = buildProps();
        return SAVE_EXECUTOR.submit(() -> {
            writeFile(primaryFile, props);
            writeFile(mirrorFile, props);
        });
    }

    // 종료 시 저장: 이미 대기 중인 저장 뒤에 같은 스레드에서 쓰고 끝날 때까지 기다린다.
    public static void saveSync() {
        try {
            // Blocks until this save, and every save queued before it, has finished. Interruption
            // and other exceptions are ignored.
            save().get();
        } catch (Exception ignored) {}
    }

    private static Properties buildProps() {
        Properties p = new Properties();
        long now = System.currentTimeMillis();
        int[] levels = SkillManager.getAllLevels();
        // Writes one key per entry of getAllLevels.
        for (int i = 0; i < levels.length; i++) p.setProperty(KEY_SKILL_PREFIX + i, String.valueOf(levels[i]));
        p.setProperty(KEY_HUD_X, String.valueOf(HudRenderer.posX));
        p.setProperty(KEY_HUD_Y, String.valueOf(HudRenderer.posY));
        p.setProperty(KEY_REBOOT_X, String.valueOf(HudRenderer.rebootPosX));
        p.setProperty(KEY_REBOOT_Y, String.valueOf(HudRenderer.rebootPosY));
        p.setProperty(KEY_REBOOT_ENABLED, String.valueOf(RebootHudRenderer.enabled));
        p.setProperty(KEY_HUD_HORIZONTAL, String.valueOf(HudRenderer.horizontal));
        p.setProperty(KEY_SCALE, String.valueOf(HudRenderer.scale));
        p.setProperty(KEY_MEMBERSHIP, String.valueOf(membershipGrade));
        p.setProperty(KEY_DISPLAY_NAME, MegaphoneTimer.getDisplayName());
        p.setProperty(KEY_SALE_ENABLED, String.valueOf(SaleTimer.enabled));
        p.setProperty(KEY_SALE_FOLDED, String.valueOf(SaleTimer.hudFolded));
        p.setProperty(KEY_SALE_FOLD_KEY, String.valueOf(SaleTimer.foldKeyCode));
        p.setProperty(KEY_STEAM_ENABLED, String.valueOf(SteamTimer.enabled));
        int steamPending = SteamTimer.getPendingCount();
        // Omitted when the count is zero; load reads the missing key as 0.
        if (steamPending > 0) p.setProperty(KEY_STEAM_PENDING, String.valueOf(steamPending));
        p.setProperty(KEY_PERFUME_ENABLED, String.valueOf(PerfumeTimer.enabled));
        p.setProperty(KEY_PERFUME_FOLDED, String.valueOf(PerfumeTimer.hudFolded));
        p.setProperty(KEY_OCEAN_ENABLED, String.valueOf(OceanTimer.enabled));
        p.setProperty(KEY_OCEAN_UPGRADE, String.valueOf(OceanTimer.upgradeLevel));
        p.setProperty(KEY_OCEAN_COUNT, String.valueOf(OceanTimer.todayCount));
        p.setProperty(KEY_OCEAN_DATE, OceanTimer.businessDate);
        p.setProperty(KEY_OCEAN_HUD_END, String.valueOf(OceanTimer.hudEndMs));
        p.setProperty(KEY_OCEAN_INTERNAL, String.valueOf(OceanTimer.internalDeadlineMs));
        p.setProperty(KEY_OCEAN_COMPLETION, String.valueOf(OceanTimer.completionDisplayUntilMs));
        p.setProperty(KEY_OCEAN_COMP_SOUND, String.valueOf(OceanTimer.completionSoundPlayed));
        // A null cached path is stored as an empty string, because Properties rejects null values.
        p.setProperty(KEY_OCEAN_CACHED_PATH, OceanTimer.cachedHudPath == null ? "" : OceanTimer.cachedHudPath);
        p.setProperty(KEY_DUNGEON_KEY, String.valueOf(DungeonTimer.keyCode));
        p.setProperty(KEY_BAIT_ENABLED, String.valueOf(BaitTimer.enabled));
        p.setProperty(KEY_CLEANUP_ENABLED, String.valueOf(CleanupTimer.alertEnabled));
        p.setProperty(KEY_ARMOR_HIDDEN, String.valueOf(ArmorHudState.isHidden()));

        // TimerManager writes its own expiry keys under the two prefixes given here.
        TimerManager.saveExpiriesTo(p, KEY_TIMER_EXPIRY, KEY_SALE_EXPIRY);
        for (int i = 0; i < SaleTimer.SLOT_COUNT; i++) {
            SaleTimer.SlotStatus status = SaleTimer.getStatus(i);
            // Only ACTIVE and READY are written; any other status leaves no key behind.
            if (status == SaleTimer.SlotStatus.ACTIVE || status == SaleTimer.SlotStatus.READY) {
                p.setProperty(KEY_SALE_STATUS + i, status.name());
            }
            int ready = SaleTimer.getReadyCount(i);
            if (ready > 0) p.setProperty(KEY_SALE_READY + i, String.valueOf(ready));
            // Example: a queue of [30.0, 45.5] is stored as 30.0,45.5. An empty queue writes no
            // key.
            String queue = formatQueue(SaleTimer.getQueueSnapshot(i));
            if (!queue.isEmpty()) p.setProperty(KEY_SALE_QUEUE + i, queue);
        }

        // Start, duration and completed are always written. Items are written only when the map is
        // non-empty.
        for (var e : CraftTimer.categoryEntries.entrySet()) {
            CraftTimer.CategoryEntry te = e.getValue();
            int cat = e.getKey();
            p.setProperty(KEY_ENTRY_START_PREFIX + cat, String.valueOf(te.startedAt));
            p.setProperty(KEY_ENTRY_DURATION_PREFIX + cat, String.valueOf(te.totalSeconds));
            p.setProperty(KEY_ENTRY_COMPLETED_PREFIX + cat, String.valueOf(te.completed));
            if (te.items().isEmpty()) continue;
            StringBuilder sb = new StringBuilder();
            for (var item : te.items().entrySet()) {
                if (sb.length() > 0) sb.append(',');
                try {
                    // Encoding keeps commas and equals signs inside names from breaking the pair
                    // format; for example a=b becomes a%3Db. The raw name is appended only if
                    // encoding throws.
                    sb.append(URLEncoder.encode(item.getKey(), StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                    sb.append(item.getKey());
                }
                sb.append('=').append(item.getValue());
            }
            p.setProperty(KEY_ENTRY_ITEMS_PREFIX + cat, sb.toString());
        }

        for (int timerId : TimerSoundConfig.getAllTimerIds()) {
            p.setProperty(KEY_TIMER_SOUND_PREFIX + timerId, String.valueOf(TimerSoundConfig.getSoundIdx(timerId)));
            p.setProperty(KEY_TIMER_VOLUME_PREFIX + timerId, String.valueOf(TimerSoundConfig.getVolume(timerId)));
            p.setProperty(KEY_TIMER_MUTED_PREFIX + timerId, String.valueOf(TimerSoundConfig.isMuted(timerId)));
        }
        // Uses the time captured at the start of buildProps; chooseBestSnapshot prefers the copy
        // with the larger value.
        p.setProperty(KEY_SAVED_AT, String.valueOf(now));
        // Every written file carries the current schema, so migration never runs on it again.
        p.setProperty(KEY_CATEGORY_SCHEMA, String.valueOf(CATEGORY_SCHEMA_VERSION));
        return p;
    }

    /**
     * Writes to a .tmp file next to the target and then renames it over the target, so an
     * interrupted write leaves the previous file intact. A null file is skipped, and any failure
     * is swallowed, which can leave the .tmp file behind.
     */
    private static void writeFile(File file, Properties props) {
        if (file == null) return;
        try {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            File tmp = new File(file.getAbsolutePath() + ".tmp");
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                props.store(fos, "MelvaVex config");
                fos.flush();
                // Forces the bytes to disk before the rename, so the renamed file is not left
                // empty or partial.
                fos.getFD().sync();
            }
            Path src = tmp.toPath();
            Path dst = file.toPath();
            try {
                // Tries an atomic replace first and falls back to a plain replace where the file
                // system does not support atomic moves.
                Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception atomicUnsupported) {
                Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Example: if primary has saved_at=1000 and mirror has 2000, the mirror wins. When the stamps
     * are equal, or both are missing and read as 0, the primary wins.
     */
    private static Properties chooseBestSnapshot() {
        Properties primarySnapshot = readFile(primaryFile);
        Properties mirrorSnapshot = readFile(mirrorFile);
        if (primarySnapshot == null && mirrorSnapshot == null) return null;
        if (primarySnapshot == null) return mirrorSnapshot;
        if (mirrorSnapshot == null) return primarySnapshot;
        long primaryTime = readLong(primarySnapshot, KEY_SAVED_AT, 0L);
        long mirrorTime = readLong(mirrorSnapshot, KEY_SAVED_AT, 0L);
        return mirrorTime > primaryTime ? mirrorSnapshot : primarySnapshot;
    }

    /**
     * A missing file, or one that fails to load, both return null and are treated as absent.
     */
    private static Properties readFile(File file) {
        if (file == null || !file.exists()) return null;
        try (FileInputStream fis = new FileInputStream(file)) {
            Properties p = new Properties();
            p.load(fis);
            return p;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * A missing key parses the fallback's own string form; an unparsable value such as abc also
     * returns the fallback. readDouble and readLong follow the same pattern.
     */
    private static int readInt(Properties p, String key, int fallback) {
        try {
            return Integer.parseInt(p.getProperty(key, String.valueOf(fallback)));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static double readDouble(Properties p, String key, double fallback) {
        try {
            return Double.parseDouble(p.getProperty(key, String.valueOf(fallback)));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static long readLong(Properties p, String key, long fallback) {
        try {
            return Long.parseLong(p.getProperty(key, String.valueOf(fallback)));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Only a missing key yields the fallback. Any stored value other than true, in any letter
     * case, reads as false; for example, yes reads as false even when the fallback is true.
     */
    private static boolean readBool(Properties p, String key, boolean fallback) {
        String v = p.getProperty(key);
        return v != null ? Boolean.parseBoolean(v) : fallback;
    }

    /**
     * Parts are trimmed, and blank, unparsable or non-positive parts are dropped. Example: "30, 0,
     * x,45" gives [30.0, 45.0].
     */
    private static List<Double> parseQueue(String raw) {
        List<Double> out = new ArrayList<>();
        if (raw == null || raw.isBlank()) return out;
        for (String part : raw.split(",")) {
            if (part.isBlank()) continue;
            try {
                double v = Double.parseDouble(part.trim());
                if (v > 0) out.add(v);
            } catch (Exception ignored) {}
        }
        return out;
    }

    /**
     * A null or empty queue returns an empty string, which buildProps treats as a signal to skip
     * the key.
     */
    private static String formatQueue(List<Double> queue) {
        if (queue == null || queue.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (double v : queue) {
            if (sb.length() > 0) sb.append(',');
            sb.append(v);
        }
        return sb.toString();
    }
}
