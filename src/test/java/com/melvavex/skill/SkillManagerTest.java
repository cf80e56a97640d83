/*
 * Checks that skill levels turn into percentage cuts of a base value, each item category picking
 * its own skill and table, and that stored levels are clamped to each skill's own range.
 */
package com.melvavex.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SkillManagerTest {

    @Test
    void categoriesUseTheirSkillAndTable() {
        SkillManager.loadAll(new int[] {5, 2, 4, 3, 4, 3});
        assertEquals(20, SkillManager.applyReduction(12, 100), 1e-9);  // 황금요리 → 농작/요리, 표 A 5
        assertEquals(70, SkillManager.applyReduction(3, 100), 1e-9);   // 강화 → 채광/강화, 표 A 2
        assertEquals(50, SkillManager.applyReduction(10, 100), 1e-9);  // 연금품 → 해양/연금, 표 B 4
        assertEquals(60, SkillManager.applyReduction(7, 100), 1e-9);   // 영혼, 표 A 3
        assertEquals(100, SkillManager.applyReduction(6, 100), 1e-9);  // 도구: 감소 없음
        // Sale and steam cuts take only the base value and read the levels loaded above, giving 50
        // and 20 from 100.
        assertEquals(50, SkillManager.applySaleReduction(100), 1e-9);
        assertEquals(20, SkillManager.applySteamReduction(100), 1e-9);
    }

    @Test
    void levelsStayWithinEachSkillsBounds() {
        // 9 exceeds index 5's maximum, so it is stored as 3.
        SkillManager.setLevel(5, 9);
        assertEquals(3, SkillManager.getLevel(5));
        // Negative levels clamp to 0.
        SkillManager.setLevel(0, -2);
        assertEquals(0, SkillManager.getLevel(0));
        // loadAll clamps as well: 7 becomes 5 at index 4 and 3 at index 5.
        SkillManager.loadAll(new int[] {7, 7, 7, 7, 7, 7});
        assertEquals(5, SkillManager.getLevel(4));
        assertEquals(3, SkillManager.getLevel(5));
        // Index 6 lies past the six skills; the test expects 0 back for it.
        SkillManager.setLevel(6, 1);
        assertEquals(0, SkillManager.getLevel(6));
    }
}
