/*
 * Keeps the plugin's data.yml as a YAML configuration, with the data.yml bundled in the plugin as
 * its defaults. getData loads the file lazily on first use, and saveData writes the loaded
 * configuration back to that file.
 */
package me.jose.botcaptcha.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import me.jose.botcaptcha.Main;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataFile {
	
	private FileConfiguration data;
    private File dataFile;
    
    public FileConfiguration getData() {
        if (this.data == null) {
            this.reloadData();
        }
        return this.data;
    }
    
    public void reloadData() {
        // The file path is only built on the first load, so later reloads reread the same file.
        if (data == null) {
            dataFile = new File(Main.getInstance().getDataFolder(), "data.yml");
        }
        data = YamlConfiguration.loadConfiguration(dataFile);
        try {
            // The bundled resource is read as UTF-8 and set as defaults. If this step fails, the
            // error is printed and the file's own values stay loaded with no defaults.
            final Reader defConfigStream = new InputStreamReader(Main.getInstance().getResource("data.yml"), "UTF8");
            final YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            data.setDefaults(defConfig);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void saveData() {
        try {
            this.data.save(this.dataFile);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public void registerdata() {
        dataFile = new File(Main.getInstance().getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            // When no file exists yet, copyDefaults turns the bundled defaults into real values,
            // so the save writes out a complete starting file.
            this.getData().options().copyDefaults(true);
            this.saveData();
        }
    }

}
