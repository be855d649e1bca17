/*
 * One grid square: an obstacle flag, a neutral count, per-player unit counts and a base owner,
 * where -1 means no base.
 */
package arena;

public class Cell {
	boolean obstacle;
	int neutralUnitCount;
	int [] unitCounts;
	int base;
	
	public Cell(int nPlayers) {
		unitCounts = new int[nPlayers];
		base = -1;
	}
	
	public Cell getCellForPlayer(int p) {
		int n = unitCounts.length;
		Cell cell = new Cell(n);
		cell.obstacle = obstacle;
		cell.neutralUnitCount = neutralUnitCount;
		// Shifts the base owner so player p reads as 0; with 2 players and p = 1, base 1 becomes 0
		// and base 0 becomes 1.
		cell.base = base == -1 ? -1 : (base - p + n) % n;
		cell.unitCounts = Utils.rotateArray(unitCounts, p);
		return cell;
	}
	
	public boolean isObstacle() {
		return obstacle;
	}

	public int getNeutralUnitCount() {
		return neutralUnitCount;
	}

	public int[] getUnitCounts() {
		return unitCounts;
	}

	public int getBase() {
		return base;
	}
}
