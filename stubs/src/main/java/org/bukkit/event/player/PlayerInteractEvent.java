// Stands in for the game server's event fired when a player interacts; it can be cancelled.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerInteractEvent extends PlayerEvent {

    private boolean cancelled;

    public PlayerInteractEvent(Player who) {
        super(who);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
