/*
 * Builds a fixed-size Swing chat window with a login row on top, a read-only scrolling message
 * area in the centre, and a send row below that stays hidden until login is pressed. The button
 * and key handlers pass input to a ConnectionHandle, and main then polls for new messages through
 * ListenerThread using that same handle.
 */
package de.elderex.slappning;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class BoardChatView extends JFrame {

	private static final long serialVersionUID = 6801108461923242563L;
	private JPanel contentPane;
	private final JPanel loginPanel = new JPanel();
	private JTextField usernameField;
	private JPasswordField passwordField;
	private JLabel lblPasswort;
	private JLabel lblBenutzername;
	private final JPanel bottomPanel = new JPanel();
	private final JPanel sendPanel = new JPanel();
	private JTextField messageField;
	private JButton btnSenden;
	private JTextArea textArea;
	/**
	 * Set only at the end of the constructor; the handlers read it only when clicked, after
	 * construction, and main hands it to the poller.
	 */
	public ConnectionHandle boardchat;
	private JScrollPane scrollPane;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		BoardChatView frame = new BoardChatView();
		frame.setVisible(true);
		frame.textArea.setText("[PROGRAMM GESTARTET]");
		// Calling run() directly runs the polling loop on the main thread, so main stays inside it
		// while the loop runs.
		new ListenerThread(frame.boardchat).run();
	}

	/**
	 * Create the frame.
	 */
	public BoardChatView() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// setSize immediately replaces the 450x300 size, so only the 100,100 position is kept; the
		// window is 600x400 and cannot be resized.
		setBounds(100, 100, 450, 300);
		setSize(600, 400);
		setResizable(false);
		this.setTitle("Minecraft-server.eu  -  BoardChat");
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		contentPane.add(loginPanel, BorderLayout.NORTH);
		loginPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		usernameField = new JTextField();
	    // Gaining focus clears the text if it equals Benutzername in any letter case, and losing
	    // focus with an empty field puts it back. The field starts empty, so this text first
	    // appears only after a focus loss.
	    usernameField.addFocusListener(
	        new FocusAdapter() {
	          public void focusGained(FocusEvent event) {
	             if("Benutzername".equalsIgnoreCase(usernameField.getText())) {
	            	 usernameField.setText("");
	            }
	          }
	          public void focusLost(FocusEvent e) {
	            if("".equalsIgnoreCase(usernameField.getText())) {
	            	usernameField.setText("Benutzername");
	            }
	          }
	        }
	      );
		lblBenutzername = new JLabel("Benutzername");
		loginPanel.add(lblBenutzername);
		loginPanel.add(usernameField);
		usernameField.setColumns(10);
		
		lblPasswort = new JLabel("Passwort:");
		loginPanel.add(lblPasswort);
		
		passwordField = new JPasswordField();
		passwordField.setToolTipText("");
		passwordField.setColumns(10);
		loginPanel.add(passwordField);
		
		JButton btnLogin = new JButton("Login");
		btnLogin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String username = usernameField.getText();
				passwordField.selectAll();
				String password = new String(passwordField.getPassword());
				boardchat.login(username, password);
				// The send row is shown as soon as login returns, whatever its outcome.
				sendPanel.setVisible(true);
			}
		});
		loginPanel.add(btnLogin);
		contentPane.add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		

		messageField = new JTextField();
		sendPanel.setVisible(false);
		bottomPanel.add(sendPanel);
		sendPanel.add(messageField);
		messageField.setColumns(30);
	    // Pressing Enter runs the same handler as the send button; btnSenden is assigned below but
	    // is read only on a key press.
	    KeyListener tfKeyListener = new KeyAdapter() {
	        public void keyPressed(KeyEvent evt) {
	          if(evt.getKeyCode()==KeyEvent.VK_ENTER) {
	        	  btnSenden.doClick();
	          }
	      }
	    };
	    messageField.addKeyListener(tfKeyListener);                         
	    
		btnSenden = new JButton("Senden");
		btnSenden.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Any non-null text, even an empty string, is sent, and the field is cleared
				// either way.
				if(messageField.getText() != null) {
					boardchat.sendMessage(messageField.getText());
				}
				messageField.setText("");
			}
		});
		sendPanel.add(btnSenden);
		textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		scrollPane = new JScrollPane (textArea);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		boardchat = new ConnectionHandle(textArea);
	}
}
