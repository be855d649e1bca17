/*
 * Collects one player's submoves for a turn and writes them either as text for the move logs or as
 * bytes.
 */
package arena;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Move {
	private List<Submove> submoves;
	
	public Move() {
		submoves = new ArrayList<Submove>();
	}

	public void addSubmove(Location loc, int nUnits, int dir) {
		submoves.add(new Submove(loc, nUnits, dir));
	}

	/**
	 * Derives the direction from the coordinate differences; if the two locations are equal,
	 * nothing is added.
	 */
	public void addSubmove(Location locFrom, Location locTo, int nUnits) {
		int dir = -1;
		if(locFrom.j < locTo.j) {
			//right
			dir = 0;
		}
		if(locFrom.i > locTo.i) {
			//up
			dir = 1;
		}
		if(locFrom.j > locTo.j) {
			//left
			dir = 2;
		}
		if(locFrom.i < locTo.i) {
			//down
			dir = 3;
		}
		if(dir != -1) {
			submoves.add(new Submove(locFrom, nUnits, dir));
		}
	}

	public void addSubmove(int i, int j, int nUnits, int dir) {
		submoves.add(new Submove(new Location(i, j), nUnits, dir));
	}

	/**
	 * Returns a read-only view, so callers can iterate over the submoves but not change them.
	 */
	public List<Submove> getSubmoves() {
		return Collections.unmodifiableList(submoves);
	}
	
	/**
	 * Writes each submove's text in turn, then "end" and a newline to mark the end of the move.
	 */
	public String toMoveString() {
		StringBuilder sb = new StringBuilder();
		for(Submove submove : submoves) {
			sb.append(submove.toSubmoveString());
		}
		sb.append("end\n");
		return sb.toString();
	}
	
	public byte [] toMoveData() {
		//Two bytes of submove count, then five bytes per submove.
		byte [] data = new byte[2 + 5 * submoves.size()];
		// The count is stored big-endian, so 300 submoves give bytes 1 and 44; each submove's five
		// bytes follow.
		data[0] = (byte) (submoves.size() / 256);
		data[1] = (byte) (submoves.size() % 256);
		for(int i = 0; i < submoves.size(); i++) {
			byte [] submoveData = submoves.get(i).toSubmoveData();
			data[5*i+2] = submoveData[0];
			data[5*i+3] = submoveData[1];
			data[5*i+4] = submoveData[2];
			data[5*i+5] = submoveData[3];
			data[5*i+6] = submoveData[4];
		}
		return data;
	}

}
