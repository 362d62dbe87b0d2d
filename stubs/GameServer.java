// A stand-in for the game's server (the real one is not part of this project), for runs and
// tests on this machine: an HTTP server on 127.0.0.1 that answers GET /regulamin with the licence
// agreement and GET /wersja with the version answer, each read from a file the run gives it.
// Usage: java stubs/GameServer.java PORT LICENCE_FILE VERSION_FILE
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class GameServer {
	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		serve(server, "/regulamin", Path.of(args[1]));
		serve(server, "/wersja", Path.of(args[2]));
		// The game's client keeps its connections open, so each gets its own thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("GameServer listening on 127.0.0.1:" + port);
	}

	private static void serve(HttpServer server, String path, Path file) {
		server.createContext(path, exchange -> {
			byte[] body = Files.readAllBytes(file);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}
}
