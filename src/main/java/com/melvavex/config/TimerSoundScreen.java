/*
 * Builds a scrollable settings list with one row per timer id from TimerSoundConfig: a label drawn
 * during rendering, a button that cycles the sound and plays a preview, a volume slider, and a
 * mute toggle. Each layout pass in method_25426 creates the widgets and stores them in three
 * parallel arrays indexed by row. Scrolling does not rebuild anything; it only moves each widget's
 * y and hides any row that is not wholly inside the list area. Closing saves through ConfigManager
 * and returns to the parent screen.
 */
package com.melvavex.config;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class TimerSoundScreen extends class_437 {

    /**
     * One row step is 24 px while widgets are 20 px tall, which leaves a 4 px gap; the same value
     * is also the scroll distance for one wheel notch.
     */
    private static final int ROW_HEIGHT = 24;
    private static final int TOP_MARGIN = 32;
    private static final int BOTTOM_BUTTON_AREA = 36;
    /**
     * Keeps the list usable in tiny windows; a window height of 90 gives 90 - 32 - 36 = 22, which
     * is raised to 40.
     */
    private static final int MIN_LIST_HEIGHT = 40;

    private static final int LABEL_W = 70;
    private static final int SOUND_BTN_W = 80;
    private static final int SLIDER_W = 110;
    private static final int MUTE_BTN_W = 60;
    private static final int GAP = 6;

    private final class_437 parent;
    /**
     * The three widget arrays are sized from this list in the constructor, so row i means the same
     * timer in every method.
     */
    private final List<Integer> timerIds;

    /**
     * Scroll position in pixels; method_25426 clamps it instead of resetting it, so a re-layout
     * keeps the current scroll.
     */
    private int scrollOffset = 0;
    private int listTop;
    private int listHeight;
    private int contentHeight;

    // rowY = listTop + index * ROW_HEIGHT - scrollOffset. 행마다 위젯 참조를 보관해두고
    // 스크롤 시 새로 만들지 않고 위치만 옮겨 재사용한다.
    private final class_4185[] soundButtons;
    private final VolumeSlider[] sliders;
    private final class_4185[] muteButtons;

    public TimerSoundScreen(class_437 parent) {
        super(class_2561.method_43470("타이머 사운드 설정"));
        this.parent = parent;
        this.timerIds = TimerSoundConfig.getAllTimerIds();
        int n = timerIds.size();
        this.soundButtons = new class_4185[n];
        this.sliders = new VolumeSlider[n];
        this.muteButtons = new class_4185[n];
    }

    @Override
    protected void method_25426() {
        method_37067();
        listTop = TOP_MARGIN;
        listHeight = Math.max(MIN_LIST_HEIGHT, this.field_22790 - TOP_MARGIN - BOTTOM_BUTTON_AREA);
        contentHeight = timerIds.size() * ROW_HEIGHT;
        // Re-clamped because listHeight may have changed; for example, a taller window can shrink
        // maxScroll below the old offset.
        scrollOffset = clampScroll(scrollOffset);

        // 70 + 6 + 80 + 6 + 110 + 6 + 60 = 338 px per row; a window 400 wide gives rowX = 200 -
        // 169 = 31.
        int rowW = LABEL_W + GAP + SOUND_BTN_W + GAP + SLIDER_W + GAP + MUTE_BTN_W;
        int rowX = this.field_22789 / 2 - rowW / 2;

        for (int i = 0; i < timerIds.size(); i++) {
            final int timerId = timerIds.get(i);
            int rowY = rowYFor(i);

            // The sound button starts after the label column; the label itself is drawn at rowX in
            // method_25394.
            int bx = rowX + LABEL_W + GAP;
            class_4185 soundBtn = class_4185.method_46430(
                    class_2561.method_43470(TimerSoundConfig.getSoundName(timerId)),
                    btn -> {
                        TimerSoundConfig.cycleSound(timerId);
                        // The button text is refreshed only after cycling, so the preview that
                        // follows plays the newly chosen sound.
                        btn.method_25355(class_2561.method_43470(TimerSoundConfig.getSoundName(timerId)));
                        playPreview(timerId);
                    }
            ).method_46434(bx, rowY, SOUND_BTN_W, 20).method_46431();
            soundButtons[i] = soundBtn;
            this.method_37063(soundBtn);

            int sx = bx + SOUND_BTN_W + GAP;
            VolumeSlider slider = new VolumeSlider(sx, rowY, SLIDER_W, 20, timerId, this);
            sliders[i] = slider;
            this.method_37063(slider);

            int mx = sx + SLIDER_W + GAP;
            class_4185 muteBtn = class_4185.method_46430(
                    class_2561.method_43470(muteLabel(timerId)),
                    btn -> {
                        TimerSoundConfig.toggleMute(timerId);
                        btn.method_25355(class_2561.method_43470(muteLabel(timerId)));
                    }
            ).method_46434(mx, rowY, MUTE_BTN_W, 20).method_46431();
            muteButtons[i] = muteBtn;
            this.method_37063(muteBtn);

            // Rows that start outside the list area are hidden from the first frame, matching the
            // label test in method_25394.
            updateRowVisibility(i, rowY);
        }

        this.method_37063(
                class_4185.method_46430(class_2561.method_43470("닫기"), btn -> method_25419())
                        .method_46434(this.field_22789 / 2 - 50, this.field_22790 - 28, 100, 20)
                        .method_46431()
        );
    }

    /**
     * For example, index 3 with scrollOffset 30 gives 32 + 72 - 30 = 74.
     */
    private int rowYFor(int index) {
        return listTop + index * ROW_HEIGHT - scrollOffset;
    }

    private void updateRowVisibility(int index, int rowY) {
        // A row counts only if it fits entirely; with listTop 32 and listHeight 100, a row at y =
        // 110 ends at 134 > 132 and is hidden.
        boolean visible = rowY >= listTop && rowY + ROW_HEIGHT <= listTop + listHeight;
        soundButtons[index].field_22764 = visible;
        soundButtons[index].field_22763 = visible;
        sliders[index].field_22764 = visible;
        sliders[index].field_22763 = visible;
        muteButtons[index].field_22764 = visible;
        muteButtons[index].field_22763 = visible;
    }

    /**
     * Moves the existing widgets with method_46419 rather than recreating them, so slider
     * positions and button text survive scrolling.
     */
    private void relayout() {
        for (int i = 0; i < timerIds.size(); i++) {
            int rowY = rowYFor(i);
            soundButtons[i].method_46419(rowY);
            sliders[i].method_46419(rowY);
            muteButtons[i].method_46419(rowY);
            updateRowVisibility(i, rowY);
        }
    }

    private int clampScroll(int offset) {
        // With 10 timers (240 px of content) and a 100 px list, maxScroll is 140, and a request of
        // -24 clamps to 0.
        int maxScroll = Math.max(0, contentHeight - listHeight);
        return Math.max(0, Math.min(offset, maxScroll));
    }

    private static String muteLabel(int timerId) {
        return TimerSoundConfig.isMuted(timerId) ? "음소거 ON" : "음소거 OFF";
    }

    /**
     * Package-private so VolumeSlider can call it after a drag; nothing plays when
     * client.field_1724 is null.
     */
    void playPreview(int timerId) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        // 음소거 상태에서는 미리듣기도 차단한다.
        if (TimerSoundConfig.isMuted(timerId)) return;
        client.field_1724.method_5783(
                TimerSoundConfig.getSoundEvent(timerId),
                TimerSoundConfig.getEffectiveVolume(timerId),
                1.0f
        );
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // The wheel is consumed only when the content overflows; otherwise the event goes to the
        // superclass.
        if (contentHeight > listHeight) {
            // A positive verticalAmount lowers the offset, so one notch of 1.0 moves the rows down
            // by 24 px.
            scrollOffset = clampScroll(scrollOffset - (int) (verticalAmount * ROW_HEIGHT));
            relayout();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(field_22793, class_2561.method_43470("타이머 사운드 설정"), this.field_22789 / 2, 12, 0xFFFFFF);

        // 행 영역만 잘라내 스크롤된 라벨이 리스트 밖까지 그려지는 것을 막는다.
        ctx.method_44379(0, listTop, this.field_22789, listTop + listHeight);

        // Uses the same geometry as method_25426 so the labels line up with their widgets.
        int rowW = LABEL_W + GAP + SOUND_BTN_W + GAP + SLIDER_W + GAP + MUTE_BTN_W;
        int rowX = this.field_22789 / 2 - rowW / 2;
        for (int i = 0; i < timerIds.size(); i++) {
            int rowY = rowYFor(i);
            // Uses the same full-row test as updateRowVisibility, so a label appears exactly when
            // its widgets do.
            if (rowY >= listTop && rowY + ROW_HEIGHT <= listTop + listHeight) {
                ctx.method_27535(field_22793,
                        class_2561.method_43470(TimerSoundConfig.getLabel(timerIds.get(i))),
                        rowX, rowY + 6, 0xFFFFFF);
            }
        }
        // Closes the clip opened above; every label is drawn between the two calls.
        ctx.method_44380();
    }

    @Override
    public void method_25419() {
        // Saving happens on every close that goes through this method, including the close button.
        ConfigManager.save();
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    /**
     * Slider position 0..1 maps linearly to a volume of 0..MAX_VOLUME in both directions.
     */
    private static class VolumeSlider extends class_357 {
        private final int timerId;
        private final TimerSoundScreen screen;

        VolumeSlider(int x, int y, int w, int h, int timerId, TimerSoundScreen screen) {
            // Starts with empty text, which method_25346 replaces right away in this constructor.
            super(x, y, w, h, class_2561.method_43473(), normalize(TimerSoundConfig.getVolume(timerId)));
            this.timerId = timerId;
            this.screen = screen;
            method_25346();
        }

        private static double normalize(float volume) {
            return volume / TimerSoundConfig.MAX_VOLUME;
        }

        private float currentVolume() {
            return (float) (this.field_22753 * TimerSoundConfig.MAX_VOLUME);
        }

        @Override
        protected void method_25346() {
            // The cast truncates, so 0.75 shows 75% and 0.999 shows 99%.
            method_25355(class_2561.method_43470("볼륨: " + (int) (currentVolume() * 100) + "%"));
        }

        @Override
        protected void method_25344() {
            // Writes to TimerSoundConfig on each value change; saving to disk waits until the
            // screen closes.
            TimerSoundConfig.setVolume(timerId, currentVolume());
        }

        @Override
        public void method_25357(double mouseX, double mouseY) {
            // Runs after the superclass handles the release, so the preview uses the volume just
            // set.
            super.method_25357(mouseX, mouseY);
            screen.playPreview(timerId);
        }
    }
}
