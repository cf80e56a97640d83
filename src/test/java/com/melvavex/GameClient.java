/*
 * Launches the client once per JVM inside a fresh temporary directory and drives it as typed
 * input, returning everything it prints. The static block points user.home and minecraft.runDir
 * into that directory before any start, so the primary config sits under RUN and the mirror under
 * MIRROR. Files placed there must be written before the first start to be read at launch. run and
 * reset both call start first, and capture swaps System.out so the printed text becomes the return
 * value.
 */
package com.melvavex;

import com.melvavex.skill.SkillManager;
import com.melvavex.timer.PerfumeTimer;
import com.melvavex.timer.TimerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.client.main.Main;

/**
 * 테스트용 클라이언트: 임시 폴더(실행 폴더, user.home)에서 스탠드인 클라이언트를 JVM마다 한 번 띄우고
 * 사람이 치듯 입력을 넣어 출력된 내용을 돌려준다.
 */
public final class GameClient {
    /**
     * Temporary root that holds both the run folder and the home folder.
     */
    public static final Path DIR;
    public static final Path RUN;
    /**
     * Folder for the second config copy, under the redirected home.
     */
    public static final Path MIRROR;

    static {
        try {
            DIR = Files.createTempDirectory("melvavex-test");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        RUN = DIR.resolve("run");
        MIRROR = DIR.resolve("home").resolve(".melvavex");
        // These properties are set during class initialisation, so they are already in place when
        // start launches the client.
        System.setProperty("user.home", DIR.resolve("home").toString());
        System.setProperty("minecraft.runDir", RUN.toString());
    }

    /**
     * Read and written only inside the synchronized start, so concurrent callers launch the client
     * once.
     */
    private static boolean started;

    private GameClient() {}

    public static synchronized void start() {
        if (started) return;
        started = true;
        // Launch output is captured and thrown away, so it never appears in a later run result.
        capture(() -> Main.start());
    }

    /** 한 줄씩 입력하고 출력을 돌려준다. */
    public static String run(String... lines) {
        start();
        return capture(() -> {
            // Every line goes through Main.handle in order within one capture, so the returned
            // text covers the whole sequence.
            for (String line : lines) Main.handle(line);
        });
    }

    /** 테스트 사이에 타이머, 스킬, 눌린 키와 열린 화면을 비운다. */
    public static void reset() {
        start();
        TimerManager.clearAll();
        PerfumeTimer.clearAll();
        // A zero-filled array sized by getSkillCount sets every skill level back to 0.
        SkillManager.loadAll(new int[SkillManager.getSkillCount()]);
        class_3675.HELD.clear();
        // Wrapped in capture so anything printed while the screen is cleared stays out of the next
        // test's output.
        capture(() -> class_310.method_1551().method_1507(null));
    }

    /** 저장 파일이 key=value를 담을 때까지 기다려 그 내용을 돌려준다 (저장은 비동기). */
    public static Properties awaitSaved(Path file, String key, String value) throws Exception {
        Properties p = new Properties();
        // Polls up to 100 times, 20 ms apart, for about two seconds. If the value never appears,
        // it returns the last properties read, so a failing assertEquals shows what the file held.
        for (int i = 0; i < 100; i++) {
            if (Files.exists(file)) {
                p = new Properties();
                try (var in = Files.newInputStream(file)) {
                    // A read that meets a half-written file throws, and the loop simply tries
                    // again on the next round.
                    p.load(in);
                } catch (IOException ignored) {
                    // 쓰는 도중
                }
                if (value.equals(p.getProperty(key))) return p;
            }
            Thread.sleep(20);
        }
        return p;
    }

    private interface Action {
        void run() throws Exception;
    }

    private static String capture(Action action) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // UTF-8 with autoflush keeps Korean text intact and makes all output reach the buffer
        // before it is read.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } catch (Exception e) {
            // Checked exceptions from the action are rethrown unchecked so run and reset need no
            // throws clause; finally still restores System.out.
            throw new IllegalStateException(e);
        } finally {
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }
}
