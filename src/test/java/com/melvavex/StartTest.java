/*
 * Writes two config snapshots before the client is launched, then checks what start-up produces:
 * registered keys, the armour command, item data, and a restore from whichever snapshot has the
 * later saved_at. It has to be the first to call GameClient.start in the JVM, because start
 * launches only once and the files are read at that launch. The newer snapshot also covers the
 * schema 1 conversion and sales that finished while the game was off.
 */
package com.melvavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvavex.item.ItemDatabase;
import com.melvavex.item.ValueableMiningDB;
import com.melvavex.skill.SkillManager;
import com.melvavex.timer.CraftTimer;
import com.melvavex.timer.SaleTimer;
import com.melvavex.timer.TimerManager;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.class_304;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** 시작: 아이템 데이터, 키, 명령, 그리고 두 저장본 중 최신 설정 복원 (스키마 1 변환, 오프라인 판매). */
class StartTest {
    private static void store(Path file, Properties props) throws Exception {
        // Creates RUN and MIRROR, which do not exist yet before the first start.
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            props.store(out, null);
        }
    }

    @BeforeAll
    static void writeSnapshotsThenStart() throws Exception {
        long now = System.currentTimeMillis();
        Properties newest = new Properties();
        newest.setProperty("saved_at", String.valueOf(now));
        // The primary copy is 5 seconds newer, so its skill level 3 wins over the mirror's 1.
        newest.setProperty("skill_0", "3");
        // 스키마 1: 카테고리 8은 버리고 10은 9로
        newest.setProperty("timer_expiry_8", String.valueOf(now + 100_000));
        // The entry started 10 seconds ago with 100 seconds total, so 90 seconds should remain
        // once it moves to category 9.
        newest.setProperty("timer_entry_start_10", String.valueOf(now - 10_000));
        newest.setProperty("timer_entry_duration_10", "100.0");
        // The item name is URL-encoded so that spaces and Korean text survive inside the key=value
        // list.
        newest.setProperty("entry_items_10", URLEncoder.encode("당근 묶음", StandardCharsets.UTF_8) + "=7");
        // 꺼져 있는 동안 끝난 판매 두 건, 그 뒤 대기열의 한 시간짜리가 진행 중
        newest.setProperty("sale_expiry_0", String.valueOf(now - 60_000));
        newest.setProperty("sale_queue_0", "30.0,3600.0");
        store(GameClient.RUN.resolve("melvavex.config"), newest);

        Properties older = new Properties();
        older.setProperty("saved_at", String.valueOf(now - 5_000));
        older.setProperty("skill_0", "1");
        store(GameClient.MIRROR.resolve("melvavex.config"), older);

        GameClient.start();
    }

    @Test
    void startLoadsDataKeysCommandsAndTheNewestConfig() {
        // Four keys in exactly this order; a new key binding changes this string.
        assertEquals("[key.melvavex.settings=F12, key.melvavex.farm_timer=F7, key.melvavex.flower_timer=F8, "
                + "key.melvavex.clear_all=F9]", class_304.REGISTERED.toString());
        // Running the command twice leaves the armour bar visible for later tests.
        assertTrue(GameClient.run("command armourhide", "command armourhide").contains("갑옷 HUD"));
        assertNotNull(ItemDatabase.get("당근 묶음"));
        assertTrue(ValueableMiningDB.isMaterial("부러진 다이아몬드 곡괭이"));

        assertEquals(3, SkillManager.getLevel(0));
        assertEquals(7, CraftTimer.categoryEntries.get(9).items().get("당근 묶음"));
        assertEquals(90, TimerManager.get(9), 2);
        assertFalse(CraftTimer.categoryEntries.containsKey(10));
        assertFalse(TimerManager.craftTimers.containsKey(8));

        assertEquals(2, SaleTimer.getReadyCount(0));
        assertEquals(3600 - 30, TimerManager.getSale(0), 2);
    }
}
