/*
 * Talks to the board whose address is the system property boardchat.url: logs in, keeping the
 * session cookie in a CookieManager, posts chat lines with that cookie, and shows the lines that
 * ListenerThread fetches from qryPath in the window's text area.
 */
package de.elderex.slappning;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;

public class ConnectionHandle {

	private static final String base = System.getProperty("boardchat.url", "http://www.minecraft-server.eu/");
	public static String qryPath = base + "boardchat.php";
	private JTextArea textArea;
	private CookieManager cookies = new CookieManager();

	public ConnectionHandle(JTextArea t) {
		textArea = t;
	}

	public void login(String username, String password) {
		post("login.php?do=login", "vb_login_username=" + encode(username) + "&vb_login_password=" + encode(password) + "&do=login");
	}

	public void sendMessage(String message) {
		post("boardchat.php", "message=" + encode(message));
	}

	/**
	 * Appends the line below what the area holds and moves the caret after it, so the area scrolls
	 * to the newest line.
	 */
	public void appendText(String text) {
		textArea.append("\n" + text);
		textArea.setCaretPosition(textArea.getDocument().getLength());
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Posts the form with the session cookie, if there is one, and keeps every cookie the answer
	 * sets. An error answer or an unreachable board is printed.
	 */
	private void post(String path, String form) {
		try {
			URLConnection conn = new URL(base + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if(cookies.getCookies() != null) {
				conn.setRequestProperty("Cookie", cookies.getCookies());
			}
			try(OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			conn.getInputStream().close();
			for(int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
				if("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
					cookies.putCookie(conn.getHeaderField(i));
				}
			}
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
}
