/*
 * Runs a daily-limited, two-stage timer. The business day rolls over at 03:00 local time.
 * onArrival counts an attempt and starts a 5-minute internal countdown, and it opens a 20-second
 * window in which tick reads per-species requirement counts from the HUD object graph by
 * reflection. Chat catch messages passed to onFishCaught update those counts. When every count
 * reaches zero, or the countdown ends, startHudCooldown begins a 5-minute HUD cooldown. When that
 * ends, onHudExpired plays a sound and shows completion for 5 seconds, which tick then clears. All
 * state lives in shared static fields, most changes end in ConfigManager.save, and tick must be
 * called regularly to move the state forward.
 */
package com.melvavex.timer;

import com.melvavex.chat.ChatNormalizer;
import com.melvavex.config.ConfigManager;
import com.melvavex.config.TimerSoundConfig;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Every field and method is static, so one timer state is shared by all callers, and most mutating
 * paths persist it through ConfigManager.save.
 */
public class OceanTimer {

    // 쿨타임 5분 (300초)
    public static final int COOLDOWN_SECONDS = 300;

    /**
     * Local hour at which the business day changes; refreshDate treats earlier times as belonging
     * to the previous date.
     */
    private static final int RESET_HOUR = 3;

    // 기본 제한 10회
    private static final int BASE_DAILY_LIMIT = 10;

    // 강화 단계
    public static int upgradeLevel = 0;

    // 일일 카운트
    public static int todayCount = 0;
    /**
     * ISO local date (yyyy-MM-dd) of the current business day, empty until refreshDate first fills
     * it; filling an empty value does not reset todayCount.
     */
    public static String businessDate = "";

    /**
     * When false, onArrival, onFishCaught and tick return at once, but onDailyInfo and
     * startHudCooldown still run.
     */
    public static boolean enabled = true;

    /**
     * Epoch milliseconds when the arrival countdown ends; any value <= 0 means no run is in
     * progress, which blocks a restart in forceStartFromArrival and makes onFishCaught ignore
     * catches.
     */
    public static long internalDeadlineMs = -1L;

    // HUD에 표시되는 쿨타임 종료 예정 시각
    public static long hudEndMs = -1L;
    /**
     * Epoch milliseconds until which the completion state is shown, set 5 s ahead by onHudExpired
     * and reset to -1 by tick.
     */
    public static long completionDisplayUntilMs = -1L;
    /**
     * Makes the completion sound in onHudExpired play once per cooldown; every new run or cooldown
     * resets it.
     */
    public static boolean completionSoundPlayed = false;

    /**
     * Remaining count per species, keyed by the ChatNormalizer.forMatch form of the name so HUD
     * and chat entries for the same fish share one key.
     */
    public static final Map<String, Integer> remaining = new HashMap<>();
    /**
     * Set only after a HUD scan parsed at least one requirement; isComplete refuses completion
     * until then, so catch messages alone never finish a run.
     */
    public static boolean requirementsKnown = false;

    /**
     * Scan window opened by onArrival; tick polls at most once per second, tracked by scanLastMs,
     * until scanDeadlineMs passes or a scan succeeds.
     */
    public static boolean scanActive = false;
    public static long scanDeadlineMs = -1L;
    public static long scanLastMs = 0L;

    // ====== HUD 경로 캐시 ======
    public static String cachedHudPath = "";

    /**
     * Group 1 is a name with no hyphens or parentheses after a leading hyphen, group 2 the
     * remaining count of a requirement line.
     */
    private static final Pattern REQUIREMENT_PATTERN = Pattern.compile("-\\s*([^\\-()]+?)낚기\\((\\d+)마리\\s*남음\\)");
    /**
     * Looser form used only when the strict pattern finds nothing: spaces are allowed around the
     * markers and glyphs may lead the name, which mergeFromText strips afterwards.
     */
    private static final Pattern REQUIREMENT_FALLBACK = Pattern.compile("([\\p{IsHangul}\\p{IsLatin}\\p{IsDigit}\\s\\-•·├└]+?)\\s*낚기\\s*\\((\\d+)\\s*마리\\s*남음\\)");

