/*
 * Builds a list of HUD cards from the static state of several timer classes and draws them either
 * as a right-aligned grid of up to four cards per row or as one column, each card a tinted panel
 * with an accent strip and centred, scaled text lines that may carry an icon. render rebuilds the
 * cards on every call, measures them with cardWidth and cardHeight, then treats posX and posY as
 * fractions of the free screen space and stacks rows or cards upward from the panel's bottom edge.
 * Building the cards also polls the player list for CleanupTimer, throttled through the shared
 * lastTabPollMs field. renderSingleCard draws one given card with the same measurements.
 */
package com.melvavex.hud;

import com.melvavex.timer.BaitTimer;
import com.melvavex.timer.CleanupTimer;
import com.melvavex.timer.CraftTimer;
import com.melvavex.timer.OceanTimer;
import com.melvavex.timer.PerfumeTimer;
import com.melvavex.timer.SaleTimer;
import com.melvavex.timer.SteamTimer;
import com.melvavex.timer.TimerManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_5250;

public class GridHudRenderer {
    /**
     * Icon edge length in unscaled pixels; drawCard and cardWidth both scale and round it and
     * never let it drop below 1, so their measurements stay in step.
     */
    private static final int HUD_ICON_SIZE = 10;
    private static final int HUD_ICON_LEFT_EXTRA = 7;
    private static final int ACCENT_WIDTH  = 3;
    /**
     * Only the horizontal grid uses this; the column layout puts every card in its own row.
     */
    private static final int MAX_PER_ROW   = 4;
    /**
     * Packed colours carry alpha in the top byte, as the 0xFF accent values show; the background
     * and highlight are partly transparent.
     */
    private static final int BG_COLOR      = 0xAA111111;
    private static final int HIGHLIGHT_TOP = 0x44FFFFFF;

    private static final int PERFUME_ACCENT = 0xFFCE93D8;
    private static final int STEAM_ACCENT   = 0xFFFFFAF0;

    /**
     * posX and posY are fractions of the space left after the panel's size, so 0 puts the panel at
     * the left or top edge and 1 at the right or bottom edge.
     */
    public static void render(class_332 ctx, class_310 client,
            double posX, double posY, double scale, boolean horizontal) {
        var font = client.field_1772;
        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();

        List<Card> cards = buildCards();
        // With no cards to show nothing is drawn, and the layout methods never see an empty list.
        if (cards.isEmpty()) return;

        // A negative value in either coordinate resets both to 1.0, which the placement code turns
        // into the bottom-right corner.
        if (posX < 0 || posY < 0) { posX = 1.0; posY = 1.0; }

        // Line height is the larger of 10 scaled and font.field_2000 plus one scaled, and at least
        // 1; renderSingleCard repeats this formula, so both paths size lines alike.
        int lh = Math.max(1, round(10.0 * scale));
        lh = Math.max(round((font.field_2000 + 1) * scale), lh);
        int pad = Math.max(1, round(4.0 * scale));
        int gap = Math.max(1, round(3.0 * scale));

        // Widest card across the whole list; only the vertical column uses it, because the grid
        // measures each card on its own.
        int maxCardW = 0;
        for (Card card : cards)
            maxCardW = Math.max(maxCardW, cardWidth(font, card, pad, scale));

        if (horizontal) {
            renderHorizontalGrid(ctx, font, cards, sw, sh, posX, posY, scale, pad, gap, lh);
        } else {
            renderVerticalColumn(ctx, font, cards, sw, sh, posX, posY, scale, pad, gap, lh, maxCardW);
        }
    }

