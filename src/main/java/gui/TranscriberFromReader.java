/*
 * Streams a reader into a text area one character at a time, queuing each append on the Swing
 * event thread. It stops at end of stream, on a read error, or at once when given no reader, as
 * PlayerTCP supplies.
 */
package gui;

import java.io.IOException;
import java.io.Reader;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TranscriberFromReader implements Runnable {

	private Reader log;
	private JTextArea txa;

	public TranscriberFromReader(Reader log, JTextArea txa) {
		this.log = log;
		this.txa = txa;
	}

	public void run() {
		if (log==null) return;
		while (true) {
			try {
				while (true) {
					final int r = log.read();
					if (r==-1) return;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							txa.append(""+(char)r);
						}
					});
				}
			} catch (IOException e) {
				e.printStackTrace();
				// a closed stream fails every read: PlayerExe.terminate closes it
				return;
			}
		}
	}
}
