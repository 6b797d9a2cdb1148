package me.jose.botcaptcha;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server on a temporary plugins folder and reads what it prints.
 */
abstract class ServerTest {

    @TempDir
    File plugins;
    Server server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    /**
     * Writes the given BotCaptcha config.yml (none when null), loads BotCaptcha and, when asked,
     * AuthMe, and enables them. Returns what enabling printed.
     */
    String start(String config, boolean authMe) throws Exception {
        if (config != null) {
            new File(plugins, "BotCaptcha").mkdirs();
            Files.writeString(new File(plugins, "BotCaptcha/config.yml").toPath(), config);
        }
        System.setOut(new PrintStream(out, true));
        server = new Server(plugins);
        for (URL pluginYml : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            // BotCaptcha's plugin.yml is in target/classes, AuthMe's in the stubs jar.
            if (authMe || pluginYml.getProtocol().equals("file")) {
                server.load(pluginYml);
            }
        }
        server.enable();
        return take();
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
        System.setOut(console);
    }

    /**
     * Runs console lines and returns what they printed.
     */
    String run(String... lines) throws Exception {
        for (String line : lines) {
            server.run(line);
        }
        return take();
    }

    /**
     * Waits up to five seconds for the text to be printed, and returns all printed until then.
     */
    String await(String text) throws Exception {
        for (int i = 0; i < 100 && !out.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        String printed = take();
        if (!printed.contains(text)) {
            fail("Not printed: " + text + "\nPrinted:\n" + printed);
        }
        return printed;
    }

    private String take() {
        String printed;
        synchronized (out) {
            printed = out.toString();
            out.reset();
        }
        return printed;
    }

    /**
     * Reads the captcha code from the hover text that a player was sent.
     */
    static String code(String printed) {
        Matcher code = Pattern.compile("\\[hover: Code: (\\d{1,4}bc)]").matcher(printed);
        if (!code.find()) {
            fail("No captcha code in:\n" + printed);
        }
        return code.group(1);
    }
}