    /**
     * Makes two passes over the same rows: the first sums widths and heights to size the panel,
     * the second draws. Each card's background is 15% wider than its content width, truncated,
     * e.g. cw 80 gives bgW 80 + 12 = 92.
     */
    private static void renderHorizontalGrid(class_332 ctx, class_327 font,
            List<Card> cards, int sw, int sh,
            double posX, double posY, double scale,
            int pad, int gap, int lh) {
        int numCards     = cards.size();
        // Ceiling division: 5 cards give (5 + 3) / 4 = 2 rows, and 4 cards give 1 row.
        int numRows      = (numCards + MAX_PER_ROW - 1) / MAX_PER_ROW;
        int[] rowWidths  = new int[numRows];
        int[] rowHeights = new int[numRows];
        int panelW = 0, panelH = 0;

        for (int row = 0; row < numRows; row++) {
            int startIdx = row * MAX_PER_ROW;
            int endIdx   = Math.min(startIdx + MAX_PER_ROW, numCards);
            int rowW = 0, rowH = 0;
            for (int i = startIdx; i < endIdx; i++) {
                int cw = cardWidth(font, cards.get(i), pad, scale);
                int bgW = cw + (int)(cw * 0.15f);
                rowW += bgW;
                rowH = Math.max(rowH, cardHeight(cards.get(i), lh, pad));
            }
            // Gaps go only between cards in a row, so a row of three cards adds two gaps.
            rowW += Math.max(0, (endIdx - startIdx - 1) * gap);
            rowWidths[row]  = rowW;
            rowHeights[row] = rowH;
            panelW = Math.max(panelW, rowW);
            panelH += rowH;
        }
        panelH += Math.max(0, (numRows - 1) * gap);

        // Example: posX 0.5, sw 400, panelW 100 gives round(150) = 150. When the panel is wider
        // than the screen the upper bound becomes 0, which pins it to the left or top edge.
        int bx = clamp(round(posX * (sw - panelW)), 0, Math.max(0, sw - panelW));
        int by = clamp(round(posY * (sh - panelH)), 0, Math.max(0, sh - panelH));

        // Rows stack upward from the bottom of the panel and are right-aligned
        int cursorY = by + panelH;
        // Row 0 holds the first four cards and sits at the bottom; each later row is placed one
        // row height plus a gap higher.
        for (int row = 0; row < numRows; row++) {
            int startIdx = row * MAX_PER_ROW;
            int endIdx   = Math.min(startIdx + MAX_PER_ROW, numCards);
            cursorY -= rowHeights[row];
            // A row narrower than the panel starts further right by the difference, so every row
            // ends flush with the panel's right edge.
            int cx = bx + Math.max(0, panelW - rowWidths[row]);
            for (int i = startIdx; i < endIdx; i++) {
                // Width is recomputed with the same formula as the first pass; the two must agree
                // or cards would overrun the measured row.
                int cw = cardWidth(font, cards.get(i), pad, scale);
                int bgW = cw + (int)(cw * 0.15f);
                drawCard(ctx, font, cx, cursorY, cw, cards.get(i), pad, lh, scale);
                // The cursor advances by the widened background width, not by the content width
                // passed to drawCard.
                cx += bgW + gap;
            }
            cursorY -= gap;
        }
    }

    /**
     * Every card is drawn at one shared width, so the column has a straight edge. Example at scale
     * 1 with maxCardW 60: minW is 84, so columnW becomes 84; on a very narrow screen maxAllowed
     * caps it at the screen width minus 18 scaled pixels, but never below 24.
     */
    private static void renderVerticalColumn(class_332 ctx, class_327 font,
            List<Card> cards, int sw, int sh,
            double posX, double posY, double scale,
            int pad, int gap, int lh, int maxCardW) {
        int minW = Math.max(24, round(84.0 * scale));
        int maxAllowed = Math.max(24, sw - round(18.0 * scale));
        int columnW = clamp(maxCardW, minW, maxAllowed);
        int panelH = 0;
        int[] cardHeights = new int[cards.size()];
        for (int i = 0; i < cards.size(); i++) {
            cardHeights[i] = cardHeight(cards.get(i), lh, pad);
            panelH += cardHeights[i];
        }
        panelH += Math.max(0, (cards.size() - 1) * gap);

        // Horizontal placement uses the widened background width so the whole visible panel stays
        // inside the screen.
        int columnBgW = columnW + (int)(columnW * 0.15f);
        int bx = clamp(round(posX * (sw - columnBgW)), 0, Math.max(0, sw - columnBgW));
        int by = clamp(round(posY * (sh - panelH)), 0, Math.max(0, sh - panelH));

        // As in the grid, the first card is drawn at the bottom and later cards stack upward.
        int cursorY = by + panelH;
        for (int i = 0; i < cards.size(); i++) {
            cursorY -= cardHeights[i];
            drawCard(ctx, font, bx, cursorY, columnW, cards.get(i), pad, lh, scale);
            cursorY -= gap;
        }
    }

