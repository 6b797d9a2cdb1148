/*
 * Stores the captcha flag in a MySQL table named playerdata, with a name column and an INT captcha
 * column where 1 means passed and 0 means not. The constructor copies the connection settings from
 * config into static fields, builds a HikariCP pool, takes one connection from it and creates the
 * table. Every query then runs on that single static connection. refreshConnection rebuilds the
 * pool from the same settings, and Main.onDisable calls closeConnection.
 */
package me.jose.botcaptcha.database;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import me.jose.botcaptcha.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MySQL implements DataHandler {

    /**
     * The pool and the connection are static, so they outlive this instance and are shared by
     * every MySQL object.
     */
    private static HikariDataSource ds;
    private static Connection connection;
    private String table = "playerdata";
    /**
     * Fields initialise in order, so table is already set when this statement text is built.
     */
    private final String COMMAND = "CREATE TABLE IF NOT EXISTS `" + table + "` (`name` VARCHAR(50), `captcha` INT)";

    private static String host, database, user, password;
    private static int port;

    /**
     * The settings must be stored before setConnectionArguments runs, because the pool takes its
     * URL and credentials from these static fields.
     */
    public MySQL() {
        host = Main.getInstance().getConfig().getString("database.host");
        port = Main.getInstance().getConfig().getInt("database.port");
        database = Main.getInstance().getConfig().getString("database.database");
        user = Main.getInstance().getConfig().getString("database.username");
        password = Main.getInstance().getConfig().getString("database.password");

        setConnectionArguments();

        try {
            // This one connection is kept for the plugin's lifetime instead of being borrowed from
            // the pool for each query.
            connection = ds.getConnection();
            Statement s = connection.createStatement();
            s.executeUpdate(COMMAND);
            s.close();
            Bukkit.getConsoleSender().sendMessage("§eDataType: §aMySQL succesfully hooked.");
        } catch (Exception ex) {
            Bukkit.getConsoleSender().sendMessage("§cAn error has ocurred while setting up database. Be sure you created the botcaptcha database and setted all fine.");

            // Any setup failure, such as a missing database or wrong credentials, disables the
            // whole plugin.
            Main.getInstance().getPluginLoader().disablePlugin(Main.getInstance());

        }
    }

    /**
     * Closes the current pool and builds a new one. A new connection is taken only when none is
     * held or the held one reports itself closed.
     */
    public static void refreshConnection() {
        if (ds != null) {
            ds.close();
        }

        setConnectionArguments();

        try {
            if (connection == null) {
                connection = ds.getConnection();

            } else if (connection.isClosed()) {
                connection = ds.getConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared connection, which is null until the constructor or refreshConnection has
     * set it.
     */
    public static Connection getConnection() {
        return connection;
    }

    /**
     * Closes the held connection and the pool, when the plugin is disabled.
     */
    public static void closeConnection() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (ds != null) {
            ds.close();
        }
    }

    @Override
    public void registerPlayer(Player p){
        try (PreparedStatement st = connection.prepareStatement("INSERT INTO " + table + " VALUES (?,?)")) {
            st.setString(1, p.getName());
            // New rows start with captcha 0, meaning not yet passed.
            st.setInt(2, 0);
            st.executeUpdate();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setCaptcha(Player p, boolean value) {
        // The boolean is stored as 1 or 0 to fit the INT column; hasCaptcha treats only 1 as
        // passed.
        int captchaValue = value ? 1 : 0;
        try (PreparedStatement st = connection.prepareStatement("UPDATE " + table + " SET captcha = '" + captchaValue + "' WHERE name=?")) {
            st.setString(1, p.getName());
            st.executeUpdate();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean hasCaptcha(Player p) {
        // Closing the statement also closes its result set, on every return and error.
        try (PreparedStatement st = connection.prepareStatement("SELECT captcha FROM " + table + " WHERE name=?")) {
            st.setString(1, p.getName());
            ResultSet result = st.executeQuery();
            // No row for the name is treated as not passed.
            if (!result.next()) {
                return false;
            }

            int r = result.getInt("captcha");
            result.close();

            return r == 1;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isRegistered(Player p) {
        try (PreparedStatement st = connection.prepareStatement("SELECT name FROM " + table + " WHERE name=?")) {
            st.setString(1, p.getName());

            if (st.executeQuery().next()) {
                st.executeQuery().close();
                return true;
            }

            st.executeQuery().close();
            return false;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Because this is synchronized, two callers cannot build the static pool at the same time. The
     * pool keeps at least 5 idle and at most 15 connections, replaces each after 600000 ms (10
     * minutes), drops extra idle ones after 60 s, waits up to 30 s for a free connection, and runs
     * select 1 on each new connection.
     */
    private static synchronized void setConnectionArguments() {
        ds = new HikariDataSource();
        ds.setPoolName("BotCaptcha-Database");
        ds.setDriverClassName("com.mysql.jdbc.Driver");
        ds.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false");
        ds.addDataSourceProperty("cachePrepStmts", "true");
        ds.addDataSourceProperty("prepStmtCacheSize", "250");
        ds.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        ds.addDataSourceProperty("characterEncoding", "utf8");
        ds.addDataSourceProperty("encoding", "UTF-8");
        ds.addDataSourceProperty("useUnicode", "true");
        ds.setUsername(user);
        ds.setPassword(password);
        ds.setMaxLifetime(600000L);
        ds.setIdleTimeout(60000L);
        ds.setMinimumIdle(5);
        ds.setIdleTimeout(60000L);
        ds.setConnectionInitSql("select 1");
        ds.setConnectionTimeout(30000L);
        ds.setMaximumPoolSize(15);
    }
}
