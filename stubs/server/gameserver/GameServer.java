/*
 * Stand-in for the game's server, which can't be had here. It serves the content of a folder
 * (message.txt, games.txt, promotions.txt, news.txt, version.txt; see stubs/server/data) behind
 * HTTP Digest authentication, and draws a plain coloured PNG for every image it is asked for.
 *
 * Start it with GameServer.start(folder): it listens on 127.0.0.1 on a free port. Callers then set
 * the System properties http.proxyHost=127.0.0.1 and http.proxyPort=<port()>, so every request of
 * the game arrives here whatever host its URL names; requests are routed by the URL's path.
 * The folder is read again on each request.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class GameServer {
	static final String REALM = "helpout", USER = "YOUR_USERNAME", PASSWORD = "YOUR_PASSWORD";
	static final String HOST = "http://www.service-host.example";
	static final Pattern FIELD = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|[^,\\s]*)");

	private final File dataDir;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Set<String> nonces = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();

	private GameServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
	}

	public static GameServer start(File dataDir) throws IOException {
		GameServer s = new GameServer(dataDir);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			if (!authorized(ex.getRequestMethod(), ex.getRequestHeaders().getFirst("Authorization"))) {
				byte[] b = new byte[16];
				random.nextBytes(b);
				String nonce = hex(b);
				nonces.add(nonce);
				ex.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\"");
				ex.sendResponseHeaders(401, -1);
				return;
			}
			String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
			switch (path) {
				case "/blocked/xs.android.php":
					send(ex, "application/xml; charset=ISO-8859-1", blocked(tag(req, "action"), req).getBytes(StandardCharsets.ISO_8859_1));
					break;
				case "/notifications/xs.android.notif.php":
				case "/notifications_kindle/xs.android.notif.php":
					send(ex, "application/xml; charset=ISO-8859-1", notifications(tag(req, "action"), req).getBytes(StandardCharsets.ISO_8859_1));
					break;
				case "/blocked/viewImage.php":
				case "/notifications/viewImage.notif.php":
				case "/notifications_kindle/viewImage.notif.php":
					send(ex, "image/png", png(String.valueOf(query)));
					break;
				default:
					if (path.startsWith("/icons/")) {
						send(ex, "image/png", png(path.substring("/icons/".length())));
					} else {
						ex.sendResponseHeaders(404, -1);
					}
			}
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	/** Checks an "Authorization: Digest ..." header, with or without qop. */
	private boolean authorized(String method, String header) {
		if (header == null || !header.startsWith("Digest ")) {
			return false;
		}
		Map<String, String> f = new HashMap<>();
		Matcher m = FIELD.matcher(header.substring(7));
		while (m.find()) {
			f.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
		}
		String nonce = f.get("nonce"), qop = f.get("qop");
		if (!USER.equals(f.get("username")) || nonce == null || !nonces.contains(nonce)) {
			return false;
		}
		String ha1 = md5(USER + ":" + f.get("realm") + ":" + PASSWORD), ha2 = md5(method + ":" + f.get("uri"));
		String expected = qop == null ? md5(ha1 + ":" + nonce + ":" + ha2)
				: md5(ha1 + ":" + nonce + ":" + f.get("nc") + ":" + f.get("cnonce") + ":" + qop + ":" + ha2);
		return expected.equals(f.get("response"));
	}

	private String blocked(String action, String req) throws IOException {
		StringBuilder sb = new StringBuilder("<response>");
		switch (action) {
			case "Messages":
				List<String[]> msg = read("message.txt");
				if (!msg.isEmpty()) {
					sb.append(message(msg.get(0)));
				}
				break;
			case "MoreGames":
			case "MoreGamesHP":
				List<String[]> games = read("games.txt");
				for (String[] g : action.equals("MoreGames") ? games : games.subList(0, Math.min(1, games.size()))) {
					sb.append("<moregame id=\"").append(esc(f(g, 0))).append("\">").append(el("description", f(g, 1)))
							.append(el("price", f(g, 2))).append(el("link", f(g, 3)))
							.append(el("icon", HOST + "/blocked/viewImage.php?idMoreGame=" + f(g, 0))).append("</moregame>");
				}
				break;
			case "CrossPromotion":
				List<String> used = new ArrayList<>();
				for (String code : tag(req, "cpcodes").split(",")) {
					used.add(code.trim());
				}
				for (String[] p : read("promotions.txt")) {
					if (!used.contains(f(p, 0))) {
						sb.append(message(p));
						if (!f(p, 4).isEmpty()) {
							sb.append(el("icon", HOST + "/icons/" + f(p, 4)));
						}
						break;
					}
				}
				break;
		}
		return sb.append("</response>").toString();
	}

	private String notifications(String action, String req) throws IOException {
		StringBuilder sb = new StringBuilder("<response>");
		List<String[]> news = read("news.txt");
		news.sort((a, b) -> f(b, 1).compareTo(f(a, 1)));
		switch (action) {
			case "NewsCount":
				String since = tag(req, "since");
				long count = news.stream().filter(n -> f(n, 1).compareTo(since) > 0).count();
				List<String[]> version = read("version.txt");
				sb.append("<count value=\"").append(count).append("\"/><versione value=\"")
						.append(esc(version.isEmpty() ? "" : f(version.get(0), 0))).append("\"/>");
				break;
			case "News":
				for (String[] n : news) {
					sb.append("<new id=\"").append(esc(f(n, 0))).append("\">").append(el("title", f(n, 2)))
							.append(el("data", f(n, 1))).append(el("text", f(n, 3))).append(el("link", f(n, 4))).append("</new>");
				}
				break;
		}
		return sb.append("</response>").toString();
	}

	/** code, text, link, title of a "code | title | text | link" line. */
	private static String message(String[] m) {
		return el("code", f(m, 0)) + el("text", f(m, 2)) + el("link", f(m, 3)) + el("title", f(m, 1));
	}

	/** The lines of a data file split on "|", skipping blank lines and # comments; empty when missing. */
	private List<String[]> read(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		File file = new File(dataDir, name);
		if (!file.isFile()) {
			return rows;
		}
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.trim().startsWith("#")) {
				rows.add(Arrays.stream(line.split("\\|")).map(String::trim).toArray(String[]::new));
			}
		}
		return rows;
	}

	private static String f(String[] fields, int i) {
		return i < fields.length ? fields[i] : "";
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1).trim() : "";
	}

	private static String el(String name, String text) {
		return "<" + name + ">" + esc(text) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A 64x64 solid square PNG whose colour is taken from the key. */
	static byte[] png(String key) throws IOException {
		int size = 64, row = 1 + size * 3;
		byte[] rgb = digest(key), raw = new byte[size * row];
		for (int i = 0; i < raw.length; i++) {
			int x = i % row;
			raw[i] = x == 0 ? 0 : rgb[(x - 1) % 3];
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		d.write(typeBytes);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	private static byte[] digest(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.ISO_8859_1));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String s) {
		return hex(digest(s));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
