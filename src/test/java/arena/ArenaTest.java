/*
 * Checks how an Arena ends or continues a game after single turns. Stub players built from a move
 * supplier are paired with GodotWaiters, a turn is played, and both the returned MoveResult and
 * the text written to a shared log are inspected. An illegal move by one side gives the win to the
 * other, two illegal moves draw, a move slower than the time allowance loses, and reaching the
 * move limit draws.
 */
package arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import players.godotwaiters.GodotWaiters;

class ArenaTest {

	/**
	 * JUnit Jupiter creates a new instance for each test method by default, so every test's log
	 * assertions see only the text from its own arena.
	 */
	private final StringWriter log = new StringWriter();

	/**
	 * makeMove returns whatever the supplier yields, and the other callbacks do nothing; the fixed
	 * name "Test" is what the expected log lines quote.
	 */
	private static Player player(Supplier<Move> moves) {
		return new Player() {
			public void init(Board board) {
			}

			public Move makeMove() {
				return moves.get();
			}

			public void reportOpponentsMove(Move opponentsMove) {
			}

			public String getName() {
				return "Test";
			}

			public BufferedReader getOutputReader() {
				return null;
			}

			public void terminate() {
			}
		};
	}

	/**
	 * Direction 7 is one the expected log text reports as "Invalid direction".
	 */
	private static final Player ILLEGAL = player(() -> BoardTest.move(0, 0, 1, 7));

	/**
	 * Only the first turn is played, and both players get the same time allowance; the logger is
	 * set before playMove so that the turn's messages reach log.
	 */
	private MoveResult firstMove(Player p0, Player p1, double timeAllowed, int moveLimit) {
		Arena arena = new Arena(new Board(3, 2), new Player[] {p0, p1}, timeAllowed, timeAllowed, moveLimit);
		arena.setArenaLogger(new BufferedWriter(log));
		return arena.playMove();
	}

	@Test
	void oneIllegalMoveLetsTheOtherPlayerWin() {
		MoveResult result = firstMove(ILLEGAL, new GodotWaiters(), 20, 2400);
		assertTrue(result.gameEnded);
		assertEquals(1, result.playerWon);
		assertTrue(log.toString().contains("Player 0 (Test) made an illegal move - Invalid direction."));
	}

	@Test
	void bothIllegalIsADraw() {
		MoveResult result = firstMove(ILLEGAL, ILLEGAL, 20, 2400);
		assertTrue(result.gameEnded);
		assertEquals(-1, result.playerWon);
	}

	@Test
	void exceedingTheTimeLimitLosesTheGame() {
		Player slow = player(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return new Move();
		});
		// Player 1 is the slow one, so the expected winner is player 0 and the log names player 1.
		MoveResult result = firstMove(new GodotWaiters(), slow, 0.1, 2400);
		assertTrue(result.gameEnded);
		assertEquals(0, result.playerWon);
		assertTrue(log.toString().contains("Player 1 (Test) exceeded time limit."));
	}

	@Test
	void reachingTheMoveLimitIsADraw() {
		// With a move limit of 2, the first two turns go on, and the third call ends the game as a
		// draw while the played-move count stays at 2.
		Arena arena = new Arena(new Board(3, 2), new Player[] {new GodotWaiters(), new GodotWaiters()}, 20, 0.2, 2);
		assertFalse(arena.playMove().gameEnded);
		assertFalse(arena.playMove().gameEnded);
		MoveResult result = arena.playMove();
		assertTrue(result.gameEnded);
		assertEquals(-1, result.playerWon);
		assertEquals(2, arena.getMovesPlayedCount());
	}
}
