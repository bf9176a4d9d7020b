// Stand-in for the site's API and its mailing list, outside servers that can't be had here (see
// README.md). A small HTTP server on loopback that serves a content folder:
//   GET  api/page/<name>/   pages/<name>.json, a JSON array of {title, src}
//   GET  api/index/         index.json, {img, covertxt}
//   GET  api/news/list/     news.json, a JSON array of events; ?cover=y keeps those whose cover is y
//   GET  anything else      the file at that path in the folder (the images)
//   POST api/page/contribute/ with act=1   records the contribution's fields
//   POST subscribe/post     records the EMAIL
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteServer implements HttpHandler {

	private static final Pattern PAGE = Pattern.compile("/api/page/([a-z]+)/?");

	/** The fields of each contribution posted, oldest first. */
	public final List<Map<String, String>> contributions = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** The EMAIL of each subscription posted, oldest first. */
	public final List<String> subscriptions = Collections.synchronizedList(new ArrayList<String>());

	public volatile File folder;
	private final HttpServer server;

	/** Serves folder on loopback at port, or at a free port when port is 0. */
	public SiteServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The site address, ending in a slash. */
	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
	}

	/** Stops serving; a new SiteServer may take the port again. */
	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Matcher page = PAGE.matcher(path);
			if ("POST".equals(exchange.getRequestMethod())) {
				Map<String, String> form = form(exchange.getRequestBody());
				if (path.startsWith("/api/page/contribute") && "1".equals(form.get("act"))) {
					contributions.add(form);
				} else if (path.startsWith("/subscribe/post")) {
					subscriptions.add(form.get("EMAIL"));
				} else {
					answer(exchange, 404, "not found");
					return;
				}
				answer(exchange, 200, "[]");
			} else if (page.matches()) {
				file(exchange, "pages/" + page.group(1) + ".json");
			} else if (path.matches("/api/index/?")) {
				file(exchange, "index.json");
			} else if (path.matches("/api/news/list/?")) {
				JSONArray news = new JSONArray(read("news.json"));
				if ("cover=y".equals(exchange.getRequestURI().getQuery())) {
					JSONArray cover = new JSONArray();
					for (int i = 0; i < news.length(); i++) {
						JSONObject item = news.getJSONObject(i);
						if ("y".equals(item.optString("cover"))) {
							cover.put(item);
						}
					}
					news = cover;
				}
				answer(exchange, 200, news.toString());
			} else {
				file(exchange, path.substring(1));
			}
		} catch (Exception e) {
			answer(exchange, 500, String.valueOf(e));
		}
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8);
	}

	private void file(HttpExchange exchange, String name) throws IOException {
		File file = new File(folder, name);
		if (!file.isFile()) {
			answer(exchange, 404, "not found");
			return;
		}
		send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static Map<String, String> form(InputStream body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = body.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
