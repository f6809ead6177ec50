/*
 * Shows a single updater window in which the user types an archive address and clicks a button,
 * which passes that text to UpdaterLogic.takeCareUpdating. The updater reports progress through
 * appendToUnfoldedActions, which adds one line per step to a read-only log area. The window object
 * is created lazily, once, by getInstance. The fields are package-private so code in the same
 * package can fill the address and click the button.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import dever.UpdaterLogic;

/**
 * The main window of the updater.
 */
public class Skeleton extends JFrame {

	private static Skeleton instance;

	final JTextField urlField = new JTextField(40);
	final JButton updateButton = new JButton("Actualizeaza");
	final JTextArea unfoldedActions = new JTextArea(15, 60);

	/**
	 * Synchronized, so concurrent first calls still create only one window.
	 */
	public static synchronized Skeleton getInstance() {
		if (instance == null)
			instance = new Skeleton();
		return instance;
	}

	private Skeleton() {
		super("Updater");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				UpdaterLogic.takeCareUpdating(urlField.getText());
			}
		});
		// Read-only, so appendToUnfoldedActions is the only code path here that changes the log.
		unfoldedActions.setEditable(false);
		JPanel addressPanel = new JPanel();
		addressPanel.add(new JLabel("Adresa arhivei (cale locala, http(s):// sau smb://):"));
		addressPanel.add(urlField);
		addressPanel.add(updateButton);
		add(addressPanel, BorderLayout.NORTH);
		add(new JScrollPane(unfoldedActions), BorderLayout.CENTER);
		pack();
	}

	public void appendToUnfoldedActions(String action) {
		// Each action ends with a newline, so the log text is a sequence of complete lines and
		// callers can match on its ending.
		unfoldedActions.append(action + "\n");
	}

	public static void main(String[] args) {
		getInstance().setVisible(true);
	}
}
