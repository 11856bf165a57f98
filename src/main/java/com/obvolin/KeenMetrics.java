/*
 * Collects server and environment facts, plus entries from registered reporters, and POSTs them as
 * one JSON object to a metrics URL ending in the plugin's name. The constructor loads or creates
 * config.yml, and a new file gets a random server-id and opt-out false. start() runs
 * updateServerData off the main thread on a fixed period. Each run checks opt-out, fills the
 * server fields, merges each reporter's map and posts the result.
 */
package com.obvolin;

import com.obvolin.json.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class KeenMetrics {
    private final JavaPlugin plugin;
    private final YamlConfiguration keenMetricsFile;
    private final ArrayList<KeenMetricReporter> metricReporters = new ArrayList<>();

    public KeenMetrics(JavaPlugin plugin) {
        this.plugin = plugin;
        this.keenMetricsFile = new YamlConfiguration();
        this.loadConfig();
    }

    private void loadConfig() {
        // "../KeenMetrics" is resolved from the plugin's data folder, so the folder sits beside it
        // rather than inside it.
        File file = new File(this.plugin.getDataFolder(), "../KeenMetrics");

        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(file, "config.yml");

        // Checked before createNewFile, so defaults are written only on first creation and an
        // existing server-id and opt-out are kept.
        boolean newGen = !file.exists();

        try {
            if (newGen) {
                file.createNewFile();
            }

            this.keenMetricsFile.load(file);

            if (newGen) {
                this.keenMetricsFile.set("server-id", UUID.randomUUID().toString());
                this.keenMetricsFile.set("opt-out", false);

                this.keenMetricsFile.save(file);
            }
        } catch (Exception e) {
            // On failure the config stays empty or partial: getServerId then gives null and
            // opt-out reads as false.
            e.printStackTrace();
        }
    }

    private void postData(JSONObject jsonObject) throws IOException {
        URL url = new URL("http://metrics.keenmetrics.example/updates/" + this.plugin.getName());
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        con.setRequestMethod("POST");
        con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        con.setRequestProperty("Content-Type", "application/json");
        con.setRequestProperty("User-Agent", "KeenMetrics/1.0");
        con.setRequestProperty("Accept", "application/json");
        con.setRequestProperty("Connection", "Close");


        String body = jsonObject.toString();

        con.setDoOutput(true);
        try {
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(body.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            // getInputStream sends the request and throws IOException for error status codes. The
            // response body is read to the end and discarded.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            while (in.readLine() != null) { }
            in.close();
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            con.disconnect();
        }
    }

    private void putServerMetrics(JSONObject data){
        data.put("uuid", getServerId());
        data.put("online", Bukkit.getOnlinePlayers().size());
        data.put("version", this.plugin.getDescription().getVersion());
        data.put("auth", Bukkit.getOnlineMode());
        data.put("bukkit",  Bukkit.getVersion());

        String osname = System.getProperty("os.name");
        String osarch = System.getProperty("os.arch");
        String osversion = System.getProperty("os.version");
        String javaVersion = System.getProperty("java.version");
        int coreCount = Runtime.getRuntime().availableProcessors();

        // Maps "amd64" to "x86_64" so both spellings report the same architecture.
        if (osarch.equals("amd64")) {
            osarch = "x86_64";
        }

        data.put("osname", osname);
        data.put("osarch", osarch);
        data.put("osversion", osversion);
        data.put("jversion", javaVersion);
        data.put("cores", coreCount);
    }

    private void updateServerData(){
        if (this.keenMetricsFile.getBoolean("opt-out")) {
            return;
        }

        JSONObject object = new JSONObject();
        putServerMetrics(object);

        // Reporter entries are put after the server fields, so a reporter key such as "online"
        // replaces the built-in value. A later reporter likewise overwrites an earlier one's key.
        for(KeenMetricReporter metricReporter: this.metricReporters){
            for (Map.Entry<String, Object> entry : metricReporter.getData().entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
        }

        try {
            // Nothing is retried, so a failed post waits for the next scheduled run.
            this.postData(object);
        } catch (IOException e) {
            // Failed submissions are silently ignored
        }
    }

    public void registerMetricReporter(KeenMetricReporter reporter) {
        this.metricReporters.add(reporter);
    }

    public String getServerId() {
        return this.keenMetricsFile.getString("server-id");
    }

    public void start() {
        // Delay 0 sends the first report at once. The period of 12000 ticks is ten minutes at 20
        // ticks per second.
        Bukkit.getScheduler().scheduleAsyncRepeatingTask(plugin, new Runnable() {
            @Override
            public void run() {
                KeenMetrics.this.updateServerData();
            }
        }, 0L, 12000L);
    }

    /**
     * getData is called once per run and its entries are iterated, so it must not return null.
     */
    public static abstract class KeenMetricReporter {
        public abstract HashMap<String, Object> getData();
    }

}
