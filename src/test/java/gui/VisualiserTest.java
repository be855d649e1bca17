/*
 * Drives the Swing Visualiser through its own frame. Buttons are found by their text in the
 * component tree and clicked on the event thread, and then the arena's move count and the button
 * states are polled. The file also checks the board panel's preferred size for a parsed 2-by-3
 * board, and that the transcriber returns when its reader is already closed.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import arena.Arena;
import arena.Board;
import arena.Move;
import arena.Player;
import players.godotwaiters.GodotWaiters;

class VisualiserTest {

	/**
	 * A depth-first walk that appends every descendant in tree order; the test takes the component
	 * right after the "Moves played:" label as its value.
	 */
	private static void collect(Container container, List<Component> components) {
		for (Component c : container.getComponents()) {
			components.add(c);
			if (c instanceof Container) {
				collect((Container) c, components);
			}
		}
	}

	/**
	 * Returns the first JButton with exactly this text; orElseThrow throws NoSuchElementException
	 * if there is none.
	 */
	private static JButton button(List<Component> components, String text) {
		return (JButton) components.stream()
				.filter(c -> c instanceof JButton && ((JButton) c).getText().equals(text)).findFirst().orElseThrow();
	}

	/**
	 * The frame is picked by title among displayable frames, so frames disposed by earlier tests
	 * are skipped.
	 */
	private static Frame show(Arena arena) {
		Visualiser visualiser = new Visualiser(200, 11);
		visualiser.setArena(arena);
		visualiser.start();
		return Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals("Angry Mob Arena") && f.isDisplayable())
				.findFirst().orElseThrow();
	}

	@Test
	void stepPlaysOneMoveAndNoneAfterTheEnd() throws Exception {
		// With a move limit of 1, the game is over after a single step.
		Arena arena = new Arena(new Board(5, 2), new Player[] {new GodotWaiters(), new GodotWaiters()}, 20, 0.2, 1);
		Frame frame = show(arena);
		try {
			List<Component> components = new ArrayList<>();
			collect(frame, components);
			JButton step = button(components, "Step");
			JButton start = button(components, "Start");
			int labelIndex = 1 + components.indexOf(components.stream()
					.filter(c -> c instanceof JLabel && ((JLabel) c).getText().equals("Moves played:")).findFirst().orElseThrow());
			JLabel movesPlayed = (JLabel) components.get(labelIndex);
			// The click runs on the event dispatch thread, but the move count is polled up to 100
			// times at 50 ms intervals before the check.
			SwingUtilities.invokeAndWait(step::doClick);
			for (int t = 0; t < 100 && !movesPlayed.getText().equals("1"); t++) {
				Thread.sleep(50);
			}
			assertEquals("1", movesPlayed.getText());
			assertEquals(1, arena.getMovesPlayedCount());
			// the move limit ends the game: neither button plays a move after it
			for (int t = 0; t < 100 && !step.isEnabled(); t++) {
				Thread.sleep(50);
			}
			// A click after the end, then a pause and an empty invokeAndWait so that pending
			// events are handled before the buttons are checked.
			SwingUtilities.invokeAndWait(step::doClick);
			Thread.sleep(500);
			SwingUtilities.invokeAndWait(() -> {});
			assertFalse(step.isEnabled());
			assertFalse(start.isEnabled());
		} finally {
			frame.dispose();
		}
	}

	@Test
	void stepWaitsForTheMoveUnderWayWhenStopIsPressed() throws Exception {
		// Holds player 0's makeMove until the latch is released, so a move is under way while
		// Start and Stop are clicked.
		CountDownLatch moveAllowed = new CountDownLatch(1);
		Player slow = new GodotWaiters() {
			@Override
			public Move makeMove() {
				try {
					moveAllowed.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return super.makeMove();
			}
		};
		Arena arena = new Arena(new Board(5, 2), new Player[] {slow, new GodotWaiters()}, 20, 20, 2400);
		Frame frame = show(arena);
		try {
			List<Component> components = new ArrayList<>();
			collect(frame, components);
			JButton step = button(components, "Step");
			JButton startStop = button(components, "Start");
			// Start and then Stop at once: the button reads Start again, but Step stays disabled
			// while the blocked move is pending.
			SwingUtilities.invokeAndWait(startStop::doClick);
			SwingUtilities.invokeAndWait(startStop::doClick);
			assertEquals("Start", startStop.getText());
			assertFalse(step.isEnabled());
			// Releasing the move lets it finish, after which Step is enabled again and exactly one
			// move has been played.
			moveAllowed.countDown();
			for (int t = 0; t < 100 && !step.isEnabled(); t++) {
				Thread.sleep(50);
			}
			assertTrue(step.isEnabled());
			assertEquals(1, arena.getMovesPlayedCount());
		} finally {
			frame.dispose();
		}
	}

	@Test
	void boardPanelIsAsWideAsTheBoardsColumns() throws Exception {
		// two rows of three cells, the bases in opposite corners
		Board board = new Board(new DataInputStream(new ByteArrayInputStream(new byte[] {2, 3, -1, 0, 0, 0, 0, -2})));
		PanelBoard panel = new PanelBoard(new Arena(board, new Player[] {new GodotWaiters(), new GodotWaiters()}, 20, 0.2, 2400), 11);
		// The expected size is 11 per column or row plus 41, so 3 × 11 + 41 = 74 wide and 2 × 11 +
		// 41 = 63 high.
		assertEquals(new Dimension(3 * 11 + 41, 2 * 11 + 41), panel.getPreferredSize());
	}

	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void playerOutputTranscriberStopsWhenTheStreamIsClosed() throws Exception {
		// the game's end closes an external program's error stream
		Reader reader = new StringReader("");
		reader.close();
		// run has to return rather than block, or the 10-second timeout fails the test.
		new TranscriberFromReader(reader, new JTextArea()).run();
	}
}
