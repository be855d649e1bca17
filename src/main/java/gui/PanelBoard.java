/*
 * Draws the board in a Swing panel, each cell a square of d pixels inside a 20-pixel margin, and
 * maps mouse coordinates back to cells. paint reads the arena's board afresh on every repaint and
 * draws the grid, border, obstacles, bases and unit counts. Colours are indexed by player, with
 * entries for players 0 and 1.
 */
package gui;

import arena.Arena;
import arena.Board;
import arena.Cell;
import arena.Location;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class PanelBoard extends JPanel {
	private final Color clBackground = new Color(0.1F, 0.1F, 0.1F);
	private final Color clGrid = new Color(0.13F, 0.13F, 0.13F);
	private final Color clObstacle = new Color(0.19F, 0.19F, 0.19F);
	private final Color clUnitsToGet = new Color(0.23F, 0.23F, 0.23F);
	private final Color[] clPlayerLight = { 
			new Color(0.2F, 0.3F, 1.0F),
			new Color(0.7F, 0.2F, 0.3F) };
	private final Color[] clPlayerDark = { 
			new Color(0.1F, 0.15F, 0.5F), 
			new Color(0.35F, 0.1F, 0.15F) };
	private final int d;
	private final int offsetX = 20;
	private final int offsetY = 20;

	private final Font font = new Font("consolas", Font.PLAIN, 8);
	private final int textOffsetX = 1;
	private final int textOffsetY = 7;

	private Arena arena;

	public PanelBoard(Arena arena, int size) {
		this.arena = arena;
		Board board = arena.getBoard();
		d = size;
		// One extra pixel holds the last grid line: 10 cells at d=11 give 10*11+1+40 = 151 pixels.
		setPreferredSize(new Dimension(board.getW() * d + 1+2*offsetX, board.getH() * d + 1+2*offsetY));
	}

	public void paint(Graphics graphics) {
		Graphics2D g = (Graphics2D)graphics;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int sizeX = getWidth();
		int sizeY = getHeight();

		g.setColor(clBackground);
		g.fillRect(0, 0, sizeX - 1, sizeY - 1);

		Board board = arena.getBoard();
		int ni = board.getH();
		int nj = board.getW();

		int x1 = offsetX;
		int x2 = x1 + nj * d;
		int y1 = offsetY;
		int y2 = y1 + ni * d;

		g.setColor(clGrid);
		for (int i = 0; i <= ni; ++i) {
			g.drawLine(x1, y1 + i * d, x2, y1 + i * d);
		}
		for (int j = 0; j <= nj; ++j) {
			g.drawLine(x1 + j * d, y1, x1 + j * d, y2);
		}
		
		g.setColor(clObstacle);
		g.drawRect(x1-1, y1-1, d*nj+2, d*ni+2);

		g.setFont(font);
		for (int i = 0; i < ni; ++i)
			for (int j = 0; j < nj; ++j) {
				Cell cell = board.getCell(i,j);
				// The +1 keeps fills inside the grid lines, and d-1 leaves the next line visible.
				int y = y1 + i * d + 1;
				int x = x1 + j * d + 1;
				if (cell.isObstacle()) {
					g.setColor(clObstacle);
					g.fillRect(x, y, d - 1, d - 1);
				}
				// A base is outlined in its owner's light colour over the cell's edges.
				if (cell.getBase()>=0) {
					g.setColor(clPlayerLight[cell.getBase()]);
					g.drawRect(x-1, y-1, d, d);
				}
				
				int[] unitCounts = cell.getUnitCounts();
				boolean hasUnits = false;
				// Each player with units fills the cell and writes its count; if both have units,
				// player 1's drawing covers player 0's.
				for (int p=0; p<unitCounts.length; p++) {
					if (unitCounts[p]>0) {
						hasUnits = true;
						g.setColor(clPlayerDark[p]);
						g.fillRect(x, y, d - 1, d - 1);
						g.setColor(clPlayerLight[p]);
						g.drawString(""+unitCounts[p], x + textOffsetX, y + textOffsetY);
					}
				}
				// Neutral counts show in grey only on cells no player occupies.
				if (!hasUnits && cell.getNeutralUnitCount()>0) {
					g.setColor(clUnitsToGet);
					g.drawString(""+cell.getNeutralUnitCount(), x + textOffsetX, y + textOffsetY);
				}
			}
	}

	public Location getLocationAt(int y, int x) {
		// This inverts the paint mapping: y=45 with d=11 gives row (45-20)/11 = 2.
		return new Location((y - offsetY) / d, (x - offsetX) / d);
	}
}
