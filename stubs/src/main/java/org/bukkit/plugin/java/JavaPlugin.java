// Stands in for the game server's base class of a plug-in: its data folder, config and resources.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginLoader;

public abstract class JavaPlugin {

    private String name;
    private File dataFolder;
    private URL description;
    private boolean enabled;
    private FileConfiguration config;

    /**
     * Called by the server once it made the plug-in from the plugin.yml at description.
     */
    public final void init(String pluginName, File folder, URL pluginYml) {
        this.name = pluginName;
        this.dataFolder = folder;
        this.description = pluginYml;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final String getName() {
        return name;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public PluginLoader getPluginLoader() {
        return Bukkit.getPluginManager();
    }

    /**
     * Opens a file that the plug-in ships beside its plugin.yml, or returns null.
     */
    public InputStream getResource(String filename) {
        try {
            return new URL(description, filename).openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Loads config.yml from the data folder, with the shipped config.yml as its defaults.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            InputStream defaults = getResource("config.yml");
            if (defaults != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        for (JavaPlugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (clazz.isInstance(plugin)) {
                return clazz.cast(plugin);
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " is not a loaded plug-in");
    }
}
