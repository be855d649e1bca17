/*
 * Runs a player as a child process and talks to it over its standard streams in a line-based text
 * format. init sends the board once. Then each turn makeMove reads submove lines until "end", and
 * reportOpponentsMove forwards the other side's move. Every text sent is also copied to a
 * per-player log file, and terminate closes that log and kills the process.
 */
package arena;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;


public class PlayerExe implements Player {

	private Process process;
	private OutputStreamWriter pout;
	private BufferedReader pinp;
	private BufferedReader perr;
	private BufferedWriter fileLogInput;
	private String name;

	/**
	 * Runtime.exec splits the command on whitespace, so arguments can be given inline; a failure
	 * to start the process or open the log is reported as IllegalStateException.
	 */
	public PlayerExe(String command, String logInputFileName) {
		name = command;
		try {
			process = Runtime.getRuntime().exec(command);
			pinp = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			perr = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			pout = new OutputStreamWriter(process.getOutputStream());
			fileLogInput = new BufferedWriter(new FileWriter(logInputFileName));
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Cannot connect with the player.");
		}

	}

	public void init(Board board) {
		sendBoard(board);
	}

	public Move makeMove() {
		Move move = new Move();

		String ln = "";
		// Each line is one submove "i j count dir" separated by single spaces, e.g. "3 4 10 2"
		// adds 10 units at row 3, column 4, direction 2; "end" alone gives an empty move, and a
		// null line means the stream closed.
		while (true) {
			try {
				ln = pinp.readLine();
				if (ln==null) throw new IOException();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot receive input from the player. Player terminated?");
			}
			if (ln.equals("end")) break;
			String[] tokens = ln.split(" ");
		    if (tokens.length!=4) throw new IllegalStateException("Submove string does not contain 4 elements: \""+ln+"\".");
		    int i, j, count, dir;
		    try {
			    i = Integer.parseInt(tokens[0]);
			    j = Integer.parseInt(tokens[1]);
			    count = Integer.parseInt(tokens[2]);
			    dir = Integer.parseInt(tokens[3]);
		    } catch (Exception e) {
		    	throw new IllegalStateException("Bad submove string format: \""+ln+"\".");
		    }
		    move.addSubmove(i, j, count, dir);
		}

		return move;
	}

	public void reportOpponentsMove(Move move) {
		sendToPlayer(move.toMoveString());
	}
	
	public String getName() {
		return name;
	}

	public BufferedReader getOutputReader() {
		return perr;
	}

	private void sendToPlayer(String str) {
		// Logging comes first and its failure is only printed, while a failed write to the process
		// ends the game with an exception.
		try {
			fileLogInput.write(str);
			fileLogInput.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			pout.write(str);
			pout.flush();
		} catch (Exception e) {
			throw new IllegalStateException(
					"Cannot send output to player. Player terminated?");
		}
	}

	private void sendBoard(Board board) {
		StringBuilder sb = new StringBuilder();
		// Text board: a "H W" line, then H rows of W space-separated cells, where '#' is an
		// obstacle, a letter is a base (0 gives A, 1 gives B), a number is a neutral unit count
		// and '.' is empty, e.g. "# A . 5".
		sb.append(board.getH() + " " + board.getW() + "\n");
		for (int i = 0; i < board.getH(); ++i) {
			for (int j = 0; j < board.getW(); ++j) {
				Cell cell = board.getCell(i, j);
				if (cell.isObstacle())
					sb.append('#');
				else if (cell.getBase() >= 0)
					sb.append((char) ('A' + cell.getBase()));
				else if (cell.getNeutralUnitCount() > 0)
					sb.append(cell.getNeutralUnitCount());
				else
					sb.append('.');
				if (j < board.getW() - 1)
					sb.append(' ');
			}
			sb.append('\n');
		}
		sendToPlayer(sb.toString());
	}

	public void terminate() {
		try {
			fileLogInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (process!=null) process.destroy();
	}
}
