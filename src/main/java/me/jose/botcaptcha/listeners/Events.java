/*
 * Runs the captcha flow for each player. On join, a CaptchaPlayer is added to the plugin's player
 * list, a random code is stored for it in the validation map, and a chat message that shows the
 * code on hover is sent and then repeated on a timer until the player is validated. Until then,
 * interactions are cancelled and AuthMe logins are refused, and repeated refusals lead to a kick.
 * With settings.only-once, players already recorded as having passed are validated at once. On
 * quit or kick, both collections drop the player.
 */
package me.jose.botcaptcha.listeners;

import fr.xephi.authme.api.v3.AuthMeApi;
import fr.xephi.authme.events.AuthMeAsyncPreLoginEvent;

import java.security.SecureRandom;
import java.sql.SQLException;

import me.jose.botcaptcha.Main;
import me.jose.botcaptcha.database.MySQL;
import me.jose.botcaptcha.objects.CaptchaPlayer;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class Events implements Listener {
	
	private static final SecureRandom RANDOM = new SecureRandom();
	
	@EventHandler
	public void onLogin(AuthMeAsyncPreLoginEvent e) {
		Player p = e.getPlayer();
		// This only acts when AuthMe would allow the login. An unvalidated player is refused, and
		// each refusal lowers login_without_captcha by one; the kick fires when it reaches exactly
		// 0. For example, with kick-attempts at 3, the third refused login kicks the player.
		if(e.canLogin()) {
			CaptchaPlayer player = Main.getInstance().getCaptchaPlayer(p.getName());
			if(player.isValidate()) return;
			e.setCanLogin(false);
			player.setLogin_without_captcha(player.getLogin_without_captcha()-1);
			if(player.getLogin_without_captcha() == 0 ) {
				// The pre-login event is asynchronous, so the kick is handed to the scheduler to
				// run on the server thread.
				Bukkit.getScheduler().runTask(Main.getInstance(), new Runnable() {
					
					@Override
					public void run() {
						p.kickPlayer(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.kick-attempts")));
					}
				});
			}
			p.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.need-to-captcha-first")));
		}
	}

	
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		// A new CaptchaPlayer is made on every join, so the validated flag and the attempt
		// counters restart each session.
		CaptchaPlayer player = new CaptchaPlayer(p.getName());
		Main.getInstance().getPlayers().add(player);
		
        if(Main.getInstance().getConfig().getBoolean("settings.only-once")) {
        	
        	
        	// When MySQL is the configured type, a closed connection is reopened before the data
        	// manager is queried.
        	if(Main.getInstance().getConfig().getString("database.type").equalsIgnoreCase("MySQL")) {
    			try {
    				if(MySQL.getConnection().isClosed()) {
    					MySQL.refreshConnection();
    				}
    			} catch (SQLException e1) {
    				e1.printStackTrace();
    			}
        	}
        	
			// First-time players are recorded but still get a captcha. Recorded players who
			// already passed are marked validated and get a message whose %user-status% depends on
			// whether AuthMe has them registered.
			if(!Main.getInstance().getDataManager().isRegistered(p)) {
				Main.getInstance().getDataManager().registerPlayer(p);
			}else if(Main.getInstance().getDataManager().hasCaptcha(p)) {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.no-need-captcha").replaceAll("%user-status%", AuthMeApi.getInstance().isRegistered(p.getName()) ? 
						Main.getInstance().getConfig().getString("messages.user-status.login") : Main.getInstance().getConfig().getString("messages.user-status.register"))));
				Bukkit.getConsoleSender().sendMessage("Login");
				player.setLogued(true);
				return;
			}
			
        	String addition = Main.getInstance().getConfig().getString("settings.random-code-addition");
    		// The code is a number from 0 to 7999 followed by the configured suffix; for example,
    		// 4217 with the suffix "a" gives "4217a".
    		String random_code = RANDOM.nextInt(8000)+addition;
    		// The code must be stored before captcha(p) runs, because the hover text reads it from
    		// the validation map.
    		Main.getInstance().getValidation().put(player, random_code);
    		p.spigot().sendMessage(captcha(p));
    
    	
    		check(p);
	     return;
        }
		
		String addition = Main.getInstance().getConfig().getString("settings.random-code-addition");
		String random_code = RANDOM.nextInt(8000)+addition;
		Main.getInstance().getValidation().put(player, random_code);
		p.spigot().sendMessage(captcha(p));
	
	
		check(p);
		
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		CaptchaPlayer player = Main.getInstance().getCaptchaPlayer(e.getPlayer().getName());
		if(player.isValidate()) return;
		// Every interaction is cancelled until the player is validated.
		e.setCancelled(true);
		
	}
	
	
	@EventHandler
	public void onLeave(PlayerQuitEvent e) {
		// The player's code and record are both dropped, so a later join starts from a new record.
		Main.getInstance().getValidation().remove(Main.getInstance().getCaptchaPlayer(e.getPlayer().getName()));
		Main.getInstance().getPlayers().remove(Main.getInstance().getCaptchaPlayer(e.getPlayer().getName()));
	}
	
	@EventHandler
	public void onKick(PlayerKickEvent e) {
		Main.getInstance().getValidation().remove(Main.getInstance().getCaptchaPlayer(e.getPlayer().getName()));
		Main.getInstance().getPlayers().remove(Main.getInstance().getCaptchaPlayer(e.getPlayer().getName()));
	}
	

	/**
	 * The visible text is messages.captcha. The code only appears in the hover text, where
	 * %captcha% in messages.hover-captcha is replaced by the player's stored code.
	 */
	private BaseComponent captcha(Player p) {
		TextComponent jsonString = new TextComponent(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.captcha")));
		jsonString.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', Main.getInstance().getConfig().getString("messages.hover-captcha").replaceAll("%captcha%",
				Main.getInstance().getValidation().get(Main.getInstance().getCaptchaPlayer(p.getName()))))).create()));
		return jsonString;
	}
	
	
	/**
	 * Seconds are turned into ticks at 20 per second, so a time-message of 30 gives a first send
	 * after 600 ticks and then one every 600 ticks. The task cancels itself once the player has no
	 * record or is validated.
	 */
	private void check(Player p) {
		new BukkitRunnable() {
			
			@Override
			public void run() {
			
				if(Main.getInstance().getCaptchaPlayer(p.getName()) != null 
						&& !Main.getInstance().getCaptchaPlayer(p.getName()).isValidate())
					p.spigot().sendMessage(captcha(p));
				else {
					this.cancel();
				}
			}
		}.runTaskTimer(Main.getInstance(), (Main.getInstance().getConfig().getInt("settings.time-message")*20), (Main.getInstance().getConfig().getInt("settings.time-message")*20));
		
	}
	

}
