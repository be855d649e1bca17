/*
 * Holds one submove and encodes it either as a text line or as the five bytes PlayerTCP decodes.
 */
package arena;

public class Submove {
	
	public final Location loc;
	public final int nUnits;
	public final int dir;
	
	public Submove(Location loc, int nUnits, int dir) {
		this.loc = loc;
		this.nUnits = nUnits;
		this.dir = dir;
	}
	
	public String toSubmoveString() {
		return loc.i+" "+loc.j+" "+nUnits+" "+dir+"\n";
	}
	
	public byte[] toSubmoveData() {
		// A count of 300 becomes bytes 1 and 44; 200 becomes 0 and -56, read back as 200.
		return new byte[] { (byte) loc.i , (byte) loc.j , (byte) (nUnits/256) , (byte) (nUnits%256) , (byte) dir };
	}
	
}
