/*
 * Handles the /captcha command a player types to prove they are human. It finds the player's
 * CaptchaPlayer and compares the first argument with the code stored for that player in Main's
 * validation map. A wrong code costs one of the player's remaining attempts. A right code marks
 * the player and records the pass through the active DataHandler.
 */
package me.jose.botcaptcha;

import fr.xephi.authme.api.v3.AuthMeApi;

import me.jose.botcaptcha.objects.CaptchaPlayer;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;

public class Cmd extends BukkitCommand {

    /**
     * Gives the command the name "captcha"; Main puts it into the server's command map at enable
     * time.
     */
    Cmd() {
        super("captcha");
    }

    private Main plugin = Main.getInstance();

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Console and command-block senders get no reply, and the command still reports success,
        // so Bukkit prints no usage text.
        if (!(sender instanceof Player)) {
            return true;
        }

        Player p = (Player) sender;
        CaptchaPlayer player = Main.getInstance().getCaptchaPlayer(p.getName());
        // A player who is already validated cannot enter another code, so their attempt count
        // stays as it is.
        if (player.isValidate()) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.already-vericated")));
            return true;
        }
        if (args.length == 0) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.args")));
            return true;
        }

        // The comparison ignores case, so typing "AbC" matches a stored "abc".
        if (!args[0].equalsIgnoreCase(plugin.getValidation().get(plugin.getCaptchaPlayer(p.getName())))) {
            // Each wrong code costs one attempt: with 3 remaining, a miss leaves 2 and %remaining%
            // in the reply shows 2. At 0 or below, the player is kicked instead.
            plugin.getCaptchaPlayer(p.getName()).setRemaining(plugin.getCaptchaPlayer(p.getName()).getRemaining() - 1);
            if (plugin.getCaptchaPlayer(p.getName()).getRemaining() <= 0) {
                p.kickPlayer(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.kick-attempts")));
                return true;
            }
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.captcha-fail").replaceAll("%remaining%", String.valueOf(plugin.getCaptchaPlayer(p.getName()).getRemaining()))));
            return true;
        }
        plugin.getCaptchaPlayer(p.getName()).setLogued(true);
        Main.getInstance().getDataManager().setCaptcha(p, true);
        // %user-status% becomes the login text when AuthMe already knows the name and the register
        // text otherwise.
        p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("messages.captcha-fine").replaceAll("%user-status%", AuthMeApi.getInstance().isRegistered(p.getName()) ? plugin.getConfig().getString("messages.user-status.login") : plugin.getConfig().getString("messages.user-status.register"))));
        return true;
    }
}
