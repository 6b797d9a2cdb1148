package me.jose.botcaptcha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import me.jose.botcaptcha.database.MySQL;

import org.junit.jupiter.api.Test;

/**
 * Talks to this machine's MariaDB: 127.0.0.1:3306, user root, empty password, database test.
 */
class MySQLTest extends ServerTest {

    private static String config(int port) {
        return "database:\n  type: MYSQL\n  host: 127.0.0.1\n  port: " + port + "\n  database: test\n  username: root\n  password: ''\n";
    }

    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
    }

    private static String captchaOf(String name) throws Exception {
        try (Connection connection = connect();
                PreparedStatement select = connection.prepareStatement("SELECT captcha FROM playerdata WHERE name=?")) {
            select.setString(1, name);
            ResultSet row = select.executeQuery();
            // Gives null when the name has no row; the column is read as text, so a stored pass
            // comes back as "1".
            return row.next() ? row.getString(1) : null;
        }
    }

    @Test
    void storesPlayersAndRefreshesClosedConnection() throws Exception {
        try (Connection connection = connect()) {
            // Dropping the table first means no row left by an earlier run can satisfy the checks
            // below.
            connection.createStatement().executeUpdate("DROP TABLE IF EXISTS playerdata");
        }
        assertTrue(start(config(3306), true).contains("DataType: MySQL succesfully hooked."));
        String code = code(run("join Ann"));
        assertEquals("0", captchaOf("Ann"));
        run("Ann /captcha " + code, "quit Ann");
        assertEquals("1", captchaOf("Ann"));
        // Closes the plug-in's shared connection from outside; the rejoin must still read the
        // stored pass, so the plug-in is expected to replace a closed connection.
        MySQL.getConnection().close();
        assertTrue(run("join Ann").startsWith("[Ann] You passed the captcha before."));
    }

    @Test
    void failedSetupDisablesPlugin() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a port that was just free, so the
        // plug-in's connection attempt is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertTrue(start(config(port), true).contains("An error has ocurred while setting up database."));
        assertFalse(Main.getInstance().isEnabled());
        // Once disabled, the plug-in has no listeners left, so a join prints nothing.
        assertEquals("", run("join Ann"));
    }
}