    /**
     * Places one card by its own size. Unlike render it has no fallback for negative positions and
     * does not check whether the card has lines; cardHeight counts an empty card as one line.
     */
    public static void renderSingleCard(class_332 ctx, class_310 client,
            Card card, double posX, double posY, double scale) {
        var font = client.field_1772;
        int sw = client.method_22683().method_4486();
        int sh = client.method_22683().method_4502();

        int lh = Math.max(1, round(10.0 * scale));
        lh = Math.max(round((font.field_2000 + 1) * scale), lh);
        int pad = Math.max(1, round(4.0 * scale));

        int cw = cardWidth(font, card, pad, scale);
        int bgW = cw + (int)(cw * 0.15f);
        int h = cardHeight(card, lh, pad);

        int x = clamp(round(posX * (sw - bgW)), 0, Math.max(0, sw - bgW));
        int y = clamp(round(posY * (sh - h)), 0, Math.max(0, sh - h));
        drawCard(ctx, font, x, y, cw, card, pad, lh, scale);
    }

    /**
     * x and y are the card's top-left corner and w its content width; the background is drawn 15%
     * wider. The three fills run in order so the accent strip and the one-pixel top highlight
     * paint over the background.
     */
    private static void drawCard(class_332 ctx, class_327 font, int x, int y,
            int w, Card card, int pad, int lh, double scale) {
        int h = cardHeight(card, lh, pad);
        int bgW = w + (int)(w * 0.15f);
        ctx.method_25294(x, y, x + bgW, y + h, BG_COLOR);
        ctx.method_25294(x, y, x + ACCENT_WIDTH, y + h, card.accent);
        ctx.method_25294(x, y, x + bgW, y + 1, HIGHLIGHT_TOP);

        int lineCount = card.lines.size();
        // An empty lines list counts as one line, matching cardHeight. Example: 2 lines, lh 10,
        // pad 4 give h 28 and contentH 20, so textY is y + 4.
        int contentH  = lineCount > 0 ? lineCount * lh : lh;
        int textY     = y + ((h - contentH) / 2);
        int iconSize  = Math.max(1, round(HUD_ICON_SIZE * scale));
        int leftExtra = Math.max(1, round(HUD_ICON_LEFT_EXTRA * scale));
        // Both gaps come from halfSpaceWidth; cardWidth adds the same two values, so drawn icon
        // lines fit the measured width.
        int spaceBeforeIcon = halfSpaceWidth(font, scale);
        int emojiSideGap    = halfSpaceWidth(font, scale);
        float iconYOffset   = 0.5f;
        float textYOffset   = 1.5f;

        for (int i = 0; i < card.lines.size(); i++) {
            Line line  = card.lines.get(i);
            int lineY  = textY + i * lh;
            int textX;

            // Icon lines place the icon at a fixed left inset and centre the text in the area to
            // the right of it. Example at scale 1 with half-space gaps of 1: iconX is x + pad + 7
            // + 1, and the text area starts 10 + 1 pixels after that.
            if (line.texture != null) {
                int txtW          = line.text != null ? font.method_27525(line.text) : 0;
                int scaledTxtW    = round(txtW * scale);
                int contentLeft   = x + pad;
                int contentRight  = x + bgW - pad;
                int iconX         = contentLeft + leftExtra + spaceBeforeIcon;
                int textAreaLeft  = iconX + iconSize + emojiSideGap;
                int textAreaWidth = Math.max(0, contentRight - textAreaLeft);
                // Text wider than its area starts at the area's left edge instead of being pushed
                // left of it.
                textX = textAreaLeft + Math.max(0, (textAreaWidth - scaledTxtW) / 2);

                float iconY = lineY + (lh - iconSize) / 2 + iconYOffset;
                // The iconX, iconY offset is applied through method_51448() between method_22903
                // and method_22909, so it is scoped to this one icon draw.
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(iconX, iconY, 0);
                ctx.method_25290(class_1921::method_62277, line.texture,
                        0, 0, 0f, 0f, iconSize, iconSize, iconSize, iconSize);
                ctx.method_51448().method_22909();
            } else if (line.text != null) {
                // Lines without an icon are centred across the whole background width but never
                // start closer than pad to the left edge.
                int txtW       = font.method_27525(line.text);
                int scaledTxtW = round(txtW * scale);
                textX = x + Math.max(pad, (bgW - scaledTxtW) / 2);
            } else continue;

            if (line.text != null) {
                // Text is drawn at 0,0 after the offset and the scale factor are applied, so textX
                // and textDrawY are in screen pixels while the glyphs are scaled. The 1.5 offset
                // nudges the text below exact centre.
                int scaledFontH = round(font.field_2000 * scale);
                float textDrawY = lineY + (lh - scaledFontH) / 2 + textYOffset;
                float s = (float) scale;
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(textX, textDrawY, 0);
                ctx.method_51448().method_22905(s, s, 1f);
                ctx.method_51439(font, line.text, 0, 0, line.color, true);
                ctx.method_51448().method_22909();
            }
        }
    }