    /**
     * Group 1 is the fish name, groups 2 and 3 the caught and total counts; a line ending in (3/5)
     * leaves 2 remaining.
     */
    private static final Pattern CATCH_PATTERN = Pattern.compile("오션오더\\s*물고기\\s*(.+?)\\s*를\\s*낚았습니다\\.\\s*\\((\\d+)\\s*/\\s*(\\d+)\\)");

    /**
     * Both daily patterns accept an optional ASCII or full-width colon before the number.
     */
    private static final Pattern DAILY_ATTEMPTS = Pattern.compile("일일\\s*시도\\s*횟수\\s*[:：]?\\s*(\\d+)회");
    private static final Pattern DAILY_LIMIT = Pattern.compile("일일\\s*제한\\s*횟수\\s*[:：]?\\s*(\\d+)회");

    /**
     * The greedy first group splits at the last bracketed number: "a.b[2].c[7].d" gives prefix
     * "a.b[2].c[", index 7 and suffix "].d".
     */
    private static final Pattern INDEXED_PATH = Pattern.compile("^(.*\\[)(\\d+)(\\].*)$");

    /**
     * The reflective walk stops below depth 8, and a cached indexed path is probed at indices 0
     * through 80 (5 × 16), inclusive.
     */
    private static final int MAX_SEARCH_DEPTH = 8;
    private static final int MAX_REQUIREMENT_SPECIES = 5;
    private static final int INDEX_SCAN_TO = MAX_REQUIREMENT_SPECIES * 16;

    /**
     * path is the dotted route where the text was found, in the form readPath follows; value is
     * the normalized text.
     */
    private record TextResult(String path, String value) {}
    /**
     * A path split around one numeric index so sibling elements can be probed by substituting
     * other indices.
     */
    private record IndexedPath(String prefix, int index, String suffix) {}

    // ====== 제한/강화 ======
    public static int getDailyLimit() {
        // Clamps to 0–5 so out-of-range saved levels still map; each level adds 2 to the base of
        // 10, e.g. level 3 gives 16, level 9 gives 20 and level -1 gives 10.
        int level = Math.max(0, Math.min(5, upgradeLevel));
        return switch (level) {
            case 1 -> 12;
            case 2 -> 14;
            case 3 -> 16;
            case 4 -> 18;
            case 5 -> 20;
            default -> BASE_DAILY_LIMIT;
        };
    }
    // ====== 외부 트리거 ======
    public static void onArrival() {
        // The scan window opens before the countdown is attempted, so it opens even when the daily
        // limit then blocks the countdown.
        if (!enabled) return;

        // 도착 후 20초 동안 HUD에서 요구 수량을 스캔
        scanActive = true;
        // Deadline is 20000 ms from now; tick closes the window once it passes.
        scanDeadlineMs = System.currentTimeMillis() + 20_000L;

        // 도착하면 즉시 5분 카운트다운 시작
        forceStartFromArrival();
    }

    /**
     * refreshDate runs first so a day rollover zeroes todayCount before the limit check.
     */
    private static void forceStartFromArrival() {
        if (!enabled) return;

        refreshDate();
        int limit = getDailyLimit();
        // At the limit no run starts; at level 0 with todayCount 10 this returns.
        if (todayCount >= limit) return;

        // 이미 진행 중이면 유지
        if (internalDeadlineMs > 0) return;

        // 도착 즉시 카운트 +1 및 내부 종료 예정 시각 설정
        todayCount = Math.min(limit, todayCount + 1);
        // 300 × 1000L = 300000 ms from now; the long literal keeps the product in long arithmetic.
        internalDeadlineMs = System.currentTimeMillis() + (COOLDOWN_SECONDS * 1000L);
        // Clears cooldown and completion state left from an earlier run so tick does not act on it
        // during the new run.
        hudEndMs = -1L;
        completionDisplayUntilMs = -1L;
        completionSoundPlayed = false;

        // 새 시작 시점부터 남은 수량을 다시 수집
        requirementsKnown = false;
        remaining.clear();

        // Persists the incremented count and the new deadline.
        ConfigManager.save();
    }

