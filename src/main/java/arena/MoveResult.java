/*
 * Outcome of a turn; playerWon is -1 for a draw or for a game still running.
 */
package arena;

public class MoveResult {

	public final boolean gameEnded;
	public final int playerWon;
	public MoveResult(boolean gameEnded, int playerWon) {
		this.gameEnded = gameEnded;
		this.playerWon = playerWon;
	}

}