    /**
     * Cards are added in a fixed order that is also the draw order: craft categories, sale,
     * perfume, dungeon, megaphone, steam, bait, then ocean. The first card lands at the bottom of
     * the column, or at the left of the grid's bottom row.
     */
    private static List<Card> buildCards() {
        List<Card> cards = new ArrayList<>();
        for (int i = 0; i < CraftTimer.CAT_NAMES.length; i++)
            if (shouldShowCraft(i)) cards.add(buildCraftCard(i));
        if (SaleTimer.enabled && hasAnySaleInfo()) {
            Card sc = buildSaleCard(SaleTimer.hudFolded);
            if (sc != null) cards.add(sc);
        }
        if (PerfumeTimer.enabled && PerfumeTimer.hasAnyInfo()) {
            Card pc = buildPerfumeCard(PerfumeTimer.hudFolded);
            if (pc != null) cards.add(pc);
        }
        // Dungeon and megaphone cards have no enable flag; they appear whenever craftTimers holds
        // an entry under their key, including values of zero or below.
        Double dTimer = TimerManager.craftTimers.get(TimerManager.DUNGEON_KEY);
        if (dTimer != null) { Card dc = buildDungeonCard(dTimer); if (dc != null) cards.add(dc); }
        Double mTimer = TimerManager.craftTimers.get(TimerManager.MEGAPHONE_KEY);
        if (mTimer != null) { Card mc = buildMegaphoneCard(mTimer); if (mc != null) cards.add(mc); }
        if (SteamTimer.enabled && SteamTimer.hasAnyInfo()) cards.add(buildSteamCard());
        if (BaitTimer.enabled) {
            Double bTimer = TimerManager.craftTimers.get(TimerManager.BAIT_KEY);
            if (bTimer != null) { Card bc = buildBaitCard(bTimer); if (bc != null) cards.add(bc); }
        }
        if (OceanTimer.enabled) {
            int limit = OceanTimer.getDailyLimit();
            // The ocean card shows while today's count is under the daily limit, or while either
            // deadline field is positive, even after the limit is reached.
            if (OceanTimer.todayCount < limit || OceanTimer.internalDeadlineMs > 0 || OceanTimer.hudEndMs > 0) {
                Card oc = buildOceanCard();
                if (oc != null) cards.add(oc);
            }
        }
        // The player-list poll runs on every build, whether or not any cards were added.
        pollTabForCleanup(class_310.method_1551());
        return cards;
    }

    /**
     * Time of the last poll in milliseconds; it starts at 0, so the first call polls at once.
     */
    private static long lastTabPollMs = 0;

    /**
     * Runs only when CleanupTimer.alertEnabled is set and client.field_1705 is non-null, and at
     * most once every 3000 ms. It joins the getString() values of every non-null class_2561 field
     * on the object returned by method_1750, one per line, and passes the result to
     * CleanupTimer.onTabUpdate.
     */
    private static void pollTabForCleanup(class_310 client) {
        if (!CleanupTimer.alertEnabled) return;
        if (client == null || client.field_1705 == null) return;
        long now = System.currentTimeMillis();
        if (now - lastTabPollMs < 3000L) return;
        // The timestamp is set before the reflective read, so a read that throws is also not
        // retried until 3000 ms have passed.
        lastTabPollMs = now;
        try {
            class_355 ph = client.field_1705.method_1750();
            StringBuilder sb = new StringBuilder();
            // Collect every text field of the player list (header, footer) via reflection
            for (Field f : ph.getClass().getDeclaredFields()) {
                if (class_2561.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    class_2561 val = (class_2561) f.get(ph);
                    if (val != null) sb.append(val.getString()).append("\n");
                }
            }
            CleanupTimer.onTabUpdate(sb.toString());
        } catch (Exception ignored) {}
    }

    /**
     * The cleanup category is hidden whenever CleanupTimer.noInfo is set. Other categories show
     * when the timer is positive or the category has items, so a timer at zero or below with no
     * items hides the card.
     */
    private static boolean shouldShowCraft(int cat) {
        if (cat == CraftTimer.CAT_CLEANUP && CleanupTimer.noInfo) return false;
        Double t = TimerManager.craftTimers.get(cat);
        CraftTimer.CategoryEntry e = CraftTimer.categoryEntries.get(cat);
        return (t != null && t > 0) || (e != null && !e.items().isEmpty());
    }

