// Stands in for the game server's base of an event about one player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public abstract class PlayerEvent {

    private final Player player;

    protected PlayerEvent(Player who) {
        this.player = who;
    }

    public Player getPlayer() {
        return player;
    }
}
