// Stands in for the AuthMe login plug-in: /register remembers a name, /login asks its pre-login event.
package fr.xephi.authme;

import fr.xephi.authme.events.AuthMeAsyncPreLoginEvent;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AuthMe extends JavaPlugin {

    private final Set<String> registered = ConcurrentHashMap.newKeySet();

    @Override
    public void onEnable() {
        Bukkit.getServer().getCommandMap().register("authme", new BukkitCommand("register") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                // Any /register, with or without arguments, registers the sender's lower-cased
                // name, unlike AuthMe, whose register command asks for a password.
                registered.add(sender.getName().toLowerCase());
                sender.sendMessage("Successfully registered!");
                return true;
            }
        });
        Bukkit.getServer().getCommandMap().register("authme", new BukkitCommand("login") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (sender instanceof Player player) {
                    // The real event is asynchronous, so it is fired off the server thread.
                    new Thread(() -> {
                        AuthMeAsyncPreLoginEvent event = new AuthMeAsyncPreLoginEvent(player);
                        Bukkit.getPluginManager().callEvent(event);
                        if (event.canLogin()) {
                            player.sendMessage("Successful login!");
                        }
                    }).start();
                }
                return true;
            }
        });
    }

    public boolean isRegistered(String playerName) {
        return registered.contains(playerName.toLowerCase());
    }
}
