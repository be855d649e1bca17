package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import arena.Arena;
import arena.Board;
import arena.Player;
import players.godotwaiters.GodotWaiters;

class VisualiserTest {

	private static void collect(Container container, List<Component> components) {
		for (Component c : container.getComponents()) {
			components.add(c);
			if (c instanceof Container) {
				collect((Container) c, components);
			}
		}
	}

	@Test
	void stepPlaysOneMove() throws Exception {
		Arena arena = new Arena(new Board(5, 2), new Player[] {new GodotWaiters(), new GodotWaiters()}, 20, 0.2, 2400);
		Visualiser visualiser = new Visualiser(200, 11);
		visualiser.setArena(arena);
		visualiser.start();
		Frame frame = Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals("Angry Mob Arena")).findFirst().orElseThrow();
		try {
			List<Component> components = new ArrayList<>();
			collect(frame, components);
			JButton step = (JButton) components.stream()
					.filter(c -> c instanceof JButton && ((JButton) c).getText().equals("Step")).findFirst().orElseThrow();
			int labelIndex = 1 + components.indexOf(components.stream()
					.filter(c -> c instanceof JLabel && ((JLabel) c).getText().equals("Moves played:")).findFirst().orElseThrow());
			JLabel movesPlayed = (JLabel) components.get(labelIndex);
			SwingUtilities.invokeAndWait(step::doClick);
			for (int t = 0; t < 100 && !movesPlayed.getText().equals("1"); t++) {
				Thread.sleep(50);
			}
			assertEquals("1", movesPlayed.getText());
			assertEquals(1, arena.getMovesPlayedCount());
		} finally {
			frame.dispose();
		}
	}

	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void playerOutputTranscriberStopsWhenTheStreamIsClosed() throws Exception {
		// the game's end closes an external program's error stream
		Reader reader = new StringReader("");
		reader.close();
		new TranscriberFromReader(reader, new JTextArea()).run();
	}
}
