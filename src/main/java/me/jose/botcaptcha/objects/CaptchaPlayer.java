/*
 * Holds one player's captcha state: the name, a validated flag that starts false and is changed
 * only through setLogued, and two counters that both start at settings.kick-attempts. The login
 * listener counts login_without_captcha down on each refused login.
 */
package me.jose.botcaptcha.objects;

import me.jose.botcaptcha.Main;

public class CaptchaPlayer {
	
	private boolean isValidate;
	private String name;
	private int remaining;
	private int login_without_captcha;
	
	
	public CaptchaPlayer(String name) {
		this.name = name;
		this.isValidate = false;
		this.remaining = Main.getInstance().getConfig().getInt("settings.kick-attempts");
		this.login_without_captcha = Main.getInstance().getConfig().getInt("settings.kick-attempts");
	}
	
	
	public void setLogued(boolean value) {
		this.isValidate = value;
	}
	
	public boolean isValidate() {
		return isValidate;
	}
	
	
	public int getRemaining() {
		return remaining;
	}

	public void setRemaining(int amount) {
		remaining = amount;
	}
	
	public String getName() {
		return name;
	}
	
	public void setLogin_without_captcha(int value) {
		this.login_without_captcha = value;
	}
	
	public int getLogin_without_captcha() {
		return login_without_captcha;
	}

}