    /**
     * A null message is treated as empty and so matches nothing.
     */
    public static void onFishCaught(String normalizedMsg) {
        if (!enabled) return;
        if (internalDeadlineMs <= 0) return;

        String msg = normalizedMsg == null ? "" : normalizedMsg;
        Matcher m = CATCH_PATTERN.matcher(msg);
        boolean matchedAny = false;

        // One message may hold several catch lines; each one overwrites that species' entry with
        // total minus caught, floored at 0, so (7/5) gives 0.
        while (m.find()) {
            String fishName = ChatNormalizer.forMatch(m.group(1));
            int caught = 0;
            int total = 0;

            // The groups hold only digits, so parsing fails only on overflow, which falls back to
            // 0.
            try {
                caught = Integer.parseInt(m.group(2));
            } catch (Exception ignored) {
                caught = 0;
            }

            try {
                total = Integer.parseInt(m.group(3));
            } catch (Exception ignored) {
                total = 0;
            }

            // A name that normalizes to blank is skipped and does not count as a match.
            if (fishName.isBlank()) {
                continue;
            }

            matchedAny = true;
            int rem = Math.max(0, total - caught);
            remaining.put(fishName, rem);
        }

        if (!matchedAny) return;
        // Completion ends the run early and starts the HUD cooldown without waiting for the
        // internal deadline.
        if (isComplete()) startHudCooldown();
    }

    /**
     * Returns true when the attempt count, the limit or both were read; each is applied on its
     * own, so a message holding only one still updates it.
     */
    public static boolean onDailyInfo(String normalizedMsg) {
        refreshDate();

        boolean changed = false;

        Matcher atMatcher = DAILY_ATTEMPTS.matcher(normalizedMsg);
        if (atMatcher.find()) {
            try {
                // Replaces the local count with the reported one, floored at 0.
                todayCount = Math.max(0, Integer.parseInt(atMatcher.group(1)));
                changed = true;
            } catch (Exception ignored) {
            }
        }

        Matcher limMatcher = DAILY_LIMIT.matcher(normalizedMsg);
        if (limMatcher.find()) {
            try {
                int lim = Integer.parseInt(limMatcher.group(1));

                int lvl;
                // Maps the reported limit back to the level getDailyLimit uses, rounding down to a
                // step: 15 gives level 2, 25 gives 5 and 9 gives 0.
                if (lim >= 20) {
                    lvl = 5;
                } else if (lim >= 18) {
                    lvl = 4;
                } else if (lim >= 16) {
                    lvl = 3;
                } else if (lim >= 14) {
                    lvl = 2;
                } else if (lim >= 12) {
                    lvl = 1;
                } else {
                    lvl = 0;
                }
                upgradeLevel = lvl;

                changed = true;
            } catch (Exception ignored) {
            }
        }
        if (changed) {
            // Saved once even when both values changed.
            ConfigManager.save();
        }
        return changed;
    }

    // ====== 틱 ======
    public static boolean tick(class_310 client) {
        // Returns true when the date rolled over or a deadline passed; HUD scan results do not
        // mark the state dirty.
        if (!enabled) return false;

        boolean dirty = false;
        // One timestamp serves every check below, so all transitions in a tick agree.
        long now = System.currentTimeMillis();

        if (refreshDate()) {
            dirty = true;
            ConfigManager.save();
        }

        if (scanActive) {
            // The window closes when its deadline passes or once a scan yields requirements;
            // between those, scans run at most every 1000 ms.
            if (now >= scanDeadlineMs) {
                scanActive = false;
                scanDeadlineMs = -1;
            } else if (now - scanLastMs >= 1000L) {
                scanLastMs = now;
                if (captureRequiredFishFromHud(client)) {
                    scanActive = false;
                    scanDeadlineMs = -1;
                }
            }
        }

        // 내부 5분 종료 예정 시각이 닿으면 HUD 쿨타임 시작
        if (internalDeadlineMs > 0 && now >= internalDeadlineMs) {
            // Reached when 5 minutes pass without completion; this is the same call made on early
            // completion, so either way the run ends here.
            startHudCooldown();
            dirty = true;
        }

        // The cooldown ending triggers the completion display, which the following check clears 5
        // s later.
        if (hudEndMs > 0 && now >= hudEndMs) {
            onHudExpired(now);
            dirty = true;
        }

        if (completionDisplayUntilMs > 0 && now >= completionDisplayUntilMs) {
            completionDisplayUntilMs = -1;
            dirty = true;
            ConfigManager.save();
        }

        return dirty;
    }

