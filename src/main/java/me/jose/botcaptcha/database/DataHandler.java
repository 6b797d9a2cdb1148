/*
 * Storage contract for each player's registration and captcha-passed flag, keyed by Player.
 */
package me.jose.botcaptcha.database;

import org.bukkit.entity.Player;

public interface DataHandler {

    void registerPlayer(Player p);
    void setCaptcha(Player p, boolean value);
    boolean hasCaptcha(Player p);
    boolean isRegistered(Player p);


}
