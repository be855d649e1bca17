/*
 * Connects a player over a socket using a compact binary format. The constructor reads a
 * length-prefixed name, init sends the board, makeMove reads a count-prefixed list of submoves,
 * and reportOpponentsMove writes the other side's move as bytes. There is no separate error
 * stream, so getOutputReader gives null.
 */
package arena;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;


public class PlayerTCP implements Player {
	final Socket socket;
	DataInputStream in;
	DataOutputStream out;
	String name;

	public PlayerTCP(Socket socket) {
		this.socket = socket;
		try {
			this.out = new DataOutputStream(socket.getOutputStream());
			this.in = new DataInputStream(socket.getInputStream());
			
			name = "";
			// The name is one unsigned length byte followed by that many bytes, each taken as one
			// character.
			int l = in.readUnsignedByte();
			for (int i=0; i<l; i++) name+=(char)in.readUnsignedByte();
		} catch (IOException e) {
			throw new IllegalStateException("Error while initializing player.");
		}
	}

	public void init(Board board) {
		try {
			// write(int) sends only the low 8 bits, so height, width and every cell code take one
			// byte each: an obstacle is -3, base b is -b-1 (base 0 is -1, base 1 is -2), a neutral
			// count is sent as itself and empty is 0.
			out.write(board.getH());
			out.write(board.getW());
			for (int i = 0; i < board.getH(); ++i) {
				for (int j = 0; j < board.getW(); ++j) {
					Cell cell = board.getCell(i, j);
					if (cell.isObstacle())
						out.write(-3);
					else if (cell.getBase() >= 0)
						out.write(-cell.getBase()-1);
					else if (cell.getNeutralUnitCount() > 0)
						out.write(cell.getNeutralUnitCount());
					else
						out.write(0);
				}
			}
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException("Error while sending board to the player.");
		}
	}

	public Move makeMove() {
		Move move = new Move();
		
		byte[] submoveData = new byte[5];
		try {
			// A move is a two-byte unsigned submove count, then five bytes per submove: signed
			// row, column, two count bytes and direction.
			int nSubmoves = in.readUnsignedShort();
			for (int s = 0; s < nSubmoves; s++) {
				in.readFully(submoveData);
				int i = submoveData[0];
				int j = submoveData[1];
				// low byte of the unit count is unsigned
				int count = submoveData[2]*256+(submoveData[3] & 0xFF);
				int dir = submoveData[4];
				move.addSubmove(i, j, count, dir);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Error while receiving move from the player.");
		}
		return move;
	}

	public void reportOpponentsMove(Move move) {
		try {
			out.write(move.toMoveData());
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException("Error while sending opponent's move to the player.");
		}
	}
	
	public String getName() {
		return name;
	}

	public BufferedReader getOutputReader() {
		return null;
	}

	public void terminate() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