    /**
     * Chooses one line: a positive timer shows mm:ss in white; items, or a timer at or below zero,
     * show the green "완료"; anything else shows "--:--".
     */
    private static Card buildCraftCard(int cat) {
        List<Line> lines = new ArrayList<>();
        Double timer = TimerManager.craftTimers.get(cat);
        CraftTimer.CategoryEntry e = CraftTimer.categoryEntries.get(cat);
        class_2960 tex = categoryEmojiTexture(cat);
        if (timer != null && timer > 0) {
            lines.add(new Line(class_2561.method_43470(GridHudRenderer.formatTime(timer)), 0xFFFFFFFF, tex));
        } else if ((e != null && !e.items().isEmpty()) || (timer != null && timer <= 0)) {
            lines.add(new Line(class_2561.method_43470("완료").method_27692(class_124.field_1060), 0xFF7EE081, tex));
        } else {
            lines.add(new Line(class_2561.method_43470("--:--"), 0xFFFFFFFF, tex));
        }
        return new Card(lines, categoryAccentColor(cat));
    }

    /**
     * The timer is unboxed, so callers must pass a non-null value; buildCards checks for null
     * first. If the dungeon icon is missing, the category-0 icon is used.
     */
    private static Card buildDungeonCard(Double timer) {
        List<Line> lines = new ArrayList<>();
        class_2960 tex = resolveTexture(dungeonEmojiTexture(), categoryEmojiTexture(0));
        if (timer > 0) {
            lines.add(new Line(class_2561.method_43470(GridHudRenderer.formatTime(timer)), 0xFFFFFFFF, tex));
        } else {
            lines.add(new Line(class_2561.method_43470("완료").method_27692(class_124.field_1060), 0xFF7EE081, tex));
        }
        return new Card(lines, 0xFFC27A3A);
    }

    /**
     * Same shape as the dungeon card, with its own icon and accent colour.
     */
    private static Card buildMegaphoneCard(Double timer) {
        List<Line> lines = new ArrayList<>();
        class_2960 tex = resolveTexture(megaphoneEmojiTexture(), categoryEmojiTexture(0));
        if (timer > 0) {
            lines.add(new Line(class_2561.method_43470(GridHudRenderer.formatTime(timer)), 0xFFFFFFFF, tex));
        } else {
            lines.add(new Line(class_2561.method_43470("완료").method_27692(class_124.field_1060), 0xFF7EE081, tex));
        }
        return new Card(lines, 0xFF8ACBFF);
    }

    /**
     * Same shape as the dungeon card; buildCards reaches it only when BaitTimer.enabled is set.
     */
    private static Card buildBaitCard(Double timer) {
        List<Line> lines = new ArrayList<>();
        class_2960 tex = resolveTexture(baitEmojiTexture(), categoryEmojiTexture(0));
        if (timer > 0) {
            lines.add(new Line(class_2561.method_43470(GridHudRenderer.formatTime(timer)), 0xFFFFFFFF, tex));
        } else {
            lines.add(new Line(class_2561.method_43470("완료").method_27692(class_124.field_1060), 0xFF7EE081, tex));
        }
        return new Card(lines, 0xFF2A4B9C);
    }

    private static Card buildSteamCard() {
        List<Line> lines = new ArrayList<>();
        class_2960 tex = resolveTexture(steamEmojiTexture(), categoryEmojiTexture(0));
        // Any value at or below zero shows "완료", so an expired steam timer keeps its card until
        // SteamTimer.hasAnyInfo turns false.
        double total = SteamTimer.getRemaining();
        class_2561 lineText = total > 0
            ? class_2561.method_43470(GridHudRenderer.formatTime(total)).method_27692(class_124.field_1068)
            : class_2561.method_43470("완료").method_27692(class_124.field_1060);
        lines.add(new Line(lineText, 0xFFFFFFFF, tex));
        return new Card(lines, STEAM_ACCENT);
    }

