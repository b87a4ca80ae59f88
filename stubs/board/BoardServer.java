/*
 * Stand-in for the forum's login and chat script, for running the client here, where the forum
 * can't be reached. It serves the requests of shared/board.md on the loopback address:
 *   java stubs/board/BoardServer.java PORT name:password [name:password ...]
 * The server runs its handlers one at a time on its own thread, so the maps need no locks.
 */
package board;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BoardServer {

	private static final Map<String, String> passwords = new HashMap<>();
	private static final Map<String, String> sessions = new HashMap<>();
	/** The stored lines as JSON objects; line number n is at index n - 1. */
	private static final List<String> lines = new ArrayList<>();
	private static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		for(int i = 1; i < args.length; i++) {
			String[] account = args[i].split(":", 2);
			passwords.put(account[0], account[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/login.php", BoardServer::login);
		server.createContext("/boardchat.php", BoardServer::chat);
		server.start();
	}

	private static void login(HttpExchange ex) throws IOException {
		Map<String, String> form = parse(body(ex), "&");
		String password = form.get("vb_login_password");
		if(password != null && password.equals(passwords.get(form.get("vb_login_username")))) {
			String hash = new BigInteger(128, random).toString(16);
			sessions.put(hash, form.get("vb_login_username"));
			ex.getResponseHeaders().add("Set-Cookie", "bb_sessionhash=" + hash + "; path=/");
		}
		answer(ex, 200, "");
	}

	private static void chat(HttpExchange ex) throws IOException {
		if("POST".equals(ex.getRequestMethod())) {
			String user = sessions.get(parse(ex.getRequestHeaders().getFirst("Cookie"), ";").get("bb_sessionhash"));
			if(user == null) {
				answer(ex, 403, "");
				return;
			}
			String message = parse(body(ex), "&").get("message");
			if(message != null && !message.isBlank()) {
				lines.add("{\"username\": \"" + user.replace("\\", "\\\\").replace("\"", "\\\"") + "\", \"message\": \"" + escape(message) + "\", \"time\": \""
						+ LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm")) + "\"}");
			}
			answer(ex, 200, "");
			return;
		}
		int upTo = Integer.parseInt(parse(ex.getRequestURI().getRawQuery(), "&").getOrDefault("upTo", "0"));
		List<String> newLines = lines.subList(Math.min(upTo, lines.size()), lines.size());
		answer(ex, 200, "\uFEFF{\"lastTransferedMessage\": " + (newLines.isEmpty() ? 0 : lines.size())
				+ ", \"newMessages\": [" + String.join(", ", newLines) + "]}");
	}

	/** Escapes as a web board shows text; what stays is plain ASCII, which JSON takes as it is. */
	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		text.codePoints().forEach(c -> out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;"
				: c < 32 || c > 126 || c == '\\' ? "&#" + c + ";" : String.valueOf((char) c)));
		return out.toString();
	}

	private static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String text, String separator) {
		Map<String, String> fields = new HashMap<>();
		for(String pair : text == null ? new String[0] : text.split(separator)) {
			String[] field = pair.trim().split("=", 2);
			fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), field.length < 2 ? "" : URLDecoder.decode(field[1], StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static void answer(HttpExchange ex, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
