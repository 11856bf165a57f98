// Stand-in for the Bukkit server API, which no registry serves.
package org.bukkit;

import java.util.Collection;
import java.util.concurrent.*;

import org.bukkit.plugin.java.JavaPlugin;

public final class Bukkit {
	private static final Collection<String> onlinePlayers = new CopyOnWriteArrayList<>();

	/** Names, added as players join. */
	public static Collection<String> getOnlinePlayers() {
		return onlinePlayers;
	}

	public static boolean getOnlineMode() {
		return true;
	}

	public static String getVersion() {
		return "stand-in";
	}

	public static Scheduler getScheduler() {
		return new Scheduler();
	}

	public static final class Scheduler {
		/** On a new thread, which keeps the JVM up: after delay, then every period ticks (20 a second). */
		public void scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
			Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
		}
	}
}
