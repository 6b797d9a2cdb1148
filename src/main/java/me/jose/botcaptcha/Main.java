/*
 * Acts as the plugin entry point and holds the shared state that the other classes reach through
 * getInstance(): the tracked CaptchaPlayer list, each player's expected code, the data file and
 * the storage backend chosen from config. On enable, AuthMe must be present first. The listener,
 * default config and captcha command are then set up, and the data file is loaded before the
 * backend is picked. On disable, the in-memory state is cleared and the MySQL pool is closed.
 */
package me.jose.botcaptcha;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.jose.botcaptcha.database.DataHandler;
import me.jose.botcaptcha.database.FlatFile;
import me.jose.botcaptcha.database.MySQL;
import me.jose.botcaptcha.files.DataFile;
import me.jose.botcaptcha.listeners.Events;
import me.jose.botcaptcha.objects.CaptchaPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * Holds the expected code for each player and is keyed by the CaptchaPlayer object itself, so
     * lookups must use the same object that getCaptchaPlayer returns.
     */
    private HashMap<CaptchaPlayer, String> validation_code = new HashMap<>();
    /**
     * Tracked players; name lookups scan this list from the front.
     */
    private List<CaptchaPlayer> players = new LinkedList<>();

    private DataHandler dataManager;
    private DataFile dataFile;

    @Override
    public void onEnable() {
        // AuthMe is checked before anything is registered, so without it the plug-in unloads.
        if (Bukkit.getPluginManager().getPlugin("AuthMe") == null) {
            Bukkit.getConsoleSender().sendMessage("§4[BotCaptcha] §c¡You must have installed §eAuthMe §cto run BotCaptcha!");
            Bukkit.getConsoleSender().sendMessage("§cUnloading BotCaptcha...");
            getPluginLoader().disablePlugin(this);
            return;
        }

        Bukkit.getPluginManager().registerEvents(new Events(), this);
        registerConfig();
        registerCommand(new Cmd());

        // The data file is loaded before the backend is chosen, because FlatFile reads and writes
        // through getDataFile().
        dataFile = new DataFile();
        dataFile.registerdata();

        Bukkit.getConsoleSender().sendMessage("§7§m---------------------------------------");
        Bukkit.getConsoleSender().sendMessage("§8[§aBotCaptcha§8] §eBotCaptcha has been enabled.");
        Bukkit.getConsoleSender().sendMessage("");


        // The type is upper-cased, so "mysql" and "MySql" both select MySQL; any other value
        // leaves dataManager null.
        switch (getConfig().getString("database.type").toUpperCase()) {
            case "MYSQL":
                dataManager = new MySQL();
                break;
            case "FLATFILE":
                dataManager = new FlatFile();
                Bukkit.getConsoleSender().sendMessage("§eDataType: §aFlatFile succesfully hooked.");
                break;
        }

        Bukkit.getConsoleSender().sendMessage("§7§m---------------------------------------");
    }

    @Override
    public void onDisable() {
        validation_code.clear();
        players.clear();
        // The MySQL pool and connection are static, so they are closed here or they stay open.
        MySQL.closeConnection();
        dataManager = null;
    }

    public DataFile getDataFile() {
        return dataFile;
    }

    public DataHandler getDataManager() {
        return dataManager;
    }

    public List<CaptchaPlayer> getPlayers() {
        return players;
    }

    public CaptchaPlayer getCaptchaPlayer(String name) {
        // Names match ignoring case and the first match wins; null comes back when no tracked
        // player has that name.
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private void registerConfig() {
        File c = new File(getDataFolder(), "config.yml");

        // Defaults are written only when config.yml does not exist yet, so an existing file keeps
        // its edited values.
        if (!c.exists()) {
            getConfig().options().copyDefaults(true);
            saveConfig();
        }
    }

    public static Main getInstance() {
        // getPlugin returns the instance the server loaded, so every caller shares this object's
        // lists, map and backend.
        return getPlugin(Main.class);
    }

    private void kick(Player p) {
        p.kickPlayer(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.kick-attempts")));
    }

    /**
     * Hands out the live map rather than a copy, so changes made by callers show up here.
     */
    public Map<CaptchaPlayer, String> getValidation() {
        return validation_code;
    }

    private void registerCommand(BukkitCommand command) {
        try {
            // Obtener el campo 'commandMap' utilizando reflexión
            Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            CommandMap commandMap = (CommandMap) commandMapField.get(Bukkit.getServer());

            // Registrar el comando
            commandMap.register(command.getLabel(), command);
        } catch (Exception e) {
            // Any failure here, such as a server class with no such field, is only printed, and
            // the plugin stays enabled without the command.
            e.printStackTrace();
        }
    }

}
