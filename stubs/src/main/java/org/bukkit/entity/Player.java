// Stands in for the game server's player: what it is sent is printed, marked with its name.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerKickEvent;

public class Player implements CommandSender {

    private final String name;
    private final Spigot spigot = new Spigot();

    public Player(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    public void kickPlayer(String message) {
        if (!isOnline()) {
            return;
        }
        // The kick event can't be cancelled here and carries no reason, unlike Bukkit, where a
        // cancelled PlayerKickEvent keeps the player online.
        Bukkit.getPluginManager().callEvent(new PlayerKickEvent(this));
        print("kicked: " + message);
        Bukkit.getServer().quit(this);
    }

    public Spigot spigot() {
        return spigot;
    }

    /**
     * A player who left gets nothing more.
     */
    private void print(String text) {
        if (isOnline()) {
            System.out.println("[" + name + "] " + ChatColor.stripColor(text));
        }
    }

    private boolean isOnline() {
        return Bukkit.getServer().getPlayer(name) == this;
    }

    public class Spigot {

        /**
         * Prints the component's text, and its hover text beside it.
         */
        public void sendMessage(BaseComponent component) {
            StringBuilder text = new StringBuilder(component.toPlainText());
            if (component.getHoverEvent() != null) {
                for (Content content : component.getHoverEvent().getContents()) {
                    Object value = ((Text) content).getValue();
                    text.append(" [hover: ").append(value instanceof BaseComponent[] parts ? BaseComponent.toPlainText(parts) : value).append(']');
                }
            }
            print(text.toString());
        }
    }
}
