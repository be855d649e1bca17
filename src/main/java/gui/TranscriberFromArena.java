/*
 * Copies the arena's log into a text area line by line on its own thread, with each append queued
 * on the Swing event thread as Swing components require.
 */
package gui;

import arena.Arena;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TranscriberFromArena implements Runnable {

	private Arena arena;
	private JTextArea txa;

	public TranscriberFromArena(Arena arena, JTextArea txa) {
		this.arena = arena;
		this.txa = txa;
	}

	public void run() {
		while (true) {
			final String ln = arena.readLogLine();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					txa.append(ln);
				}
			});
		}
	}
}