    // ====== HUD 상태머신 ======
    public static void startHudCooldown() {
        // 완료 시점에서 내부 종료 예정 시각은 즉시 무효화
        internalDeadlineMs = -1;
        // These resets run before every branch below, so run data and the scan window are always
        // cleared when a cooldown starts.
        remaining.clear();
        requirementsKnown = false;
        scanActive = false;
        scanDeadlineMs = -1;

        // At the limit no cooldown follows; the TimerManager entry under OCEAN_KEY is removed
        // instead.
        if (todayCount >= getDailyLimit()) {
            hudEndMs = -1;
            completionDisplayUntilMs = -1;
            completionSoundPlayed = false;
            TimerManager.removeCraft(TimerManager.OCEAN_KEY);
            ConfigManager.save();
            return;
        }

        // Membership 3 = 쿨타임 미적용 (제한 회수는 그대로 적용)
        if (ConfigManager.membershipGrade == 3) {
            // Without a cooldown, neither onHudExpired nor the completion display happens for this
            // run.
            hudEndMs = -1;
            completionDisplayUntilMs = -1;
            completionSoundPlayed = false;
            scanActive = false;
            scanDeadlineMs = -1;
            ConfigManager.save();
            return;
        }

        long now = System.currentTimeMillis();
        // Cooldown ends 300000 ms from now, after which tick calls onHudExpired.
        hudEndMs = now + (COOLDOWN_SECONDS * 1000L);
        completionDisplayUntilMs = -1;
        completionSoundPlayed = false;
        ConfigManager.save();
    }

    /**
     * Clearing hudEndMs first keeps tick from calling this again.
     */
    private static void onHudExpired(long now) {
        hudEndMs = -1;

        // The limit is checked again because todayCount may have changed through onDailyInfo or a
        // rollover since the cooldown began.
        if (todayCount >= getDailyLimit()) {
            completionDisplayUntilMs = -1;
            completionSoundPlayed = false;
            TimerManager.removeCraft(TimerManager.OCEAN_KEY);
            ConfigManager.save();
            return;
        }

        // Plays once per cooldown, only when not muted and when the client's field_1724 is
        // non-null, passing the configured sound event and volume at pitch 1.0.
        if (!completionSoundPlayed) {
            completionSoundPlayed = true;
            if (!TimerSoundConfig.isMuted(TimerSoundConfig.OCEAN_ID)) {
                class_310 client = class_310.method_1551();
                if (client.field_1724 != null) {
                    client.field_1724.method_5783(TimerSoundConfig.getSoundEvent(TimerSoundConfig.OCEAN_ID), TimerSoundConfig.getEffectiveVolume(TimerSoundConfig.OCEAN_ID), 1.0F);
                }
            }
        }

        // Completion is shown for 5000 ms; tick clears it afterwards.
        completionDisplayUntilMs = now + 5_000L;
        ConfigManager.save();
    }

    /**
     * True only when a HUD scan has set requirements and every tracked species is at 0; an empty
     * map never counts as complete.
     */
    private static boolean isComplete() {
        if (!requirementsKnown || remaining.isEmpty()) return false;
        for (int v : remaining.values()) {
            if (v > 0) return false;
        }
        return true;
    }

    // ====== util ======
    public static boolean refreshDate() {
        // Returns true when the business date changes; todayCount resets only if a previous date
        // was set, so filling an empty date keeps the current count.
        try {
            LocalDateTime now = LocalDateTime.now();
            // Before 03:00 the previous calendar day is used, so 02:30 still counts toward the
            // prior business day while 03:00 starts a new one.
            LocalDateTime shifted = (now.getHour() < RESET_HOUR) ? now.minusDays(1) : now;
            String today = shifted.format(DateTimeFormatter.ISO_LOCAL_DATE);
            if (today.equals(businessDate)) return false;

            if (!businessDate.isBlank()) {
                todayCount = 0;
            }
            businessDate = today;
            return true;
        } catch (Exception ignored) {
            // ignore
        }
        return false;
    }

