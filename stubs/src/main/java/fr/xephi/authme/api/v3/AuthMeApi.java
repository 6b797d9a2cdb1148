// Stands in for AuthMe's API: whether a name is registered.
package fr.xephi.authme.api.v3;

import fr.xephi.authme.AuthMe;

import org.bukkit.plugin.java.JavaPlugin;

public class AuthMeApi {

    private static final AuthMeApi INSTANCE = new AuthMeApi();

    public static AuthMeApi getInstance() {
        return INSTANCE;
    }

    public boolean isRegistered(String playerName) {
        return JavaPlugin.getPlugin(AuthMe.class).isRegistered(playerName);
    }
}
