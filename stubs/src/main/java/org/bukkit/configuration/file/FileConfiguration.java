// Stands in for the game server's configuration: values under dotted paths, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    protected Map<String, Object> root = new LinkedHashMap<>();
    private FileConfiguration defaults;
    private boolean copyDefaults;

    /**
     * Returns the value at the path, or the default's value when the path holds none.
     */
    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        Map<String, Object> section = root;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(keys[i], child);
            }
            section = (Map<String, Object>) child;
        }
        // A null value is kept as the key mapped to null, which save writes out, unlike Bukkit,
        // where set with null removes the key.
        section.put(keys[keys.length - 1], value);
    }

    public void setDefaults(FileConfiguration defaultValues) {
        this.defaults = defaultValues;
    }

    public FileConfiguration options() {
        return this;
    }

    /**
     * When true, save writes the defaults too, under the values that are set.
     */
    public FileConfiguration copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(copyDefaults && defaults != null ? merge(defaults.root, root) : root));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> base, Map<String, Object> values) {
        Map<String, Object> merged = new LinkedHashMap<>(base);
        values.forEach((key, value) -> merged.put(key, value instanceof Map && base.get(key) instanceof Map
                ? merge((Map<String, Object>) base.get(key), (Map<String, Object>) value) : value));
        return merged;
    }
}
