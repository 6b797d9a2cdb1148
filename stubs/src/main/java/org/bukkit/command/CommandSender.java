// Stands in for the game server's command sender: the console or a player.
package org.bukkit.command;

public interface CommandSender {

    String getName();

    void sendMessage(String message);
}