    /**
     * Returns true only when at least one requirement was parsed; remaining is then replaced
     * wholesale by the scanned counts rather than merged.
     */
    private static boolean captureRequiredFishFromHud(class_310 client) {
        List<TextResult> hits = findAllRequirementTextsFromHud(client);
        if (hits.isEmpty()) return false;

        Map<String, Integer> parsed = new HashMap<>();
        for (TextResult hit : hits) {
            // The first hit that carries a path is cached when nothing is cached yet, so later
            // scans try that path and its indexed neighbours first.
            if (hit.path != null && !hit.path.isBlank() && (cachedHudPath == null || cachedHudPath.isBlank())) {
                cachedHudPath = hit.path;
            }
            // mergeFromText keeps the larger count when the same species appears in several hits.
            mergeFromText(normalizeOcean(hit.value), parsed);
        }
        if (parsed.isEmpty()) return false;

        remaining.clear();
        remaining.putAll(parsed);
        requirementsKnown = true;

        boolean changed = refreshDate();
        if (changed) {
            ConfigManager.save();
        }
        ConfigManager.save();
        return true;
    }

    /**
     * Cached-path probes run first, then a full walk from the HUD root; seen holds normalized
     * values, so a line found by both passes is kept once.
     */
    private static List<TextResult> findAllRequirementTextsFromHud(class_310 client) {
        List<TextResult> out = new ArrayList<>();
        if (client == null || client.field_1705 == null) return out;

        Object inGameHud = client.field_1705;
        Set<String> seen = new HashSet<>();

        // With an indexed cached path, all indices 0..80 are probed at that position, which also
        // picks up sibling requirement lines.
        if (cachedHudPath != null && !cachedHudPath.isBlank()) {
            IndexedPath indexed = parseIndexedPath(cachedHudPath);
            if (indexed != null) {
                for (int i = 0; i <= INDEX_SCAN_TO; i++) {
                    TextResult hit = findTextAtIndexedPath(inGameHud, indexed, i);
                    if (hit != null && seen.add(hit.value)) out.add(hit);
                }
            } else {
                // A cached path with no numeric index is read just once.
                TextResult hit = findTextAtPath(inGameHud, cachedHudPath);
                if (hit != null && seen.add(hit.value)) out.add(hit);
            }
        }

        // The root is named "inGameHud", which readPath skips, so recorded paths resolve from the
        // same object; the identity set stops cycles without relying on equals.
        findAllTextContaining(inGameHud, "inGameHud", "마리남음", 0,
                Collections.newSetFromMap(new IdentityHashMap<>()), out, seen);
        return out;
    }