    /**
     * Re-checks the enable flag and slot info, so a direct call returns null when nothing applies.
     * Folded mode gives one summary line; otherwise each slot with info gets its own line, and
     * null is returned if none qualify.
     */
    private static Card buildSaleCard(boolean folded) {
        if (!SaleTimer.enabled || !hasAnySaleInfo()) return null;
        List<Line> lines = new ArrayList<>();
        class_2960 saleTex = resolveTexture(saleEmojiTexture(), categoryEmojiTexture(0));
        if (folded) {
            class_2561 lineText = buildSaleSummaryText();
            lines.add(new Line(lineText, 0xFFFFFFFF, saleTex));
            return new Card(lines, 0xFFFF8A80);
        }
        for (int i = 0; i < SaleTimer.SLOT_COUNT; i++) {
            if (!hasSaleSlotInfo(i)) continue;
            lines.add(buildSaleDetailLine(i, saleTex));
        }
        if (lines.isEmpty()) return null;
        return new Card(lines, 0xFFFF8A80);
    }

    /**
     * Builds "name - time", adding "(N건)" after the time when orders are pending. The colour is
     * field_1060 if the slot has anything ready, otherwise field_1068, and a total at or below
     * zero becomes the green "완료" body.
     */
    private static Line buildSaleDetailLine(int index, class_2960 saleTex) {
        String npcName  = SaleTimer.NPCS[index].name();
        double total    = SaleTimer.getTotalRemaining(index);
        int pending     = SaleTimer.getPendingCount(index);
        boolean hasReady = isSaleSlotReady(index);
        class_124 color = hasReady ? class_124.field_1060 : class_124.field_1068;
        class_5250 body = total > 0
            ? class_2561.method_43470(GridHudRenderer.formatTime(total)).method_27692(color)
            : class_2561.method_43470("완료").method_27692(class_124.field_1060);
        if (pending > 0)
            body.method_10852(class_2561.method_43470("(" + pending + "건)").method_27692(color));
        class_2561 lineText = class_2561.method_43470(npcName + " - ").method_27692(color).method_10852(body);
        return new Line(lineText, 0xFFFFFFFF, saleTex);
    }

    /**
     * Picks the slot with the smallest positive front time; the strict comparison keeps the lower
     * index on ties. If no slot has a positive front time, the result is "완료" even when slots
     * still hold pending orders.
     */
    private static class_2561 buildSaleSummaryText() {
        if (!hasAnySaleInfo()) return class_2561.method_43470("정보없음").method_27692(class_124.field_1068);
        boolean hasReady = hasAnySaleReady();
        class_124 color = hasReady ? class_124.field_1060 : class_124.field_1068;
        int best = -1;
        double shortest = Double.MAX_VALUE;
        for (int i = 0; i < SaleTimer.SLOT_COUNT; i++) {
            double front = SaleTimer.getFrontRemaining(i);
            if (front > 0 && front < shortest) { shortest = front; best = i; }
        }
        if (best < 0) return class_2561.method_43470("완료").method_27692(class_124.field_1060);
        return class_2561.method_43470(SaleTimer.NPCS[best].name() + " - ").method_27692(color)
            .method_10852(class_2561.method_43470(GridHudRenderer.formatTime(shortest)).method_27692(color));
    }

    /**
     * Unfolded mode gives one line per perfume slot that has a timer entry. Slots without an entry
     * are skipped, and no qualifying slot yields null.
     */
    private static Card buildPerfumeCard(boolean folded) {
        if (!PerfumeTimer.enabled || !PerfumeTimer.hasAnyInfo()) return null;
        List<Line> lines = new ArrayList<>();
        class_2960 tex = resolveTexture(perfumeEmojiTexture(), categoryEmojiTexture(0));
        if (folded) {
            lines.add(new Line(buildPerfumeSummaryText(), 0xFFFFFFFF, tex));
            return new Card(lines, PERFUME_ACCENT);
        }
        for (int i = 0; i < PerfumeTimer.SLOT_COUNT; i++) {
            Double time = TimerManager.craftTimers.get(TimerManager.perfumeKey(i));
            if (time == null) continue;
            class_2561 lineText = time > 0
                ? class_2561.method_43470(GridHudRenderer.formatTime(time)).method_27692(class_124.field_1068)
                : class_2561.method_43470("완료").method_27692(class_124.field_1060);
            lines.add(new Line(lineText, 0xFFFFFFFF, tex));
        }
        if (lines.isEmpty()) return null;
        return new Card(lines, PERFUME_ACCENT);
    }

