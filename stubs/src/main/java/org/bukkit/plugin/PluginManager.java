// Stands in for the game server's plug-in manager: loaded plug-ins, their listeners and events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager implements PluginLoader {

    private record Handler(JavaPlugin plugin, Listener listener, Method method) {
    }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        return plugins.values();
    }

    /**
     * Registers every public method marked @EventHandler that takes one event.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found, inherited ones included, unlike Bukkit, which also takes
        // a listener's own non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /**
     * Hands the event to each handler that takes its type; what a handler throws is printed.
     */
    public void callEvent(Object event) {
        // Handlers run on the caller's thread in registration order with no thread check, unlike
        // Bukkit, which orders them by priority and refuses an asynchronous event on the server
        // thread.
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName());
                    (e.getCause() != null ? e.getCause() : e).printStackTrace();
                }
            }
        }
    }

    public void enablePlugin(JavaPlugin plugin) {
        System.out.println("Enabling " + plugin.getName());
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            t.printStackTrace();
            disablePlugin(plugin);
        }
    }

    /**
     * Calls onDisable and drops the plug-in's listeners.
     */
    @Override
    public void disablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            plugin.setEnabled(false);
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }
}
