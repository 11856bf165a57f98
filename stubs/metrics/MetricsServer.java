// Stand-in for the KeenMetrics metrics server, which can't be had here.
package metrics;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.Consumer;

import com.sun.net.httpserver.HttpServer;

public class MetricsServer {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), System.out::println);
	}

	/** Answers a post to /updates/PLUGIN with 200, handing on a line: PLUGIN and the body. */
	public static HttpServer start(int port, Consumer<String> posts) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/updates/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			posts.accept(exchange.getRequestURI().getPath().substring(9) + " " + body);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return server;
	}
}
