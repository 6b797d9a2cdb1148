// Stands in for the game server's base class of a command that a plug-in registers itself.
package org.bukkit.command.defaults;

import org.bukkit.command.CommandSender;

public abstract class BukkitCommand {

    private final String label;

    protected BukkitCommand(String name) {
        this.label = name.toLowerCase();
    }

    public String getLabel() {
        return label;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
