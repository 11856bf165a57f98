/*
 * Tests KeenMetrics against a local receiver: proxy properties route plain-HTTP requests to it,
 * and each post arrives in a shared queue as the plugin name, a space and the body. Plugin data
 * folders sit under one temporary root per test, whose KeenMetrics/config.yml holds the settings
 * shared by every plugin.
 */
package com.obvolin;

import static org.junit.Assert.*;

import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvolin.json.JSONString;
import metrics.MetricsServer;
import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class KeenMetricsTest {
    /**
     * Static so the one receiver from startReceiver feeds every test.
     */
    private static final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    @Rule
    public TemporaryFolder plugins = new TemporaryFolder();

    @BeforeClass
    public static void startReceiver() throws Exception {
        System.setProperty("http.proxyHost", "localhost");
        // Port 0 lets the system pick a free port, which then becomes the proxy port.
        System.setProperty("http.proxyPort", "" + MetricsServer.start(0, posts::add).getAddress().getPort());
    }

    private KeenMetrics metrics(String name) throws Exception {
        // Sibling folders under the root, so all plugins of a test share its
        // KeenMetrics/config.yml.
        return new KeenMetrics(new JavaPlugin(name, "1.2", this.plugins.newFolder(name)));
    }

    @Test
    public void sharedConfigIsMadeOnceForAllPlugins() throws Exception {
        String id = metrics("First").getServerId();
        Path config = this.plugins.getRoot().toPath().resolve("KeenMetrics/config.yml");
        String written = Files.readString(config);
        assertTrue(written, written.contains("opt-out: false"));
        UUID.fromString(id);
        assertEquals(id, metrics("Second").getServerId());
        // An unchanged file shows the second plugin reused the config instead of rewriting it.
        assertEquals(written, Files.readString(config));
    }

    @Test
    public void startPostsServerFieldsWithReportersOnTopAsJson() throws Exception {
        System.setProperty("os.arch", "amd64");
        Bukkit.getOnlinePlayers().add("Steve");
        KeenMetrics metrics = metrics("Reporting");
        JSONString list = () -> "[1,\"a\"]";
        // The second map's text replaces the first's; its quote, backslash and newline test
        // escaping.
        for (var data : List.of(Map.of("version", "v", "text", 1), Map.of("text", "\"\u00e9\\\n", "list", list))) {
            metrics.registerMetricReporter(new KeenMetrics.KeenMetricReporter() {
                @Override
                public HashMap<String, Object> getData() {
                    return new HashMap<>(data);
                }
            });
        }
        metrics.start();

        String post = posts.poll(10, TimeUnit.SECONDS);
        assertTrue(post, post.startsWith("Reporting {"));
        // Skips the 10 characters of "Reporting " before the JSON.
        var json = new ObjectMapper().readTree(post.substring(10));
        // Keys shared by reporters or with server fields are replaced, not added, so the count
        // stays fixed.
        assertEquals(12, json.size());
        assertEquals(metrics.getServerId(), json.get("uuid").asText());
        assertEquals(1, json.get("online").asInt());
        assertEquals("v", json.get("version").asText());
        assertEquals("x86_64", json.get("osarch").asText());
        assertEquals("\"\u00e9\\\n", json.get("text").asText());
        assertEquals("[1,\"a\"]", json.get("list").toString());
    }

    @Test
    public void optOutStopsAllPosting() throws Exception {
        Files.writeString(this.plugins.newFolder("KeenMetrics").toPath().resolve("config.yml"), "opt-out: true");
        metrics("OptedOut").start();
        assertNull(posts.poll(2, TimeUnit.SECONDS));
    }
}
