// Backend replacement (the real server cannot be reached): a plain-JDK HTTP server that answers the
// client's API at /api (form-encoded POST, JSON replies), hosts placeholder APKs at /download/ (POST or
// GET with Range and ETag), generated images at /img/, uploaded avatars at /icon/ and small web pages
// (game detail pages, invite pages). State lives in memory, seeded from stubs/backend/seed.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendServer {
	public static final String DEFAULT_DATA = "stubs/backend/seed.json";

	private final HttpServer server;
	private final ExecutorService pool;
	private final Api api;

	private BackendServer(int port, File data) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String seed = new String(Files.readAllBytes(data.toPath()), "UTF-8");
		api = new Api("http://localhost:" + server.getAddress().getPort(), seed);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-http");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", "error".getBytes("UTF-8"));
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	/** Starts on the port (0 = a free one), seeded from stubs/backend/seed.json under the working directory. */
	public static BackendServer start(int port) {
		return start(port, new File(DEFAULT_DATA));
	}

	public static BackendServer start(int port, File data) {
		try {
			return new BackendServer(port, data);
		} catch (IOException e) {
			throw new IllegalStateException("backend replacement could not start: " + e, e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value to give the app in system property "kfsy.api.url". */
	public String apiUrl() {
		return "http://localhost:" + getPort() + "/api";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	// ------------------------------------------------------------ for tests: what the client cannot do

	/** The last SMS code "sent" to this user (getCode or get_code_by_token), or null. */
	public String lastSmsCode(String username) {
		synchronized (api) {
			String[] c = api.sms.get(username);
			return c == null ? null : c[0];
		}
	}

	/** Sets the app version getAppVersion reports (85 = the client's own, so no update prompt). */
	public void setAppVersion(int vercode, boolean force) {
		synchronized (api) {
			api.version.put("vercode", (long) vercode);
			api.version.put("isforce", force ? 1L : 0L);
		}
	}

	/** Adds a message for everybody (type 1 system, 2 activity, 3 exclusive, 4 hot); returns its id. */
	public int addMessage(String title, String html, int type) {
		synchronized (api) {
			return api.addMessage(title, html, type, "all", Api.now());
		}
	}

	/** The text of the last feedback received, or null. */
	public String lastFeedback() {
		synchronized (api) {
			return api.feedbacks.isEmpty() ? null : Api.s(api.feedbacks.get(api.feedbacks.size() - 1), "feedback");
		}
	}

	// ------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = readAll(ex.getRequestBody());
		if (path.equals("/api") || path.equals("/api/")) {
			Map<String, String> p = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(new String(body, "UTF-8"), p);
			Map<String, Object> reply = api.call(p);
			System.out.println("[backend] " + p.get("api") + " -> " + reply.get("state") + " " + reply.get("msg"));
			send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes("UTF-8"));
		} else if (path.startsWith("/download/")) {
			download(ex, path.substring(10));
		} else if (path.startsWith("/img/")) {
			send(ex, 200, "image/png", png(path));
		} else if (path.startsWith("/icon/")) {
			byte[] icon;
			synchronized (api) {
				icon = api.icons.get(path.substring(6).replace(".png", ""));
			}
			send(ex, icon == null ? 404 : 200, "image/png", icon == null ? new byte[0] : icon);
		} else if (path.startsWith("/page/") || path.startsWith("/share/")) {
			send(ex, 200, "text/html; charset=utf-8", page(path).getBytes("UTF-8"));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		}
	}

	private static void parseForm(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			if (!k.isEmpty())
				p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	/** A placeholder APK: a few KB of bytes fixed by its name; Range "bytes=n-" gives 206 (n=0 too) or 416, no Range 200. */
	private void download(HttpExchange ex, String name) throws IOException {
		boolean known;
		synchronized (api) {
			known = api.files.contains(name);
		}
		if (!known) {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		Random r = new Random(name.hashCode());
		byte[] file = new byte[4096 + r.nextInt(4096)];
		r.nextBytes(file);
		file[0] = 'P';
		file[1] = 'K';
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			try {
				// Only the start of the Range is used: an end such as "bytes=0-99" is ignored and
				// the 206 reply runs to the last byte, while a start that will not parse is taken
				// as 0.
				from = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
			} catch (RuntimeException e) {
				from = 0;
			}
		}
		ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(name.hashCode()) + "-" + file.length + "\"");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (from >= file.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			send(ex, 416, "application/vnd.android.package-archive", new byte[0]);
		} else if (range != null) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
			byte[] part = new byte[file.length - (int) from];
			System.arraycopy(file, (int) from, part, 0, part.length);
			send(ex, 206, "application/vnd.android.package-archive", part);
		} else {
			send(ex, 200, "application/vnd.android.package-archive", file);
		}
	}

	/** Game detail page (with two images for the gallery) or a plain page for other paths. */
	private String page(String path) {
		String title = "游戏中心";
		String body = "<p>" + path + "</p>";
		String id = path.replaceAll("^/page/(\\d+)\\.html$", "$1");
		synchronized (api) {
			Map<String, Object> g = id.matches("\\d{1,9}") ? api.game(Integer.parseInt(id)) : null;
			if (g != null) {
				title = Api.s(g, "plat_gamename");
				body = "<p>" + title + " 游戏详情</p><img src=\"/img/shot" + id + "a.png\"/><img src=\"/img/shot" + id
						+ "b.png\"/>";
			} else if (path.startsWith("/share/")) {
				title = "邀请好友";
				body = "<p>注册即得奖励，邀请码 " + path.substring(7) + "</p>";
			}
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}

	/** A 64x64 PNG of one colour chosen by the path. */
	private static byte[] png(String path) throws IOException {
		int w = 64, rgb = path.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < w; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dz = new DeflaterOutputStream(z);
		dz.write(raw.toByteArray());
		dz.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(o, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		o.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		o.write(t);
		o.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt((int) crc.getValue());
	}

	/** Runs the backend replacement as its own process: [port (default 8086)] [data file]. */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
		BackendServer s = start(port, new File(args.length > 1 ? args[1] : DEFAULT_DATA));
		System.out.println("[backend] backend replacement listening on " + s.apiUrl()
				+ " (point the app at it with -Dkfsy.api.url=" + s.apiUrl() + ")");
	}
}
