// Stands in for the game server: loads plug-ins by their plugin.yml and reads console lines as players' actions.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final CommandMap commandMap = new CommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private static final String USAGE = "Unknown line. Type join NAME, quit NAME, interact NAME, NAME /command, /command or stop.";

    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final File pluginsFolder;
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(ChatColor.stripColor(message));
        }
    };

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
    }

    /**
     * Loads every plugin.yml on the classpath, enables the plug-ins, then runs console lines until
     * stop or the end of input.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        for (URL pluginYml : Collections.list(Thread.currentThread().getContextClassLoader().getResources("plugin.yml"))) {
            server.load(pluginYml);
        }
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.run(line);
        }
        server.stop();
    }

    /**
     * Makes the plug-in that a plugin.yml names, with the data folder plugins/name.
     */
    public void load(URL pluginYml) throws Exception {
        YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(pluginYml.openStream(), StandardCharsets.UTF_8));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(description.getString("name"), new File(pluginsFolder, description.getString("name")), pluginYml);
        pluginManager.addPlugin(plugin);
    }

    public void enable() throws Exception {
        scheduler.runTask(null, () -> pluginManager.getPlugins().forEach(pluginManager::enablePlugin)).get();
    }

    public void stop() throws Exception {
        scheduler.runTask(null, () -> pluginManager.getPlugins().forEach(pluginManager::disablePlugin)).get();
        scheduler.shutdown();
    }

    /**
     * Runs one console line on the server thread and waits for it.
     */
    public void run(String line) throws Exception {
        scheduler.runTask(null, () -> execute(line.trim())).get();
    }

    private void execute(String line) {
        String[] words = line.split(" +", 2);
        if (line.isEmpty()) {
            return;
        } else if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
        } else if (words.length < 2) {
            console.sendMessage(USAGE);
        } else if (words[0].equals("join")) {
            Player player = new Player(words[1]);
            // A second join under the same name replaces the online player without a quit event,
            // unlike a Bukkit server, which kicks the earlier connection.
            players.put(player.getName(), player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (!players.containsKey(words[words[1].startsWith("/") ? 0 : 1])) {
            console.sendMessage("That player is not online.");
        } else if (words[0].equals("quit")) {
            quit(players.get(words[1]));
        } else if (words[0].equals("interact")) {
            PlayerInteractEvent event = new PlayerInteractEvent(players.get(words[1]));
            pluginManager.callEvent(event);
            console.sendMessage(event.isCancelled() ? "Interaction cancelled." : "Interaction allowed.");
        } else if (words[1].startsWith("/")) {
            dispatch(players.get(words[0]), words[1].substring(1));
        } else {
            console.sendMessage(USAGE);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        try {
            if (!commandMap.dispatch(sender, commandLine)) {
                sender.sendMessage("Unknown command.");
            }
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command.");
            e.printStackTrace();
        }
    }

    public void quit(Player player) {
        if (players.remove(player.getName(), player)) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
        }
    }

    public Player getPlayer(String name) {
        // Exact, case-sensitive lookup, unlike Bukkit's getPlayer(String), which also matches the
        // start of a name ignoring case.
        return players.get(name);
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }
}
