/*
 * Exercises Board directly: generation from a seed, parsing from the byte format a client reads,
 * move legality codes, and the outcome of simultaneous moves. Helpers build a board from text
 * rows, build a one-submove Move, play a turn for both players and compare two boards cell by
 * cell. ArenaTest and PlayerTCPTest reuse move and assertSameBoard.
 */
package arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BoardTest {

	// A board as a client reads it: 'A'/'B' bases, '#' obstacles, digits neutral units, '.' empty.
	static Board board(String... rows) throws IOException {
		// A two-byte header holds the height and then the width, followed by one byte per cell in
		// row order; every row is taken to be as long as the first. For rows "A.#", "...", "..B"
		// this gives 2 + 9 = 11 bytes, starting 3, 3.
		byte[] data = new byte[2 + rows.length * rows[0].length()];
		data[0] = (byte) rows.length;
		data[1] = (byte) rows[0].length();
		int k = 2;
		for (String row : rows) {
			for (char c : row.toCharArray()) {
				// Bases and obstacles become negative codes, '.' becomes 0 and a digit becomes its
				// unit count, so '9' gives 9; any other character also falls through to c - '0'.
				data[k++] = (byte) (c == 'A' ? -1 : c == 'B' ? -2 : c == '#' ? -3 : c == '.' ? 0 : c - '0');
			}
		}
		return new Board(new DataInputStream(new ByteArrayInputStream(data)));
	}

	static Move move(int i, int j, int nUnits, int dir) {
		Move move = new Move();
		move.addSubmove(i, j, nUnits, dir);
		return move;
	}

	static MoveResult play(Board board, Move move0, Move move1) {
		// Both moves go into one call, keyed by player index, so they resolve as a single turn.
		return board.performMoves(Map.of(0, move0, 1, move1));
	}

	/**
	 * Compares the size and, for each location of the expected board, the obstacle flag, the
	 * neutral count and the base; player unit counts are not compared.
	 */
	static void assertSameBoard(Board expected, Board actual) {
		assertEquals(expected.getH(), actual.getH());
		assertEquals(expected.getW(), actual.getW());
		for (Location loc : expected) {
			Cell e = expected.getCell(loc), a = actual.getCell(loc);
			assertEquals(e.isObstacle(), a.isObstacle(), loc.toString());
			assertEquals(e.getNeutralUnitCount(), a.getNeutralUnitCount(), loc.toString());
			assertEquals(e.getBase(), a.getBase(), loc.toString());
		}
	}

	@Test
	void sameSeedGivesSameBoardWithFreeConnectedBases() {
		// For seeds 1 to 5, regenerating with the same seed reproduces the board, neither base is
		// an obstacle, and a breadth-first search from base 0 over passable neighbours reaches
		// base 1.
		for (long seed = 1; seed <= 5; seed++) {
			Board board = new Board(seed, 2);
			assertSameBoard(board, new Board(seed, 2));
			Location[] bases = board.getBases();
			assertFalse(board.getCell(bases[0]).isObstacle());
			assertFalse(board.getCell(bases[1]).isObstacle());
			Set<Location> reached = new HashSet<>(Set.of(bases[0]));
			Queue<Location> queue = new ArrayDeque<>(reached);
			while (!queue.isEmpty()) {
				for (Location nb : board.getNeighboursPassable(queue.poll())) {
					// add returns false for a location already reached, so each location is queued
					// once and the search ends.
					if (reached.add(nb)) {
						queue.add(nb);
					}
				}
			}
			assertTrue(reached.contains(bases[1]), "seed " + seed);
		}
		// Two different seeds must differ in at least one cell's obstacle flag or neutral count.
		Board a = new Board(1, 2), b = new Board(2, 2);
		int differing = 0;
		for (Location loc : a) {
			if (a.getCell(loc).isObstacle() != b.getCell(loc).isObstacle()
					|| a.getCell(loc).getNeutralUnitCount() != b.getCell(loc).getNeutralUnitCount()) {
				differing++;
			}
		}
		assertNotEquals(0, differing);
	}

	@Test
	void moveLegalityCodes() throws IOException {
		// Base A is at (0,0), an obstacle at (0,2) and base B at (2,2). As these cases use them,
		// direction 0 leads to the next column, 1 to the previous row, 2 to the previous column
		// and 3 to the next row.
		Board board = board(
				"A.#",
				"...",
				"..B");
		assertEquals(Board.MOVE_LEGALITY_BAD_DIR, board.getMoveLegality(0, move(0, 0, 1, 4)));
		// A count of 0 is rejected even with a valid direction.
		assertEquals(Board.MOVE_LEGALITY_BAD_COUNT, board.getMoveLegality(0, move(0, 0, 0, 0)));
		assertEquals(Board.MOVE_LEGALITY_SRC_OUT, board.getMoveLegality(0, move(-1, 0, 1, 3)));
		assertEquals(Board.MOVE_LEGALITY_DST_OUT, board.getMoveLegality(0, move(0, 0, 1, 1)));
		assertEquals(Board.MOVE_LEGALITY_DST_OBSTACLE, board.getMoveLegality(0, move(0, 1, 1, 0)));
		Move twice = move(0, 0, 1, 0);
		twice.addSubmove(0, 0, 1, 3);
		// Each of the two submoves alone would be accepted, as the last assertion shows, but
		// together they take more units from (0,0) than it holds.
		assertEquals(Board.MOVE_LEGALITY_TOO_MANY_MOVED, board.getMoveLegality(0, twice));
		assertEquals(Board.MOVE_LEGALITY_OK, board.getMoveLegality(0, move(0, 0, 1, 0)));
	}

	@Test
	void fightSubtractsTheSmallerArmyFromBoth() throws IOException {
		// Turn 1: player 0's unit steps onto the 3 neutrals at (0,1), giving 4, while player 1
		// steps to (0,2). Turn 2: the 4 meet that 1 unit, both sides lose 1, leaving 3 against 0
		// and one dead unit on each side.
		Board board = board("A3.B");
		assertFalse(play(board, move(0, 0, 1, 0), move(0, 3, 1, 2)).gameEnded);
		assertEquals(4, board.getCell(0, 1).getUnitCounts()[0]);
		play(board, move(0, 1, 4, 0), new Move());
		assertEquals(3, board.getCell(0, 2).getUnitCounts()[0]);
		assertEquals(0, board.getCell(0, 2).getUnitCounts()[1]);
		assertEquals(3, board.getPlayerUnitCount(0));
		assertEquals(0, board.getPlayerUnitCount(1));
		assertEquals(1, board.getDeadUnitCount(0));
		assertEquals(1, board.getDeadUnitCount(1));
	}

	@Test
	void neutralsJoinOnlyWhileThePlayerHasAtMostEightUnits() throws IOException {
		// Turn 1: a unit entering the 9 neutrals at (0,1) makes 10 and empties the cell. Turn 2:
		// one of those units enters the 5 neutrals at (0,2), which stay neutral because the player
		// now has more than eight units; the acquired count is 10 and 5 neutrals remain.
		Board board = board(
				"A95",
				"..B");
		play(board, move(0, 0, 1, 0), new Move());
		assertEquals(10, board.getCell(0, 1).getUnitCounts()[0]);
		assertEquals(0, board.getCell(0, 1).getNeutralUnitCount());
		play(board, move(0, 1, 1, 0), new Move());
		assertEquals(1, board.getCell(0, 2).getUnitCounts()[0]);
		assertEquals(5, board.getCell(0, 2).getNeutralUnitCount());
		assertEquals(10, board.getAcquiredUnitCount(0));
		assertEquals(5, board.getNeutralUnitCount());
	}

	@Test
	void enteringTheEnemyBaseEndsTheGame() throws IOException {
		// Player 0 steps onto B while player 1 steps away from A, so player 0 wins. In the second
		// game each steps onto the other's base in the same turn, which is a draw with playerWon
		// -1.
		MoveResult won = play(board("AB", ".."), move(0, 0, 1, 0), move(0, 1, 1, 3));
		assertTrue(won.gameEnded);
		assertEquals(0, won.playerWon);
		MoveResult draw = play(board("AB", ".."), move(0, 0, 1, 0), move(0, 1, 1, 2));
		assertTrue(draw.gameEnded);
		assertEquals(-1, draw.playerWon);
	}
}
