// Stands in for AuthMe's event fired, off the server thread, before a player logs in.
package fr.xephi.authme.events;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class AuthMeAsyncPreLoginEvent extends PlayerEvent {

    private boolean canLogin = true;

    public AuthMeAsyncPreLoginEvent(Player player) {
        super(player);
    }

    public boolean canLogin() {
        return canLogin;
    }

    public void setCanLogin(boolean canLogin) {
        this.canLogin = canLogin;
    }
}
