/*
 * Unit tests for ChatNormalizer's static helpers, called directly without the client. They fix
 * colour and icon stripping, item name cleanup, compact repeat counts and Unicode digit parsing.
 */
package com.melvavex.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChatNormalizerTest {

    @Test
    void colourCodesIconsAndSpacesAreRemoved() {
        // § plus its code character and the private-use icon are removed, and the double space
        // becomes one; forMatch also drops every space and surrogate-pair icon.
        assertEquals("완료 화분 중량이 60 이상입니다.", ChatNormalizer.normalize("§7\uE001§l완료  화분 중량이 60 이상입니다."));
        assertEquals("현재완료된화분의중량은80입니다", ChatNormalizer.forMatch("§a현재 완료된 \uDB80\uDC00화분의 중량은 80 입니다."));
        // Decorative marks in front of item names are stripped, inside brackets or not.
        assertEquals("[부러진 다이아몬드 곡괭이]", ChatNormalizer.cleanItemName("[★ 부러진 다이아몬드 곡괭이]"));
        assertEquals("Green Rose", ChatNormalizer.cleanItemName("✿ Green Rose"));
    }

    @Test
    void compactCountsGiveTheIncreaseAndResetWhenTheyDrop() {
        // The delta keeps state across calls: no count gives 1, (3) after that gives 2, the same
        // (3) gives 0, [5] gives 2, and a drop to (2) starts a new count and gives 2.
        assertEquals(1, ChatNormalizer.extractCompactDelta("스팀을 시작했습니다"));
        assertEquals(2, ChatNormalizer.extractCompactDelta("스팀을 시작했습니다 (3)"));
        assertEquals(0, ChatNormalizer.extractCompactDelta("스팀을 시작했습니다 (3)"));
        assertEquals(2, ChatNormalizer.extractCompactDelta("스팀을 시작했습니다 [5]"));
        assertEquals(2, ChatNormalizer.extractCompactDelta("스팀을 시작했습니다 (2)"));
        // A non-numeric count counts as a single message.
        assertEquals(1, ChatNormalizer.extractCompactDelta("다른 메시지 (x)"));
    }

    @Test
    void unicodeDigitsAreRead() {
        // Full-width digits parse as 12; text with no digits falls back to 1.
        assertEquals(12, ChatNormalizer.parseUnicodeInt("１２"));
        assertEquals(1, ChatNormalizer.parseUnicodeInt("없음"));
    }
}
