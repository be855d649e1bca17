/*
 * Fixed grid coordinate compared by value, so it works in the hash sets used for board searches.
 */
package arena;

public class Location {
	public final int i, j;
	
	/**
	 * Direction d moves by (di[d], dj[d]): 0 right, 1 up, 2 left, 3 down, with i as the row and j
	 * as the column.
	 */
	private static final int [] di = {0, -1, 0, 1};
	private static final int [] dj = {1, 0, -1, 0};

	public Location(int i, int j) {
		this.i = i;
		this.j = j;
	}
	
	public Location getNeighbour(int d) {
		return new Location(i + di[d], j + dj[d]);
	}
	
	public Location[] getNeighbours() {
		return new Location[]{
				getNeighbour(0),
				getNeighbour(1),
				getNeighbour(2),
				getNeighbour(3)
		};
	}
	
	@Override
	public int hashCode() {
		// Gives distinct values for all board coordinates, since j stays far below 100003.
		return 100003 * i + j;
	}
	
	@Override
	public boolean equals(Object obj) {
		Location other = (Location) obj;
		if(i == other.i && j == other.j) {
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "(" + i + ", " + j + ")";
	}
}
