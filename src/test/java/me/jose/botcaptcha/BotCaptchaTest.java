/*
 * Drives the BotCaptcha plug-in through the test server that ServerTest starts on a temporary
 * plugins folder. Each test can write a config, then loads the plug-in with or without AuthMe. It
 * feeds console lines such as join NAME, interact NAME and NAME /captcha CODE, and compares what
 * they printed. A captcha answer is only known after a join's output is captured and passed to
 * code, which reads it from the hover text. Some checks also read config.yml and data.yml to see
 * what the plug-in stored, and the AfterEach in ServerTest stops the server after each test.
 */
package me.jose.botcaptcha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class BotCaptchaTest extends ServerTest {

    /**
     * Written as config.yml by start; onlyOnceSkipsCaptchaAfterPassing shows this setting is on by
     * default, and turning it off makes every join ask for the captcha again.
     */
    private static final String ONLY_ONCE_OFF = "settings:\n  only-once: false\n";

    @Test
    void enableWritesDefaultsAndPicksFlatFile() throws Exception {
        // With no config written, the expected default storage is the flat file: enabling must say
        // so, and both config.yml and data.yml must exist afterwards.
        assertTrue(start(null, true).contains("DataType: FlatFile succesfully hooked."));
        assertTrue(Files.readString(new File(plugins, "BotCaptcha/config.yml").toPath()).contains("type: FLATFILE"));
        assertTrue(new File(plugins, "BotCaptcha/data.yml").exists());
    }

    @Test
    void withoutAuthMeItUnloads() throws Exception {
        // With authMe false, start loads only the plugin.yml found under a file: URL, so AuthMe is
        // absent and the plug-in is expected to unload itself.
        String enabled = start(null, false);
        assertTrue(enabled.contains("You must have installed AuthMe to run BotCaptcha!") && enabled.contains("Unloading BotCaptcha..."));
        assertFalse(Main.getInstance().isEnabled());
        // Nothing of the plug-in may act after unloading: the interaction goes through and
        // /captcha is an unknown command.
        assertEquals("Interaction allowed.\n[Zed] Unknown command.\n", run("join Zed", "interact Zed", "Zed /captcha 12"));
    }

    @Test
    void joinSendsCaptchaWithCodeInHover() throws Exception {
        start(null, true);
        String joined = run("join Ann");
        assertTrue(joined.startsWith("[Ann] Type /captcha <code> to prove you are not a bot."));
        // code fails the test when no hover text of the form digits followed by bc is printed, so
        // this call is itself the check.
        code(joined);
    }

    @Test
    void reminderRepeatsUntilPassed() throws Exception {
        start("settings:\n  time-message: 1\n", true);
        String code = code(run("join Ann"));
        // await waits up to five seconds for the prompt to print again; the repeated prompt must
        // carry the same code as on join.
        assertEquals(code, code(await("[Ann] Type /captcha")));
        run("Ann /captcha " + code);
        // After the code is accepted, a 1.5 second wait must print nothing, so the repeating
        // reminder is expected to stop.
        Thread.sleep(1500);
        assertEquals("", run());
    }

    @Test
    void wrongCodesCostAttemptsUntilKickAndKickForgets() throws Exception {
        start(null, true);
        run("join Ann");
        // The expected allowance is three wrong answers: the count goes 2, then 1, and the third
        // wrong answer kicks.
        assertEquals("[Ann] Wrong code. Attempts left: 2\n[Ann] Wrong code. Attempts left: 1\n[Ann] kicked: Too many failed attempts.\n",
                run("Ann /captcha 1", "Ann /captcha 1", "Ann /captcha 1"));
        run("join Ann");
        // A fresh join after the kick starts again at 2 attempts left, so the failure count is not
        // kept across a kick.
        assertEquals("[Ann] Wrong code. Attempts left: 2\n", run("Ann /captcha 1"));
    }

    @Test
    void captchaCommandAnswersAndStoresPass() throws Exception {
        start(ONLY_ONCE_OFF, true);
        String code = code(run("join Ann"));
        // A /captcha typed at the console is expected to print nothing.
        assertEquals("", run("/captcha " + code));
        assertEquals("[Ann] Use: /captcha <code>\n", run("Ann /captcha"));
        // The code is matched ignoring case: for a code such as 123bc, the answer 123BC is
        // accepted.
        assertEquals("[Ann] Captcha passed! Now register with /register.\n", run("Ann /captcha " + code.toUpperCase()));
        assertEquals("[Ann] You have already passed the captcha.\n", run("Ann /captcha " + code));
        assertTrue(Files.readString(new File(plugins, "BotCaptcha/data.yml").toPath()).contains("Ann: true"));
        // Only-once off: the next join asks again, and after /register the login text is given.
        run("Ann /register", "quit Ann");
        code = code(run("join Ann"));
        assertEquals("[Ann] Captcha passed! Now log in with /login.\n", run("Ann /captcha " + code));
    }

    @Test
    void interactionCancelledUntilPassed() throws Exception {
        start(null, true);
        String code = code(run("join Ann"));
        assertEquals("Interaction cancelled.\n", run("interact Ann"));
        run("Ann /captcha " + code);
        assertEquals("Interaction allowed.\n", run("interact Ann"));
    }

    @Test
    void loginRefusedUntilPassedAndLastTryKicks() throws Exception {
        start(null, true);
        run("join Ann");
        // The login event is asynchronous, so its answers are awaited.
        server.run("Ann /login");
        await("[Ann] You must pass the captcha first");
        server.run("Ann /login");
        await("[Ann] You must pass the captcha first");
        server.run("Ann /login");
        // AuthMe's login command prints Successful login! only when the pre-login event still
        // allows login, so its absence shows the third try was refused as well as kicked.
        assertFalse(await("[Ann] kicked: Too many failed attempts.").contains("Successful login!"));
        // The rejoin resets the attempts and gives a new code, which is answered before logging
        // in.
        run("Ann /captcha " + code(run("join Ann")));
        server.run("Ann /login");
        await("[Ann] Successful login!");
    }

    @Test
    void quitForgetsState() throws Exception {
        start(ONLY_ONCE_OFF, true);
        run("join Ann", "Ann /captcha 1", "quit Ann", "join Ann");
        // One wrong answer, a quit and a rejoin: attempts left is 2 again, not 1, so quitting
        // drops the count.
        assertEquals("[Ann] Wrong code. Attempts left: 2\n", run("Ann /captcha 1"));
    }

    @Test
    void onlyOnceSkipsCaptchaAfterPassing() throws Exception {
        start(null, true);
        String code = code(run("join Ann"));
        // A joining player is expected to be recorded as not yet passed.
        assertTrue(Files.readString(new File(plugins, "BotCaptcha/data.yml").toPath()).contains("Ann: false"));
        run("Ann /captcha " + code, "quit Ann");
        String joined = run("join Ann");
        assertTrue(joined.startsWith("[Ann] You passed the captcha before. Now register with /register."));
        // A player stored as passed is told so and sent no code, since no hover text is printed.
        assertFalse(joined.contains("hover"));
        assertEquals("Interaction allowed.\n", run("interact Ann"));
    }

    @Test
    void disableClearsState() throws Exception {
        start(null, true);
        run("join Ann");
        server.getPluginManager().disablePlugin(Main.getInstance());
        // Both in-memory collections the plug-in exposes must be empty once onDisable has run.
        assertTrue(Main.getInstance().getPlayers().isEmpty() && Main.getInstance().getValidation().isEmpty());
    }
}
