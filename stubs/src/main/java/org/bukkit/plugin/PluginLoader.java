// Stands in for the game server's plug-in loader, which can unload a plug-in.
package org.bukkit.plugin;

import org.bukkit.plugin.java.JavaPlugin;

public interface PluginLoader {

    void disablePlugin(JavaPlugin plugin);
}
