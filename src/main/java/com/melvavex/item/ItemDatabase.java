/*
 * Loads a bundled JSON list of item cooldowns into a static map keyed by the raw item name, and
 * passes each name and its seconds to ValueableMiningDB, which load clears first. Lookups match
 * either the exact name or a normalized form, and the normalized lookups rescan every key on each
 * call. Until load runs, every lookup returns null. Any I/O, parse or field error surfaces as an
 * IllegalStateException.
 */
package com.melvavex.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * items_timers.json 기반 일반 아이템 쿨타임 DB.
 *
 * 스키마:
 *   { "items": [ { "name": "...", "seconds": N, "category": N }, ... ] }
 */
public class ItemDatabase {

    /**
     * An immutable pair built from the seconds and category fields of one JSON item.
     */
    public record Entry(double seconds, int categoryId) {}

    public static final String RESOURCE_PATH = "/melvavex/items_timers.json";

    /** key = 원본 아이템명. value = {seconds, category}. */
    private static Map<String, Entry> registry = new HashMap<>();

    public static void load() {
        // Replacing the map rather than clearing it is required on reload, because after a
        // successful load the map is unmodifiable and put would throw.
        registry = new HashMap<>();
        ValueableMiningDB.clear();
        try (InputStream is = ItemDatabase.class.getResourceAsStream(RESOURCE_PATH)) {
            if (is == null) {
                // This exception is caught by the catch below and rethrown wrapped, so callers see
                // the "Failed to load" message with this as its cause.
                throw new IllegalStateException("items_timers.json not found in JAR: " + RESOURCE_PATH);
            }
            JsonObject root = JsonParser.parseReader(
                new InputStreamReader(is, StandardCharsets.UTF_8)
            ).getAsJsonObject();

            JsonArray items = root.getAsJsonArray("items");
            if (items == null) {
                // items 배열이 없으면 빈 레지스트리
                registry = Collections.unmodifiableMap(registry);
                return;
            }
            for (JsonElement el : items) {
                JsonObject o = el.getAsJsonObject();
                // A missing name, seconds or category field makes get return null, and the
                // resulting exception is wrapped by the catch. If a name repeats, the later entry
                // replaces the earlier one here.
                String name = o.get("name").getAsString();
                double seconds = o.get("seconds").getAsDouble();
                int category = o.get("category").getAsInt();
                registry.put(name, new Entry(seconds, category));
                ValueableMiningDB.addEntry(name, seconds); // "베이스명(등급)" 형식만 등록됨
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to load " + RESOURCE_PATH, e);
        }
        registry = Collections.unmodifiableMap(registry);
    }

    public static Entry get(String name) {
        return registry.get(name);
    }

    /** 정규화 이름이 일치하는 항목 반환, 없으면 null. */
    public static Entry findNormalized(String normalizedName) {
        for (Map.Entry<String, Entry> e : registry.entrySet()) {
            // The argument must already be normalized. If two keys normalize to the same string,
            // the match follows HashMap iteration order, which is unspecified.
            if (normalize(e.getKey()).equals(normalizedName)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** 위 메서드의 원본 키 반환. */
    public static String findKeyNormalized(String normalizedName) {
        for (Map.Entry<String, Entry> e : registry.entrySet()) {
            if (normalize(e.getKey()).equals(normalizedName)) {
                return e.getKey();
            }
        }
        return null;
    }

    public static Map<String, Entry> getAll() {
        return registry;
    }

    /**
     * NFKC 정규화 후 공백/§/마침표/Private Use(0xE000~0xF8FF) 제거 + 소문자화.
     */
    public static String normalize(String s) {
        if (s == null) return "";
        // NFKC first turns full-width letters into plain ASCII before the removals. For example,
        // "Iron Ore." becomes "ironore".
        return Normalizer.normalize(s, Normalizer.Form.NFKC)
            .replaceAll("[\\s\\u00a7.\\uE000-\\uF8FF]", "")
            .toLowerCase(Locale.ROOT);
    }
}