    /**
     * Example: 3 active with 125 s left gives "3건 (02:05)". The negated comparison also sends NaN
     * to the count-only form.
     */
    private static class_2561 buildPerfumeSummaryText() {
        int activeCount = PerfumeTimer.activeCount();
        if (activeCount <= 0) return class_2561.method_43470("완료").method_27692(class_124.field_1060);
        class_124 countColor = PerfumeTimer.hasCompleted() ? class_124.field_1060 : class_124.field_1068;
        double shortest = PerfumeTimer.shortestRemaining();
        if (!(shortest > 0))
            return class_2561.method_43470(activeCount + "건").method_27692(countColor);
        return class_2561.method_43470(activeCount + "건 ").method_27692(countColor)
            .method_10852(class_2561.method_43470("(" + GridHudRenderer.formatTime(shortest) + ")")
                .method_27692(class_124.field_1068));
    }

    /**
     * Three states, in priority order: a future internal deadline shows "진행중" with today's count;
     * a future hudEndMs shows a countdown; anything else shows "가능". Example: hudEndMs - now of
     * 90500 ms gives 90 s, shown as "01:30".
     */
    private static Card buildOceanCard() {
        List<Line> lines = new ArrayList<>();
        class_2960 tex = resolveTexture(oceanEmojiTexture(), categoryEmojiTexture(0));
        long now = System.currentTimeMillis();
        if (OceanTimer.internalDeadlineMs > 0 && now < OceanTimer.internalDeadlineMs) {
            class_2561 t = class_2561.method_43470("진행중 (" + OceanTimer.todayCount + "회)")
                .method_27692(class_124.field_1068);
            lines.add(new Line(t, 0xFFFFFFFF, tex));
            return new Card(lines, 0xFF00A8E8);
        }
        if (OceanTimer.hudEndMs > 0 && now < OceanTimer.hudEndMs) {
            // Milliseconds are truncated to whole seconds before formatting.
            long remain = Math.max(0, OceanTimer.hudEndMs - now) / 1000;
            class_2561 t = class_2561.method_43470(GridHudRenderer.formatTime(remain) + " (" + OceanTimer.todayCount + "회)")
                .method_27692(class_124.field_1068);
            lines.add(new Line(t, 0xFFFFFFFF, tex));
            return new Card(lines, 0xFF00A8E8);
        }
        class_2561 t = class_2561.method_43470("가능 ").method_27692(class_124.field_1060)
            .method_10852(class_2561.method_43470("(" + OceanTimer.todayCount + "회)").method_27692(class_124.field_1068));
        lines.add(new Line(t, 0xFFFFFFFF, tex));
        return new Card(lines, 0xFF00A8E8);
    }

    /**
     * Fixed accent colours for category indexes 0 to 12; any other index gets a light grey.
     */
    private static int categoryAccentColor(int category) {
        return switch (category) {
            case 0  -> 0xFFF4D03F;
            case  1 -> 0xFFFF7043;
            case  2 -> 0xFFB0B0B0;
            case  3 -> 0xFFFFAA00;
            case  4 -> 0xFF00A8E8;
            case  5 -> 0xFFD1C4E9;
            case  6 -> 0xFF616161;
            case  7 -> 0xFF9575CD;
            case  8 -> 0xFFAED581;
            case  9 -> 0xFFA5D6A7;
            case 10 -> 0xFF64B5F6;
            case 11 -> 0xFFFFEB3B;
            case 12 -> 0xFFFFD700;
            default -> 0xFFE0E0E0;
        };
    }

    private static class_2960 categoryEmojiTexture(int category) {
        // The index is clamped into the range of CraftTimer.CAT_NAMES, so -3 maps to emoji_cat_0
        // and a too-large index to the last category.
        int clamped = Math.max(0, Math.min(category, CraftTimer.CAT_NAMES.length - 1));
        return class_2960.method_60655("melvavex", "textures/gui/emoji_cat_" + clamped + ".png");
    }
    private static class_2960 saleEmojiTexture() {
        return class_2960.method_60655("melvavex", "textures/gui/emoji_sale.png");
    }
    private static class_2960 dungeonEmojiTexture() {
        return class_2960.method_60655("melvavex", "textures/gui/emoji_dungeon.png");
    }
    private static class_2960 megaphoneEmojiTexture() {
        return class_2960.method_60655("melvavex", "textures/gui/emoji_speaker.png");
    }
    private static class_2960 oceanEmojiTexture() {
        return class_2960.method_60655("melvavex", "textures/gui/emoji_oceanorder.png");
    }
    private static class_2960 steamEmojiTexture() {
        return class_2960.method_60655("melvavex", "textures/gui/emoji_steam.png");
    }
    private static class_2960 perfumeEmojiTexture() {
        return class_2960.method_60655("melvavex", "textures/gui/emoji_perfume.png");
    }
    private static class_2960 baitEmojiTexture() {
        return class_2960.method_60655("melvavex", "textures/gui/emoji_bait.png");
    }

