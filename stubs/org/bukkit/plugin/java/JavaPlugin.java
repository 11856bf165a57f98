// Stand-in for the Bukkit server API, which no registry serves.
package org.bukkit.plugin.java;

import java.io.File;

public class JavaPlugin {
	private final String name;
	private final String version;
	private final File dataFolder;

	/**
	 * Bukkit's JavaPlugin has no constructor taking name, version and folder.
	 */
	public JavaPlugin(String name, String version, File dataFolder) {
		this.name = name;
		this.version = version;
		this.dataFolder = dataFolder;
	}

	public String getName() {
		return this.name;
	}

	public File getDataFolder() {
		return this.dataFolder;
	}

	public Description getDescription() {
		return new Description();
	}

	public final class Description {
		public String getVersion() {
			return JavaPlugin.this.version;
		}
	}
}
