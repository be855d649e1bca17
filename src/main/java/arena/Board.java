/*
 * Holds the game grid: it builds a point-symmetric random map from a seed, checks and applies
 * moves, and keeps unit statistics. The seeded constructor places two bases at mirrored cells,
 * then regenerates noise-based obstacles until a passable path joins the bases, then scatters
 * mirrored neutral units. The stream constructor reads a stored map instead. Both constructors
 * finish with initStats, which derives the totals that performMoves later updates step by step
 * through fightAndAcquireNeutrals. getForPlayer gives each player a copy with player indices
 * shifted so that player sits at index 0.
 */
package arena;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import utils.FractalNoise3D;

public class Board implements Iterable<Location> {
	private long seed;
	private Random random;
	
	private int ni, nj;
	private Cell [][] cells;
	private int nPlayers;
	private Location [] bases;
	private int neutralUnitCount;
	private int [] playerUnitCounts;
	private int [] deadUnitCounts;
	private int [] acquiredUnitCounts;
	
	/**
	 * Visits every cell in row-major order, from (0,0), (0,1) up to (ni-1, nj-1); hasNext turns
	 * false once the row index passes the last row.
	 */
	class BoardLocationIterator implements Iterator<Location> {
		private int i = 0;
		private int j = 0;
		
		@Override
		public boolean hasNext() {
			if(i < ni) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public Location next() {
			Location nextLocation = new Location(i, j);
			j++;
			if(j == nj) {
				j = 0;
				i++;
			}
			return nextLocation;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * A player takes the neutral units on a cell only if its total unit count at the start of the
	 * fight step is at most this value.
	 */
	private int limit = 8;
	
	/**
	 * Codes returned by getMoveLegality. Each code is also an index into moveLegalityMessages, so
	 * the two must stay in the same order.
	 */
	public static final int MOVE_LEGALITY_OK               = 0;
	public static final int MOVE_LEGALITY_BAD_DIR          = 1;
	public static final int MOVE_LEGALITY_BAD_COUNT        = 2;
	public static final int MOVE_LEGALITY_SRC_OUT          = 3;
	public static final int MOVE_LEGALITY_DST_OUT          = 4;
	public static final int MOVE_LEGALITY_DST_OBSTACLE     = 5;
	public static final int MOVE_LEGALITY_TOO_MANY_MOVED   = 6;
	
	public Board(long seed, int nPlayers) {
		this.seed = seed;
		this.nPlayers = nPlayers;
		random = new Random(seed);
		ni = 64;
		nj = 64;
		cells = new Cell[ni][nj];
		for(int i = 0; i < ni; i++) {
			for(int j = 0; j < nj; j++) {
				cells[i][j] = new Cell(nPlayers);
			}
		}
		generateBases();
		// generateObstacles starts each try from a cleared grid, and basesConnected turns cells
		// unreachable from base 0 into obstacles, so only the last, connected try is kept.
		do {
			generateObstacles();
		} while(!basesConnected());
		generateNeutralUnits();
		initStats();
	}
	
	public Board(DataInputStream in) throws IOException {
		// Each dimension is a single byte, followed by one byte per cell in row-major order.
		ni = in.read();
		nj = in.read();
		cells = new Cell[ni][nj];
		nPlayers = 2;
		bases = new Location[nPlayers];
		for(int i = 0; i < ni; i++) {
			for(int j = 0; j < nj; j++) {
				Cell cell = cells[i][j] = new Cell(nPlayers);
				int c = in.read();
				// Reads the byte as signed, so 255, 254 and 253 become -1, -2 and -3 for base 0,
				// base 1 and obstacle, while 0 to 127 give the neutral unit count.
				if(c > 127) {
					c -= 256;
				}
				if(c == -1) {
					bases[0] = new Location(i, j);
					cell.base = 0;
					cell.unitCounts[0] = 1;
				} else if(c == -2) {
					bases[1] = new Location(i, j);
					cell.base = 1;
					cell.unitCounts[1] = 1;
				} else if(c == -3) {
					cell.obstacle = true;
				} else if(c >= 0) {
					cell.neutralUnitCount = c;
				}
			}
		}
		initStats();
	}
	
	private Board() {
	}

	/**
	 * Builds a copy for player p: the cells come from Cell.getCellForPlayer, and the per-player
	 * arrays are passed through Utils.rotateArray with p.
	 */
	public synchronized Board getForPlayer(int p) {
		Board board = new Board();
		board.nPlayers = nPlayers;
		board.ni = ni;
		board.nj = nj;
		board.bases = Utils.rotateArray(bases, p);
		board.cells = new Cell[ni][nj];
		for(Location loc : this) {
			board.cells[loc.i][loc.j] = getCell(loc).getCellForPlayer(p);
		}
		board.neutralUnitCount = neutralUnitCount;
		board.playerUnitCounts = Utils.rotateArray(playerUnitCounts, p);
		board.deadUnitCounts = Utils.rotateArray(deadUnitCounts, p);
		board.acquiredUnitCounts = Utils.rotateArray(acquiredUnitCounts, p);
		return board;
	}

	/**
	 * Recomputes every total from the cells; each player's acquired count starts at its starting
	 * units, for example 1 for a fresh base.
	 */
	private void initStats() {
		neutralUnitCount = 0;
		playerUnitCounts = new int[nPlayers];
		deadUnitCounts = new int[nPlayers];
		acquiredUnitCounts = new int[nPlayers];
		for(Location loc : this) {
			Cell cell = getCell(loc);
			neutralUnitCount += cell.neutralUnitCount;
			for(int p = 0; p < nPlayers; p++) {
				playerUnitCounts[p] += cell.unitCounts[p];
				acquiredUnitCounts[p] += cell.unitCounts[p];
			}
		}
	}

	/**
	 * Base 1 is the point reflection of base 0; on a 64x64 board, (3, 10) mirrors to (60, 53).
	 */
	private void generateBases() {
		bases = new Location[nPlayers];
		do {
			bases[0] = new Location(random.nextInt(ni), random.nextInt(nj));
			bases[1] = getInverseLocation(bases[0]);
		} while(bases[0] == bases[1]);
		for(int p = 0; p < nPlayers; p++) {
			Cell cell = getCell(bases[p]);
			cell.base = p;
			cell.unitCounts[p] = 1;
		}
	}

	/**
	 * A cell and its mirror both become obstacles, so the obstacle layout is point-symmetric.
	 */
	private void generateObstacles() {
		FractalNoise3D fractalNoise = new FractalNoise3D(9, 1.3, 2.0, random.nextLong());
		for(Location loc : this) {
			cells[loc.i][loc.j].obstacle = false;
		}
		for(Location loc : this) {
			if(fractalNoise.getValue(1.0 * loc.i / ni, 1.0 * loc.j / nj) < -0.1) {
				getCell(loc).obstacle = true;
				getCell(getInverseLocation(loc)).obstacle = true;
			}
		}
	}

	private void generateNeutralUnits() {
		FractalNoise3D fractalNoise = new FractalNoise3D(9, 1.3, 2.0, random.nextLong());
		for(Location loc : this) {
			// The noise is sampled over three times the range per axis and fed through exp. Noise
			// 0.5 gives exp(3.0) - 2 ≈ 18.09, truncated to 18; noise below about -0.18 gives a
			// negative count, which is cleared to 0 next.
			int neutralUnitCount = (int) (Math.exp(6.0 * fractalNoise.getValue(3.0 * loc.i / ni, 3.0 * loc.j / nj)) - 2.0);
			if(neutralUnitCount > 127) {
				neutralUnitCount = 127;
			}
			if(neutralUnitCount < 0 || getCell(loc).obstacle || getCell(loc).getBase() >= 0) {
				neutralUnitCount = 0;
			}
			// Adding the value to the mirror too means each cell ends with its own value plus its
			// mirror's, so the two cells stay equal.
			getCell(loc).neutralUnitCount += neutralUnitCount;
			getCell(getInverseLocation(loc)).neutralUnitCount += neutralUnitCount;
		}
	}
	
	/**
	 * Breadth-first search over passable neighbours from base 0. As a side effect every unreached
	 * cell becomes an obstacle with no neutrals, so later code never sees isolated pockets.
	 */
	private boolean basesConnected() {
		if(getCell(bases[0]).obstacle) {
			return false;
		}
		Set<Location> visited = new LinkedHashSet<Location>();
		Queue<Location> queue = new LinkedList<Location>();
		visited.add(bases[0]);
		queue.add(bases[0]);
		while(!queue.isEmpty()) {
			Location loc = queue.poll();
			for(Location nb : getNeighboursPassable(loc)) {
				if(!visited.contains(nb)) {
					visited.add(nb);
					queue.add(nb);
				}
			}
		}
		for(Location loc : this) {
			if(!visited.contains(loc)) {
				Cell cell = getCell(loc);
				cell.obstacle = true;
				cell.neutralUnitCount = 0;
			}
		}
		return visited.contains(bases[1]);
	}

	public synchronized long getSeed() {
		return seed;
	}

	public synchronized int getNPlayers() {
		return nPlayers;
	}

	public synchronized int getH() {
		return ni;
	}

	public synchronized int getW() {
		return nj;
	}

	public synchronized Cell getCell(int i, int j) {
		return cells[i][j];
	}
	
	public synchronized Cell getCell(Location loc) {
		return cells[loc.i][loc.j];
	}
	
	public static final String [] moveLegalityMessages = {
		"Ok.",
		"Invalid direction.",
		"Cannot move less than one unit.",
		"Source location is outside of the board.",
		"Destination location is outside the board.",
		"Destination contains an obstacle.",
		"Tried to move more units than there are on the source location."
	};
	
	/**
	 * Checks submoves in order and returns the first failing code. The used grid sums the units
	 * leaving each source across submoves, so two submoves of 3 from a cell holding 5 fail on the
	 * second with MOVE_LEGALITY_TOO_MANY_MOVED.
	 */
	public synchronized int getMoveLegality(int p, Move move) {
		int [][] used = new int[ni][nj];
		for(Submove submove : move.getSubmoves()) {
			if(submove.dir < 0 || submove.dir > 3) {
				return MOVE_LEGALITY_BAD_DIR;
			}
			if(submove.nUnits < 1) {
				return MOVE_LEGALITY_BAD_COUNT;
			}
			Location locSrc = submove.loc;
			if(!locationInBoard(locSrc)) {
				return MOVE_LEGALITY_SRC_OUT;
			}
			Cell cellSrc = getCell(locSrc);
			Location locDst = locSrc.getNeighbour(submove.dir);
			if(!locationInBoard(locDst)) {
				return MOVE_LEGALITY_DST_OUT;
			}
			if(getCell(locDst).obstacle) {
				return MOVE_LEGALITY_DST_OBSTACLE;	
			}
			used[locSrc.i][locSrc.j] += submove.nUnits;
			if(used[locSrc.i][locSrc.j] > cellSrc.unitCounts[p]) {
				return MOVE_LEGALITY_TOO_MANY_MOVED;
			}	
		}
		return MOVE_LEGALITY_OK;
	}
	
	public synchronized boolean locationInBoard(Location loc) {
		if(loc.i < 0 || loc.j < 0 || loc.i >= ni || loc.j >= nj) {
			return false;
		}
		return true;
	}

	/**
	 * Point reflection through the board centre: (i, j) maps to (ni-1-i, nj-1-j), and applying it
	 * twice gives back the original.
	 */
	public synchronized Location getInverseLocation(Location loc) {
		return new Location(ni - loc.i - 1, nj - loc.j - 1);
	}
	
	public synchronized List<Location> getNeighbours(Location loc) {
		List<Location> neighbours = new ArrayList<Location>();
		for(Location nb : loc.getNeighbours()) {
			if(locationInBoard(nb)) {
				neighbours.add(nb);
			}
		}
		return neighbours;
	}

	public synchronized List<Location> getNeighboursPassable(Location loc) {
		List<Location> neighbours = new ArrayList<Location>();
		for(Location nb : loc.getNeighbours()) {
			if(locationInBoard(nb) && !cells[nb.i][nb.j].obstacle) {
				neighbours.add(nb);
			}
		}
		return neighbours;
	}

	/**
	 * Expects a move for each player index. Submoves only add and subtract counts, so applying the
	 * players one after another gives the same cells as applying them at once. A base counts as
	 * conquered when any other player has units on it after the fight. If all bases fall the
	 * result is a draw; otherwise the last conqueror found wins.
	 */
	public synchronized MoveResult performMoves(Map<Integer, Move> moves) {
		for(int p = 0; p < nPlayers; p++) {
			Move move = moves.get(p);
			for(Submove submove : move.getSubmoves()) {
				performSubmove(p, submove);
			}
		}
		fightAndAcquireNeutrals();
		int nBasesConquered = 0;
		int conqueror = -1;
		for(int p = 0; p < nPlayers; p++) {
			Cell base = getCell(bases[p]);
			boolean baseConquered = false;
			for(int k = 0; k < nPlayers; k++) {
				if(k != p && base.unitCounts[k] > 0) {
					baseConquered = true;
					conqueror = k;
				}
			}
			if(baseConquered) {
				nBasesConquered++;
			}
		}
		if(nBasesConquered == nPlayers) {
			return new MoveResult(true, -1);
		} else if(nBasesConquered > 0) {
			return new MoveResult(true, conqueror);
		} else {
			return new MoveResult(false, -1);
		}
	}
	
	private void performSubmove(int p, Submove submove) {
		Cell cellSrc = getCell(submove.loc);
		Cell cellDst = getCell(submove.loc.getNeighbour(submove.dir));
		cellSrc.unitCounts[p] -= submove.nUnits;
		cellDst.unitCounts[p] += submove.nUnits;
	}
	
	/**
	 * In each cell every player loses the smallest count present, so counts 5 and 3 become 2 and
	 * 0, with 3 dead for each player. A player still holding units there then takes all of the
	 * cell's neutrals if it was under the limit.
	 */
	private void fightAndAcquireNeutrals() {
		boolean [] underLimit = new boolean[nPlayers];
		for(int p = 0; p < nPlayers; p++) {
			underLimit[p] = getPlayerUnitCount(p) <= limit;
		}
		for(Location loc : this) {
			Cell cell = getCell(loc);
			int min = Integer.MAX_VALUE;
			for(int unitCount : cell.unitCounts) {
				if(unitCount < min) {
					min = unitCount;
				}
			}
			for(int p = 0; p < nPlayers; p++) {
				cell.unitCounts[p] -= min;
				playerUnitCounts[p] -= min;
				deadUnitCounts[p] += min;
			}
			for(int p = 0; p < nPlayers; p++) {
				if(underLimit[p] && cell.unitCounts[p] > 0) {
					cell.unitCounts[p] += cell.neutralUnitCount;
					playerUnitCounts[p] += cell.neutralUnitCount;
					acquiredUnitCounts[p] += cell.neutralUnitCount;
					neutralUnitCount -= cell.neutralUnitCount;
					cell.neutralUnitCount = 0;
				}
			}
		}
	}

	public int getNeutralUnitCount() {
		return neutralUnitCount;
	}

	public int getDeadUnitCount(int p) {
		return deadUnitCounts[p];
	}
	
	public int getAcquiredUnitCount(int p) {
		return acquiredUnitCounts[p];
	}
	
	public int getPlayerUnitCount(int p) {
		return playerUnitCounts[p];
	}
	
	/**
	 * Allows for-each loops over all locations, which the whole-board passes above use.
	 */
	@Override
	public Iterator<Location> iterator() {
		return new BoardLocationIterator();
	}

	public Location[] getBases() {
		return bases;
	}

}
