package com.drarivio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Serves a folder (by default the stand-in ad server stubs/adserver) on 127.0.0.1:8765, as drarivio_server names it. */
public class FeedServer {
	private static HttpServer server;

	public static void start() throws IOException {
		start(new File("stubs/adserver"));
	}

	public static void start(final File dir) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File f = new File(dir, ex.getRequestURI().getPath());
				byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
				boolean ok = f.isFile() || ex.getRequestURI().getPath().equals("/event");
				ex.sendResponseHeaders(ok ? 200 : 404, body.length > 0 ? body.length : -1);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public static void stop() {
		if (server != null) server.stop(0);
		server = null;
	}
}
