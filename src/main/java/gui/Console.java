/*
 * Plays a game without graphics, running moves until the arena reports the end and then printing
 * the winner; any result other than player 0 or 1 is shown as a draw.
 */
package gui;

import arena.Arena;
import arena.ArenaController;
import arena.MoveResult;

import java.io.BufferedReader;
import java.io.IOException;

public class Console implements ArenaController {
	private Arena arena;

	public void setArena(Arena arena) {
		this.arena = arena;
	}
	
	public void start() {
		System.out.println("Game started.");
		MoveResult moveResult;
		do {
			moveResult = arena.playMove();
			for (int p = 0; p < arena.getNumberOfPlayers(); ++p) {
				BufferedReader perr = arena.getPlayer(p).getOutputReader();
				// Players without an error stream are skipped; for the rest, whatever is already
				// buffered is read and discarded so the error pipe keeps being emptied.
				if (perr == null)
					continue;
				try {
					while (perr.ready())
						perr.read();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} while (!moveResult.gameEnded);
		if (moveResult.playerWon==0) {
			System.out.println("Player 0 won.");
		} else if (moveResult.playerWon==1) {
			System.out.println("Player 1 won.");
		} else {
			System.out.println("Draw.");
		}
	}
}
