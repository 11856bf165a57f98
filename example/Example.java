// Example: a plugin using KeenMetrics on a server with two players online.
import java.io.File;
import java.util.*;

import com.obvolin.KeenMetrics;
import com.obvolin.json.JSONString;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Example {
	public static void main(String[] args) {
		// Optional arguments: plugin name, version (default 1.0) and data folder (default
		// target/plugins/ plus the name).
		String name = args.length > 0 ? args[0] : "Example";
		File dataFolder = new File(args.length > 2 ? args[2] : "target/plugins/" + name);
		dataFolder.mkdirs();
		// Two names join the shared online-player collection before KeenMetrics is built.
		Bukkit.getOnlinePlayers().addAll(List.of("Alex", "Steve"));

		KeenMetrics metrics = new KeenMetrics(new JavaPlugin(name, args.length > 1 ? args[1] : "1.0", dataFolder));
		metrics.registerMetricReporter(new KeenMetrics.KeenMetricReporter() {
			@Override
			public HashMap<String, Object> getData() {
				// Written through JSONObject, 12 stays a bare number and the JSONString text goes
				// in as a raw array, not a quoted string.
				return new HashMap<>(Map.of("shops", 12, "tags", (JSONString) () -> "[\"pvp\"]"));
			}
		});
		metrics.start();
		System.out.println("server-id: " + metrics.getServerId());
	}
}
