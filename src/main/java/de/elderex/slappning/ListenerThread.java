/*
 * Polls a message endpoint every four seconds, passing the last value the server reported as upTo,
 * and appends each new chat line to the ConnectionHandle. run fetches the response, drops a
 * leading UTF-8 byte order mark and joins the lines, then hands the result to handleJSON, which
 * advances last.
 */
package de.elderex.slappning;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

public class ListenerThread extends Thread {
	
	private ConnectionHandle connection;
	private boolean run = true;
	private int last = 0;
	private long sleeptime = 4000;
	
	public ListenerThread(ConnectionHandle c) {
		connection = c;
	}
	
	
	/**
	 * Reads up to three bytes and pushes them back unless they are exactly the UTF-8 byte order
	 * mark, so short or mark-free streams pass through unchanged.
	 */
	private InputStream checkForUtf8BOMAndDiscardIfAny(InputStream inputStream) throws IOException {
	    PushbackInputStream pushbackInputStream = new PushbackInputStream(new BufferedInputStream(inputStream), 3);
	    byte[] bom = new byte[3];
	    int read = pushbackInputStream.read(bom);
	    if (read != -1) {
	        if (!(read == 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF)) {
	            // push back only the bytes actually read
	            pushbackInputStream.unread(bom, 0, read);
	        }
	    }
	    return pushbackInputStream;
	}

	public void run() {
		while(run) {
			try{
				URL url = new URL(ConnectionHandle.qryPath + "?upTo=" + last);
				URLConnection conn = url.openConnection();
		        conn.setDoOutput(true);
		        StringBuilder s = new StringBuilder();
		        try (BufferedReader rd = new BufferedReader(new InputStreamReader(checkForUtf8BOMAndDiscardIfAny(conn.getInputStream()), StandardCharsets.UTF_8))) {
		            String line;
		            while ((line = rd.readLine()) != null) {
		                s.append(line);
		            }
		        }
		        // Lines are joined without separators. A failure in fetching or parsing is
		        // printed, and the loop still sleeps and retries.
		        handleJSON(s.toString());
		        s.delete(0, s.length());
			}catch(Exception e) {
				e.printStackTrace();
			}
			try {
				sleep(sleeptime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void handleJSON(String st) {
		JSONObject content = JSONObject.fromObject(st);
		int lastTransfered = content.getInt("lastTransferedMessage");
		// A zero value keeps the previous one: if last is 12, the next request again sends
		// upTo=12.
		if(lastTransfered != 0) {
			last = lastTransfered;
		}
		JSONArray newMessages = content.getJSONArray("newMessages");
		for(int i = 0; i < newMessages.size(); i++) {
			JSONObject entry = JSONObject.fromObject(newMessages.get(i));
			String username = entry.getString("username");
			String message = entry.getString("message");
			// Tags are removed non-greedily and entities decoded, so <b>a &amp; b</b> becomes a &
			// b.
			message = StringEscapeUtils.unescapeHtml(message.replaceAll("\\<.*?>", ""));
			String time = entry.getString("time");
			connection.appendText("[" + time + "] " + username + " : " + message);
		}
	}
}
