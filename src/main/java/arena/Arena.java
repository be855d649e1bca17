/*
 * Runs a simultaneous-move match between players on a Board. Each playMove call first sends every
 * player either the board (on the first turn) or the opponent's previous move, then asks it for a
 * move, then checks time and legality, and finally lets the board apply all moves at once. The
 * moves to forward are kept in movesToSend between calls, so playMove must be called in sequence
 * from the first turn on. Every event is written as text to a blocking queue that another thread
 * drains with readLogLine, and also to an arena log writer if one is set.
 */
package arena;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Arena {
	public final double timeAllowedForFirstMove;
	public final double timeAllowedPerMove;
	public int moveLimit;
	
	private Player [] players;
	private Board board;
	private int movesPlayedCount;
	/**
	 * Filled at the end of each fully legal turn, keyed by the receiving player, and read on the
	 * next turn to report the opponents' moves.
	 */
	private Map<Integer, Move> movesToSend = new LinkedHashMap<Integer, Move>();
	/**
	 * The queue is unbounded, so log never waits here, and readLogLine waits until a line arrives.
	 */
	private BlockingQueue<String> logList = new LinkedBlockingQueue<String>();
	private BufferedWriter [] moveLoggers;
	private BufferedWriter arenaLogger;
	
	/**
	 * Sum over all players of the seconds spent in their calls during the latest playMove.
	 */
	private double lastMoveDuration;
	
	public Arena(Board board, Player [] players, double timeAllowedForFirstMove, double timeAllowedPerMove, int moveLimit) {
		this.board = board;
		this.players = players.clone();
		this.timeAllowedForFirstMove = timeAllowedForFirstMove;
		this.timeAllowedPerMove = timeAllowedPerMove;
		this.moveLimit = moveLimit;
		moveLoggers = new BufferedWriter[players.length];
		movesPlayedCount = 0;
		log("Board seed: " + board.getSeed() + "\n");
	}

	public synchronized Board getBoard() {
		return board;
	}

	public synchronized int getNumberOfPlayers() {
		return players.length;
	}

	public synchronized Player getPlayer(int n) {
		return players[n];
	}
	
	public synchronized int getMovesPlayedCount() {
		return movesPlayedCount;
	}
	
	public synchronized MoveResult playMove() {
		log("==== Move " + movesPlayedCount + " ====\n");
		// Checked before any player is asked, so with moveLimit 100, turns 0 to 99 are played and
		// the 101st call ends in a draw.
		if(movesPlayedCount >= moveLimit) {
			terminateGame();
			log("Game over. Result: Draw (number of moves exceeded the limit).\n");
			return new MoveResult(true, -1);
		}
		Map<Integer, Move> moves = new LinkedHashMap<Integer, Move>();
		int illegalMovesCount = 0;
		int playerWithLegalMove = -1;
		lastMoveDuration = 0.0;
		for(int p = 0; p < players.length; p++) {
			Player player = players[p];
			boolean legalMove = true;
			Move move = null;
			// Measures wall time by subtracting nanoTime before a call and adding it after. On the
			// first turn the init time therefore counts toward the same limit as makeMove.
			long time = 0;
			try {
				if(movesPlayedCount == 0) {
					log("Sending board to player " + p + " (" + player.getName() + ").\n");
					time -= System.nanoTime();
					player.init(board.getForPlayer(p));
					time += System.nanoTime();
				}
				else {
					log("Sending opponent's move to player " + p + " (" + player.getName() + ").\n");
					time -= System.nanoTime();
					player.reportOpponentsMove(movesToSend.get(p));
					time += System.nanoTime();
				}
				log("Asking player " + p + " (" + player.getName() + ") to make a move.\n");
				time -= System.nanoTime();
				move = player.makeMove();
				time += System.nanoTime();
				logMove(p, move);
			} catch(Exception e) {
				legalMove = false;
				log("Error with player " + p + " (" + player.getName() + ") - " + (e.getMessage() == null ? "Internal" : e.getMessage()) + "\n");
				e.printStackTrace();
			}
			if(legalMove) {
				log("[" + String.format("%6.4f", time * 1.0e-9) + "s]\n");
				// Example: with 1.0 second allowed, 1,200,000,000 ns becomes 1.2 s and the move is
				// rejected.
				double timeAllowed = movesPlayedCount == 0 ? timeAllowedForFirstMove : timeAllowedPerMove;
				if(time * 1.0e-9 > timeAllowed) {
					legalMove = false;
					log("Player " + p + " (" + player.getName() + ") exceeded time limit.\n");
				}
			}
			if(legalMove) {
				int legality = board.getMoveLegality(p, move);
				if(legality != Board.MOVE_LEGALITY_OK) {
					legalMove = false;
					log("Player " + p + " (" + player.getName() + ") made an illegal move - " + Board.moveLegalityMessages[legality] + "\n");
				}
			}
			if(legalMove) {
				moves.put(p, move);
				playerWithLegalMove = p;
			} else {
				illegalMovesCount++;
			}
			log("----\n");
			lastMoveDuration += time * 1.0e-9;
		}
		
		// Every player failed this turn.
		if(illegalMovesCount == players.length) {
			log("Game over. Result: Draw (both players made an illegal move).\n");
			terminateGame();
			return new MoveResult(true, -1);
		}
		
		// Some players failed but not all; with two players, playerWithLegalMove is the one that
		// passed.
		if(illegalMovesCount > 0) {
			log("Game over. Result: Player " + playerWithLegalMove + " (" + players[playerWithLegalMove].getName() + ") wins (other player made an illegal move).\n");
			terminateGame();
			return new MoveResult(true, playerWithLegalMove);
		}
		
		// Moves are forwarded only when every move was legal, and this happens before the board
		// changes.
		movesToSend.clear();
		for(int pTo = 0; pTo < players.length; pTo++) {
			for(int pFrom = 0; pFrom < players.length; pFrom++) {
				if(pTo == pFrom) {
					continue;
				}
				movesToSend.put(pTo, moves.get(pFrom));
			}
		}
		// The board applies all moves together, and its result decides whether the game ended.
		MoveResult moveResult = board.performMoves(moves);
		movesPlayedCount++;
		if(moveResult.gameEnded) {
			if(moveResult.playerWon == -1) {
				log("Game over. Result: Draw (both players conquered each other bases simultaneously).\n");
			} else {
				log("Game over. Result: Player " + moveResult.playerWon + " (" + players[moveResult.playerWon].getName() + ") wins (conquered the opponent's base).\n");
			}
			terminateGame();
		}
		return moveResult;
	}

	/**
	 * Called at every game end so that each player is told to stop.
	 */
	private void terminateGame() {
		for(Player player : players) {
			player.terminate();
		}
	}
	
	/**
	 * Exceptions are printed rather than rethrown, so a logging failure never stops the game.
	 */
	private void log(String txt) {
		try {
			logList.put(txt);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(arenaLogger != null) {
			try {
				arenaLogger.write(txt);
				arenaLogger.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Waits until a line is queued and returns null if the waiting thread is interrupted. The
	 * method is not synchronized, so a reader can wait here while playMove holds the lock.
	 */
	public String readLogLine() {
		try {
			return logList.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * If a writer is set for a player index, that player's moves are written to it in text form,
	 * once per makeMove.
	 */
	public void setMoveLogger(int player, BufferedWriter logger) {
		moveLoggers[player] = logger;
	}

	public void setArenaLogger(BufferedWriter logger) {
		arenaLogger = logger;
		// the constructor logged the seed before there was a logger
		try {
			arenaLogger.write("Board seed: " + board.getSeed() + "\n");
			arenaLogger.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void logMove(int player, Move move) {
		if(moveLoggers[player] != null) {
			try {
				moveLoggers[player].write(move.toMoveString());
				moveLoggers[player].flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public double getLastMoveDuration() {
		return lastMoveDuration;
	}

}
