/*
 * Checks the chat client against a board on a free local port: one test feeds JSON straight to
 * ListenerThread, the other starts BoardServer, logs handles in, posts lines and waits for the
 * listener to show them. The static block must run before ConnectionHandle loads.
 */
package de.elderex.slappning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.swing.JTextArea;

import org.junit.Test;

public class BoardChatTest {

	private static final String port;

	static {
		// ConnectionHandle reads the board's address once, when it first loads.
		try(ServerSocket socket = new ServerSocket(0)) {
			// The socket closes at once, leaving this free port for BoardServer to bind later.
			port = String.valueOf(socket.getLocalPort());
		}catch(Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("boardchat.url", "http://localhost:" + port + "/");
	}

	@Test
	public void newLinesAreShownWithoutTagsAndEntities() {
		JTextArea area = new JTextArea("[PROGRAMM GESTARTET]");
		new ListenerThread(new ConnectionHandle(area)).handleJSON("{\"lastTransferedMessage\": 2, \"newMessages\": ["
				+ "{\"username\": \"alice\", \"message\": \"<b>a &amp; b</b>\", \"time\": \"19:05\"},"
				+ "{\"username\": \"bob\", \"message\": \"hallo\", \"time\": \"19:06\"}]}");
		assertEquals("[PROGRAMM GESTARTET]\n[19:05] alice : a & b\n[19:06] bob : hallo", area.getText());
	}

	@Test
	public void linesOfLoggedInUsersReachTheWindowOnce() throws Exception {
		board.BoardServer.main(new String[] {port, "alice:geheim", "jörg:passwort"});
		JTextArea area = new JTextArea();
		ConnectionHandle alice = new ConnectionHandle(area);
		ConnectionHandle joerg = new ConnectionHandle(new JTextArea());
		ConnectionHandle wrong = new ConnectionHandle(new JTextArea());
		alice.login("alice", "geheim");
		joerg.login("jörg", "passwort");
		// A wrong password gets no session cookie, so the server answers this handle's post with
		// 403.
		wrong.login("alice", "falsch");
		wrong.sendMessage("nie zu sehen");
		alice.sendMessage("Käse & Brot");
		joerg.sendMessage("hallo");
		ListenerThread listener = new ListenerThread(alice);
		listener.setDaemon(true);
		listener.start();
		waitFor(area, "jörg : hallo");
		joerg.sendMessage("noch eine");
		waitFor(area, "jörg : noch eine");
		// The area starts empty, so each line begins with a newline and a time like [19:05].
		String time = "\n\\[\\d\\d:\\d\\d\\] ";
		assertTrue(area.getText(), area.getText().matches(time + "alice : Käse & Brot" + time + "jörg : hallo" + time + "jörg : noch eine"));
	}

	private static void waitFor(JTextArea area, String line) throws InterruptedException {
		// Gives up silently after about ten seconds (100 tries of 100 ms); the assertion then
		// reports.
		for(int i = 0; i < 100 && !area.getText().endsWith(line); i++) {
			Thread.sleep(100);
		}
	}
}