    /**
     * Returns null for blank paths, paths with no bracketed number and indices that overflow int.
     */
    private static IndexedPath parseIndexedPath(String path) {
        if (path == null || path.isBlank()) return null;
        Matcher m = INDEXED_PATH.matcher(path);
        if (!m.matches()) return null;
        try {
            return new IndexedPath(m.group(1), Integer.parseInt(m.group(2)), m.group(3));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Reads the number inside the first brackets of a part: "lines[3]" gives 3, while "lines" or
     * "lines[]" or a non-numeric index gives -1.
     */
    private static int parsePathIndex(String part) {
        int open = part.indexOf('[');
        int close = part.indexOf(']', open + 1);
        if (open < 0 || close <= open + 1) return -1;
        try {
            return Integer.parseInt(part.substring(open + 1, close));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Lists and arrays are indexed directly and other iterables walked; an index past the end or
     * any other type yields null.
     */
    private static Object getIndexed(Object value, int index) {
        if (value == null || index < 0) return null;
        if (value instanceof List<?> list) {
            return index < list.size() ? list.get(index) : null;
        }
        if (value.getClass().isArray()) {
            return index < Array.getLength(value) ? Array.get(value, index) : null;
        }
        if (value instanceof Iterable<?> iterable) {
            int i = 0;
            for (Object item : iterable) {
                if (i++ == index) return item;
            }
        }
        return null;
    }

    /**
     * Looks for the declared field in the class and then each superclass; returns null when no
     * class declares it or when reading it throws.
     */
    private static Object readField(Object target, String name) {
        if (target == null || name == null || name.isBlank()) return null;
        Class<?> type = target.getClass();
        while (type != null && type != Object.class) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Follows a path in the walk's format: "optional" unwraps an Optional, "key[i]" or "value[i]"
     * picks the i-th map entry, and "name[i]" reads a field then indexes the result. A wrong type
     * or a null at any step returns null.
     */
    private static Object readPath(Object root, String path) {
        if (root == null || path == null || path.isBlank()) return null;
        Object value = root;
        String[] parts = path.split("\\.");
        for (String part : parts) {
            // The root segment stands for the object passed in, so it is skipped.
            if (part.equals("inGameHud")) continue;
            if (part.equals("optional")) {
                if (!(value instanceof Optional<?> opt)) return null;
                value = opt.orElse(null);
                continue;
            }
            if (part.startsWith("key[") || part.startsWith("value[")) {
                if (!(value instanceof Map<?, ?> map)) return null;
                int idx = parsePathIndex(part);
                if (idx < 0 || idx >= map.size()) return null;
                int i = 0;
                // Entries are counted in iteration order, the same order the walk used when it
                // wrote the index.
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    if (i++ == idx) {
                        value = part.startsWith("key[") ? e.getKey() : e.getValue();
                        break;
                    }
                }
                continue;
            }

            String fieldName = part;
            int bracket = part.indexOf('[');
            int idx = -1;
            if (bracket >= 0) {
                fieldName = part.substring(0, bracket);
                idx = parsePathIndex(part);
            }
            // The field name is the text before the first bracket; a blank name skips the field
            // read and only indexes.
            if (!fieldName.isBlank()) {
                value = readField(value, fieldName);
            }
            if (idx >= 0) {
                value = getIndexed(value, idx);
            }
            if (value == null) return null;
        }
        return value;
    }

    /**
     * Normalizing before the test lets the marker match even when the source text had extra spaces
     * inside it.
     */
    private static TextResult toTextResult(String path, String text, String mustContain) {
        String value = normalizeOcean(text);
        if (!value.contains(mustContain)) return null;
        return new TextResult(path, value);
    }

    /**
     * Static fields are not walked, nor fields whose lowercased names contain "chat" or
     * "scoreboard".
     */
    private static boolean shouldSkipField(Field field) {
        if (Modifier.isStatic(field.getModifiers())) return true;
        String name = field.getName().toLowerCase(Locale.ROOT);
        return name.contains("chat") || name.contains("scoreboard");
    }

    /**
     * Matches on the lowercased simple class name, so such objects are skipped whichever field
     * holds them.
     */
    private static boolean isIgnoredObject(Object value) {
        if (value == null) return false;
        String className = value.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return className.contains("chathud")
                || className.contains("playerlisthud")
                || className.contains("chatlog")
                || className.contains("chatmessage")
                || className.contains("messageindicator");
    }

    /**
     * Primitives, boxed numbers, booleans, characters, enums and java.time or java.nio classes are
     * not walked for text.
     */
    private static boolean isLeafType(Class<?> type) {
        return type.isPrimitive()
                || Number.class.isAssignableFrom(type)
                || Boolean.class == type
                || Character.class == type
                || Enum.class.isAssignableFrom(type)
                || type.getName().startsWith("java.time.")
                || type.getName().startsWith("java.nio.");
    }

    /**
     * Depth-first search that returns the first text containing mustContain, following the same
     * rules as findAllTextContaining but stopping at the first hit.
     */
    private static TextResult findTextContaining(Object value, String path, String mustContain, int depth, Set<Object> seen) {
        if (value == null || depth > MAX_SEARCH_DEPTH) return null;
        // The identity set is shared across branches, so an object reachable twice is searched
        // only on its first visit.
        if (!seen.add(value)) return null;

        // Text values end the branch with a match or null; their fields are never walked.
        if (value instanceof class_2561 text) {
            return toTextResult(path, text.getString(), mustContain);
        }
        if (value instanceof CharSequence seq) {
            return toTextResult(path, seq.toString(), mustContain);
        }
        if (value instanceof Optional<?> opt) {
            return opt.map(v -> findTextContaining(v, path + ".optional", mustContain, depth + 1, seen)).orElse(null);
        }

        if (value.getClass().isArray()) {
            // Arrays are searched up to 160 elements; iterables and maps below stop after 80
            // items.
            int len = Math.min(Array.getLength(value), 160);
            for (int i = 0; i < len; i++) {
                TextResult hit = findTextContaining(Array.get(value, i), path + "[" + i + "]", mustContain, depth + 1, seen);
                if (hit != null) return hit;
            }
            return null;
        }

        if (value instanceof Iterable<?> iterable) {
            int i = 0;
            for (Object item : iterable) {
                TextResult hit = findTextContaining(item, path + "[" + i + "]", mustContain, depth + 1, seen);
                if (hit != null) return hit;
                if (++i >= 80) break;
            }
            return null;
        }

        if (value instanceof Map<?, ?> map) {
            int i = 0;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                TextResult hit = findTextContaining(e.getKey(), path + ".key[" + i + "]", mustContain, depth + 1, seen);
                if (hit != null) return hit;
                hit = findTextContaining(e.getValue(), path + ".value[" + i + "]", mustContain, depth + 1, seen);
                if (hit != null) return hit;
                if (++i >= 80) break;
            }
            return null;
        }

        Class<?> type = value.getClass();
        if (isLeafType(type)) return null;

        // Declared fields of each class up to Object are read, so inherited private fields are
        // covered; a field that fails to read is skipped alone.
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                if (shouldSkipField(field)) continue;
                try {
                    field.setAccessible(true);
                    Object child = field.get(value);
                    if (isIgnoredObject(child)) continue;
                    TextResult hit = findTextContaining(child, path + "." + field.getName(), mustContain, depth + 1, seen);
                    if (hit != null) return hit;
                } catch (Throwable ignored) {
                }
            }
            type = type.getSuperclass();
        }

        return null;
    }

    /**
     * Collects distinct matching texts; the size check on entry means out never grows past 10, and
     * calls after that return at once.
     */
    private static void findAllTextContaining(Object value, String path, String mustContain, int depth,
                                              Set<Object> seen, List<TextResult> out, Set<String> values) {
        if (value == null || depth > MAX_SEARCH_DEPTH || out.size() >= 10) return;
        if (!seen.add(value)) return;

        if (value instanceof class_2561 text) {
            TextResult hit = toTextResult(path, text.getString(), mustContain);
            // values deduplicates by normalized text, so one line reached through two paths is
            // added once.
            if (hit != null && values.add(hit.value)) out.add(hit);
            return;
        }
        if (value instanceof CharSequence seq) {
            TextResult hit = toTextResult(path, seq.toString(), mustContain);
            if (hit != null && values.add(hit.value)) out.add(hit);
            return;
        }
        if (value instanceof Optional<?> opt) {
            opt.ifPresent(v -> findAllTextContaining(v, path + ".optional", mustContain, depth + 1, seen, out, values));
            return;
        }

        if (value.getClass().isArray()) {
            int len = Math.min(Array.getLength(value), 160);
            for (int i = 0; i < len; i++) {
                findAllTextContaining(Array.get(value, i), path + "[" + i + "]", mustContain, depth + 1, seen, out, values);
            }
            return;
        }

        if (value instanceof Iterable<?> iterable) {
            int i = 0;
            for (Object item : iterable) {
                findAllTextContaining(item, path + "[" + i + "]", mustContain, depth + 1, seen, out, values);
                if (++i >= 80) break;
            }
            return;
        }

        if (value instanceof Map<?, ?> map) {
            int i = 0;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                findAllTextContaining(e.getKey(), path + ".key[" + i + "]", mustContain, depth + 1, seen, out, values);
                findAllTextContaining(e.getValue(), path + ".value[" + i + "]", mustContain, depth + 1, seen, out, values);
                if (++i >= 80) break;
            }
            return;
        }

        Class<?> type = value.getClass();
        if (isLeafType(type)) return;

        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                if (shouldSkipField(field)) continue;
                try {
                    field.setAccessible(true);
                    Object child = field.get(value);
                    if (isIgnoredObject(child)) continue;
                    findAllTextContaining(child, path + "." + field.getName(), mustContain, depth + 1, seen, out, values);
                } catch (Throwable ignored) {
                }
            }
            type = type.getSuperclass();
        }
    }

    /**
     * Returns the resolved value when it is matching text, otherwise searches below it with a
     * fresh identity set; a null from readPath yields null.
     */
    private static TextResult findTextAtPath(Object root, String path) {
        Object value = readPath(root, path);
        if (value instanceof class_2561 text) return toTextResult(path, text.getString(), "마리남음");
        if (value instanceof CharSequence seq) return toTextResult(path, seq.toString(), "마리남음");
        return findTextContaining(value, path, "마리남음", 0, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    private static TextResult findTextAtIndexedPath(Object root, IndexedPath indexedPath, int index) {
        if (index < 0) return null;
        // Substitutes the probe index: prefix "x.lines[", index 4 and suffix "]" give
        // "x.lines[4]".
        String path = indexedPath.prefix + index + indexedPath.suffix;
        return findTextAtPath(root, path);
    }

    /**
     * The fallback runs only when no strict match produced a non-blank name; duplicate species
     * keep the larger count through Math::max.
     */
    private static void mergeFromText(String text, Map<String, Integer> out) {
        if (text == null || text.isBlank() || out == null) return;

        boolean matched = false;
        Matcher m = REQUIREMENT_PATTERN.matcher(text);
        while (m.find()) {
            String rawName = m.group(1) == null ? "" : m.group(1);
            // Leading spaces, hyphens and bullet or tree glyphs are removed before the name is
            // normalized.
            rawName = rawName.replaceAll("^[\\s\\-•·├└]+", "").trim();
            int rem = 0;
            try {
                rem = Integer.parseInt(m.group(2));
            } catch (Exception ignored) {
                rem = 0;
            }
            String n = ChatNormalizer.forMatch(rawName);
            if (!n.isBlank()) {
                out.merge(n, rem, Math::max);
                matched = true;
            }
        }

        if (matched) return;

        Matcher fallback = REQUIREMENT_FALLBACK.matcher(text);
        while (fallback.find()) {
            String rawName = fallback.group(1) == null ? "" : fallback.group(1);
            rawName = rawName.replaceAll("^[\\s\\-•·├└]+", "").trim();
            int rem = 0;
            try {
                rem = Integer.parseInt(fallback.group(2));
            } catch (Exception ignored) {
                rem = 0;
            }
            String n = ChatNormalizer.forMatch(rawName);
            if (!n.isBlank()) {
                out.merge(n, rem, Math::max);
            }
        }
    }

    /**
     * Keeps Hangul, Latin, digits, whitespace and a small punctuation set, collapses whitespace
     * runs and joins the split count marker, so contains checks need no spacing tolerance.
     */
    private static String normalizeOcean(String s) {
        if (s == null) return "";
        return s.replaceAll("[^\\p{IsHangul}\\p{IsLatin}\\p{IsDigit}\\s.,!?()\\[\\]/:+\\-]", "")
                .replaceAll("\\s+", " ")
                .replaceAll("마리\\s+남음", "마리남음")
                .trim();
    }

    /**
     * At the daily limit all countdowns and the completion display are cleared; the scan window is
     * always closed, since its deadline belongs to an earlier session.
     */
    public static void onConfigLoaded() {
        if (todayCount >= getDailyLimit()) {
            internalDeadlineMs = -1;
            hudEndMs = -1;
            completionDisplayUntilMs = -1;
        }
        scanActive = false;
        scanDeadlineMs = -1;
    }
}
