/*
 * Stand-in for the app's backend (the web services under http://www.*.example/admin/Js...), which can't be had here.
 * One in-memory server, seeded from stubs/server/seed.txt, answers every host the app names: the app reaches it
 * through the JVM's proxy settings (http.proxyHost/https.proxyHost on 127.0.0.1), so the code's URLs stay as they are.
 * The one https address is reached through a CONNECT tunnel with TLS and the self-signed certificate in stub.p12,
 * which the run trusts through javax.net.ssl.trustStore.
 * Each area's calls live in their own class (AccountApi, CatalogApi, StoreApi, CartApi); each answers exactly what
 * its callers in the app parse.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class Backend {

	/** The key Utils.calculateHMACSignature signs with. */
	static final String HMAC_KEY = "StoresBolivia-ws-signing-key";
	static final String DIR = "stubs/server/";
	static final String STORE_PASSWORD = "stubpass";
	/** Where the running stub leaves its state for the other class loaders of the JVM. */
	private static final String SHARED = "stub.backend.state";

	/** One call: its arguments are the path segments after the method (without timestamp and signature). */
	public interface Call {
		Object answer(String[] args) throws Exception;
	}

	private static Backend running;

	final Data data;
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final Map<String, Boolean> signed = new HashMap<String, Boolean>();

	Backend(Data data) {
		this.data = data;
		AccountApi.register(this);
		CatalogApi.register(this);
		StoreApi.register(this);
		CartApi.register(this);
	}

	/**
	 * Starts the stub once for this JVM and points the proxy settings at it; later calls, also from the copies of this
	 * class in other class loaders (Robolectric's sandboxes), answer the running one's state.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized Backend start() {
		if (running != null) {
			return running;
		}
		Object[] shared = (Object[]) System.getProperties().get(SHARED);
		if (shared != null) {
			running = new Backend(new Data((Map<String, java.util.List<Map<String, String>>>) shared[0],
					(Map<String, String[]>) shared[1], (Map<String, Integer>) shared[2]));
			return running;
		}
		try {
			Backend backend = new Backend(Data.load(new File(DIR + "seed.txt")));
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
			http.createContext("/", backend::handle);
			http.setExecutor(Executors.newCachedThreadPool(daemons()));
			http.start();
			int httpPort = http.getAddress().getPort();
			int tlsPort = startTunnel(httpPort);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(httpPort));
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(tlsPort));
			System.setProperty("javax.net.ssl.trustStore", new File(DIR + "backend/stub.p12").getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			System.getProperties().put(SHARED, new Object[] {backend.data.tables, backend.data.columns, backend.data.numbers});
			running = backend;
			return backend;
		} catch (Exception e) {
			throw new IllegalStateException("The stub backend could not start", e);
		}
	}

	public static Backend get() {
		return start();
	}

	public Data data() {
		return data;
	}

	void on(String path, Call call) {
		calls.put(path, call);
	}

	/** A call whose last two segments are the server timestamp and the HMAC of the path up to it. */
	void onSigned(String path, Call call) {
		calls.put(path, call);
		signed.put(path, true);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		byte[] body;
		String type = "text/plain; charset=utf-8";
		try {
			if (path.startsWith("/admin")) {
				path = path.substring("/admin".length());
			}
			if (path.startsWith("/img/")) {
				body = picture(path);
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (path.startsWith("/video/")) {
				body = ("stub video " + path).getBytes(StandardCharsets.UTF_8);
				type = "video/mp4";
			} else {
				Object answer = answer(path);
				if (answer == null) {
					status = 404;
					answer = "Not found";
				}
				if (!(answer instanceof String)) {
					type = "application/json; charset=utf-8";
				}
				body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Answers a path such as /JsStores2/getRate/7/5/ ; null when no call has that name. */
	Object answer(String path) throws Exception {
		String[] parts = path.split("/", -1);
		if (parts.length < 3) {
			return null;
		}
		String name = parts[1] + "/" + parts[2];
		Call call = calls.get(name);
		if (call == null) {
			return null;
		}
		String[] args = new String[parts.length - 3];
		System.arraycopy(parts, 3, args, 0, args.length);
		if (signed.containsKey(name)) {
			int cut = path.lastIndexOf('/');
			if (args.length < 2 || !sign(path.substring(0, cut)).equals(path.substring(cut + 1))) {
				return "Bad request!";
			}
			String[] unsigned = new String[args.length - 2];
			System.arraycopy(args, 0, unsigned, 0, unsigned.length);
			args = unsigned;
		}
		synchronized (data.tables) {
			return call.answer(args);
		}
	}

	static String sign(String path) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(path.getBytes(StandardCharsets.UTF_8)));
	}

	/** Text the app sent as Base64 (URL-safe alphabet, padded). */
	static String decode(String base64) {
		return new String(Base64.getUrlDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	/** A small solid picture whose colour follows from its path, so that each picture looks its own. */
	static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
		for (int x = 0; x < 96; x++) {
			for (int y = 0; y < 96; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, path.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	/**
	 * The https proxy: answers CONNECT, then speaks TLS with the stub's certificate and hands the plain requests on
	 * to the http server.
	 */
	private static int startTunnel(int httpPort) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new java.io.FileInputStream(DIR + "backend/stub.p12")) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, STORE_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(factory.getKeyManagers(), null, null);
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					new Thread(() -> tunnel(client, tls, httpPort)).start();
				} catch (IOException e) {
					return;
				}
			}
		}, "stub-tls");
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	private static void tunnel(Socket client, SSLContext tls, int httpPort) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int c = in.read();
				if (c < 0) {
					client.close();
					return;
				}
				head.append((char) c);
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			client.getOutputStream().flush();
			SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
			secure.setUseClientMode(false);
			Socket plain = new Socket(InetAddress.getLoopbackAddress(), httpPort);
			Thread back = new Thread(() -> copy(plain, secure));
			back.setDaemon(true);
			back.start();
			copy(secure, plain);
		} catch (IOException e) {
			// the app closed the connection
		}
	}

	private static void copy(Socket from, Socket to) {
		byte[] buffer = new byte[8192];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// one side closed
		}
		try {
			to.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static java.util.concurrent.ThreadFactory daemons() {
		return runnable -> {
			Thread thread = new Thread(runnable, "stub-http");
			thread.setDaemon(true);
			return thread;
		};
	}
}
