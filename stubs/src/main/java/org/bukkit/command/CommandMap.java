// Stands in for the game server's command map: registers commands and dispatches typed lines.
package org.bukkit.command;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.defaults.BukkitCommand;

public class CommandMap {

    private final Map<String, BukkitCommand> commands = new ConcurrentHashMap<>();

    /**
     * Registers the command under its label, unless another holds it, and always under
     * fallbackPrefix:label.
     */
    public boolean register(String fallbackPrefix, BukkitCommand command) {
        commands.put(fallbackPrefix.toLowerCase() + ":" + command.getLabel(), command);
        return commands.putIfAbsent(command.getLabel(), command) == null;
    }

    /**
     * Runs a command line without its slash. Returns false when no command has that label.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        BukkitCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }
}
