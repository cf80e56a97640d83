package com.melvavex.server;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;
import net.minecraft.class_337;
import net.minecraft.class_345;

/**
 * 현재 접속 서버 타입 + 채널 추적기 (재부팅 시각 계산용).
 *
 * 보스바 제목 등의 텍스트에서 추출하는 정규식:
 *   "\\((스폰|야생|아일랜드|마을|사냥)(\\d+)\\)"
 */
public final class ServerChannelTracker {

    private static final ServerChannelTracker INSTANCE = new ServerChannelTracker();
    // 괄호 안의 서버 타입 + 채널 번호, 예: "(아일랜드3)"
    private static final Pattern CHANNEL_PATTERN = Pattern.compile("\\((스폰|야생|아일랜드|마을|사냥)(\\d+)\\)");

    /**
     * No code path resets these values. A text with no match keeps the last detected server.
     */
    private String serverType = null;
    private int channel = -1;

    private ServerChannelTracker() {}

    public static ServerChannelTracker getInstance() {
        return INSTANCE;
    }

    public String getServerType() { return serverType; }
    public int getChannel() { return channel; }
    /**
     * A parsed channel of 0 is stored, but it does not count as detected.
     */
    public boolean isDetected() { return serverType != null && channel > 0; }

    /** 메시지 본문에서 채널 정보 시도 추출. */
    public void tryParse(String text) {
        if (text == null) return;
        Matcher m = CHANNEL_PATTERN.matcher(text);
        // Only the first match in the text is used. If the number overflows, only the type changes
        // and the channel keeps its old value.
        if (m.find()) {
            serverType = m.group(1);
            try {
                channel = Integer.parseInt(m.group(2));
            } catch (NumberFormatException ignored) {
                // int 범위를 넘는 번호는 무시
            }
        }
    }

    /**
     * 보스바 제목들을 읽어서 채널명을 파싱.
     */
    public void updateFromBossBars(class_310 mc) {
        if (mc == null || mc.field_1705 == null) return;
        class_337 bossBars = mc.field_1705.method_1740();
        if (bossBars == null) return;
        try {
            // 모든 boss bar 를 순회하며 매칭.
            // 필드명에 의존하지 않도록 타입 기반 reflection.
            for (Field field : bossBars.getClass().getDeclaredFields()) {
                if (Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    var map = (Map<?, ?>) field.get(bossBars);
                    if (map == null) continue;
                    for (Object bar : map.values()) {
                        if (bar instanceof class_345 bossBar) {
                            String name = bossBar.method_5414().getString();
                            tryParse(name);
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
    }
}
