/*
 * Keeps each player's captcha flag in the data file under players.<name>. Every write is saved and
 * the file reloaded at once, so later reads see what is on disk.
 */
package me.jose.botcaptcha.database;

import me.jose.botcaptcha.Main;

import org.bukkit.entity.Player;

public class FlatFile implements DataHandler{

    @Override
    public void registerPlayer(Player p) {
        // A new entry starts as false, meaning the captcha has not been passed yet.
        Main.getInstance().getDataFile().getData().set("players." + p.getName(), false);
        Main.getInstance().getDataFile().saveData();
        Main.getInstance().getDataFile().reloadData();
    }

    @Override
    public void setCaptcha(Player p, boolean value) {
        Main.getInstance().getDataFile().getData().set("players." + p.getName(), value);
        Main.getInstance().getDataFile().saveData();
        Main.getInstance().getDataFile().reloadData();
    }

    @Override
    public boolean hasCaptcha(Player p) {
        return Main.getInstance().getDataFile().getData().getBoolean("players." + p.getName());
    }

    @Override
    public boolean isRegistered(Player p) {
        // Any stored value counts as registered, even false; hasCaptcha gives false both for a
        // missing entry and for a false one.
        return Main.getInstance().getDataFile().getData().get("players." + p.getName()) != null;
    }



}