    /**
     * Checks presence through client.method_1478().method_14486. The fallback is used only when
     * the primary is absent and the fallback is present; in every other case, including a null
     * client or an exception, the primary is returned.
     */
    private static class_2960 resolveTexture(class_2960 primary, class_2960 fallback) {
        try {
            class_310 client = class_310.method_1551();
            if (client == null || client.method_1478() == null) return primary;
            if (client.method_1478().method_14486(primary).isPresent()) return primary;
            if (fallback != null
                    && client.method_1478().method_14486(fallback).isPresent()) return fallback;
            return primary;
        } catch (Exception ignored) { return primary; }
    }

    /**
     * A slot counts as having info when orders are pending or its status is READY or ACTIVE; other
     * statuses with no pending orders hide it.
     */
    private static boolean hasSaleSlotInfo(int index) {
        if (SaleTimer.getPendingCount(index) > 0) return true;
        SaleTimer.SlotStatus st = SaleTimer.getStatus(index);
        return st == SaleTimer.SlotStatus.READY || st == SaleTimer.SlotStatus.ACTIVE;
    }

    private static boolean hasAnySaleInfo() {
        for (int i = 0; i < SaleTimer.SLOT_COUNT; i++)
            if (hasSaleSlotInfo(i)) return true;
        return false;
    }

    /**
     * Ready means at least one ready order or a READY status; this picks the green colour in sale
     * text.
     */
    private static boolean isSaleSlotReady(int index) {
        return SaleTimer.getReadyCount(index) > 0
            || SaleTimer.getStatus(index) == SaleTimer.SlotStatus.READY;
    }

    private static boolean hasAnySaleReady() {
        for (int i = 0; i < SaleTimer.SLOT_COUNT; i++)
            if (isSaleSlotReady(i)) return true;
        return false;
    }

    /**
     * Returns the widest line in scaled pixels plus pad on both sides, raised to at least max(24,
     * round(72 * scale)). Example at scale 1, pad 4, with a 40-pixel text and an icon, if each
     * half-space gap is 1: 40 + 10 + 7 + 1 + 1 = 59, plus 8 gives 67, raised to 72.
     */
    private static int cardWidth(class_327 font, Card card, int pad, double scale) {
        int maxW = 0;
        int iconSize = Math.max(1, round(HUD_ICON_SIZE * scale));
        int leftExtra = Math.max(1, round(HUD_ICON_LEFT_EXTRA * scale));
        int spaceBeforeIcon = halfSpaceWidth(font, scale);
        int emojiSideGap = halfSpaceWidth(font, scale);
        for (Line line : card.lines) {
            int width = line.text != null ? (int) Math.ceil(font.method_27525(line.text) * scale) : 0;
            if (line.texture != null)
                width += iconSize + leftExtra + spaceBeforeIcon + emojiSideGap;
            maxW = Math.max(maxW, width);
        }
        int scaled = maxW + pad * 2;
        return Math.max(Math.max(24, round(72.0 * scale)), scaled);
    }

    private static int halfSpaceWidth(class_327 font, double scale) {
        // Returns 0.3 of font.method_1727(" ") at the current scale, rounded; a value of 4 at
        // scale 1 gives round(1.2) = 1.
        return Math.max(0, round(font.method_1727(" ") * scale * 0.3));
    }

    private static int cardHeight(Card card, int lh, int pad) {
        // Padding at top and bottom plus one line height per line; an empty card counts as one
        // line, e.g. lh 10 and pad 4 give 18.
        int count = card.lines.isEmpty() ? 1 : card.lines.size();
        return pad * 2 + count * lh;
    }

    /**
     * Seconds are truncated toward zero, negatives become 0, and minutes do not wrap at 60, so
     * 3725 s formats as "62:05".
     */
    public static String formatTime(double seconds) {
        long s = Math.max(0, (long) seconds);
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    private static int round(double v)         { return (int) Math.round(v); }
    /**
     * If lo exceeds hi, lo wins; callers pass Math.max(0, ...) as the upper bound so an oversized
     * panel still gets a valid range.
     */
    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    /**
     * lines are drawn top to bottom; accent colours the strip on the card's left edge.
     */
    public record Card(List<Line> lines, int accent) {}
    /**
     * text and texture may each be null; a line with both null is skipped when drawn.
     */
    public record Line(class_2561 text, int color, class_2960 texture) {}
}
