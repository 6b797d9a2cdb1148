// Stands in for the game server's mark of a class that holds event handlers.
package org.bukkit.event;

public interface Listener {
}
