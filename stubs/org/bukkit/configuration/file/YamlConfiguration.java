// Stand-in for the Bukkit server API, which no registry serves.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
	private final Yaml yaml = new Yaml();
	private Map<String, Object> values = new HashMap<>();

	public void load(File file) throws IOException {
		Map<String, Object> loaded = this.yaml.load(Files.readString(file.toPath()));
		this.values = loaded == null ? new HashMap<>() : loaded;
	}

	public void save(File file) throws IOException {
		Files.writeString(file.toPath(), this.yaml.dumpAsMap(this.values));
	}

	/**
	 * Dotted paths stay one flat key here, unlike Bukkit, which nests sections by dots.
	 */
	public void set(String path, Object value) {
		this.values.put(path, value);
	}

	public String getString(String path) {
		return Objects.toString(this.values.get(path), null);
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(this.values.get(path));
	}
}
