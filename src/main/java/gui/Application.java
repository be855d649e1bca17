/*
 * Starts a game from command-line options. It parses limits, seed and seats, and fills up to two
 * seats from player classes or executables. It then waits on a TCP port for any seats still empty,
 * builds the board and arena, and hands them to a console or visual controller. An invalid value
 * prints a message and keeps the default.
 */
package gui;

import arena.Arena;
import arena.ArenaController;
import arena.Board;
import arena.Player;
import arena.PlayerExe;
import arena.PlayerTCP;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

public class Application {
    public static final int SERVER_PORT = 58351;
    
	private Application(String[] args) {
		Random random = new Random();
		long seed = random.nextLong();
		ArenaController arenaController = null;
		int delay = 200;
		int size = 11;
		double timeAllowedForFirstMove = 20;
		double timeAllowedPerMove = 0.2;
		int moveLimit = 2400;
		Player[] players = new Player[2];
		int seated = 0;
		// Options that take a value consume the next argument through ++i; players are seated in
		// the order their -player and -exe options appear, starting at seat 0.
		for (int i=0; i<args.length; i++) {
			if (args[i].equals("-seed")) {
				try {
					seed = Long.parseLong(args[++i]);
				} catch (NumberFormatException e) {
					System.out.println("Invalid seed, using random.");
				}
			} else if (args[i].equals("-console")) {
				arenaController = new Console();
			} else if (args[i].equals("-delay")) {
				try {
					int tmp = Integer.parseInt(args[++i]);
					if (tmp<0 || tmp>1000) System.out.println("Invalid delay, using default.");
					else delay = tmp;
				} catch (NumberFormatException e) {
					System.out.println("Invalid delay, using default.");
				}
			} else if (args[i].equals("-timeInit")) {
				try {
					double tmp = Double.parseDouble(args[++i]);
					if (tmp<0) System.out.println("Invalid first move time limit, using default.");
					else timeAllowedForFirstMove = tmp;
				} catch (NumberFormatException e) {
					System.out.println("Invalid first move time limit, using default.");
				}
			} else if (args[i].equals("-timeMove")) {
				try {
					double tmp = Double.parseDouble(args[++i]);
					if (tmp<0) System.out.println("Invalid move time limit, using default.");
					else timeAllowedPerMove = tmp;
				} catch (NumberFormatException e) {
					System.out.println("Invalid move time limit, using default.");
				}
			} else if (args[i].equals("-size")) {
				try {
					int tmp = Integer.parseInt(args[++i]);
					if (tmp<0) System.out.println("Invalid size, using default.");
					else size = tmp;
				} catch (NumberFormatException e) {
					System.out.println("Invalid size, using default.");
				}
			} else if (args[i].equals("-moveLimit")) {
				try {
					int tmp = Integer.parseInt(args[++i]);
					if (tmp<0) System.out.println("Invalid limit for number of moves, using default.");
					else moveLimit = tmp;
				} catch (NumberFormatException e) {
					System.out.println("Invalid limit for number of moves, using default.");
				}
			} else if (args[i].equals("-player")) {
				try {
					// The class is loaded by name and built with its no-argument constructor; on
					// failure the seat stays empty and is later filled over TCP.
					players[seated] = (Player) Class.forName(args[++i]).getDeclaredConstructor().newInstance();
					seated++;
				} catch (Exception e) {
					System.out.println("Invalid player class, waiting for a TCP player.");
				}
			} else if (args[i].equals("-exe")) {
				// Each executable gets its own input log, player0.log or player1.log, by seat.
				players[seated] = new PlayerExe(args[++i], "player" + seated + ".log");
				seated++;
			} else {
				System.out.println("Invalid parameter");
			}
		}
		
		if (seated < 2) System.out.println("Waiting for players...");
		try {
			// The server socket is opened only when a seat is free; each accepted connection fills
			// the next empty seat in order.
			ServerSocket serverSocket = seated < 2 ? new ServerSocket(SERVER_PORT) : null;
			for (int p = seated; p < 2; p++) {
		        Socket socket = serverSocket.accept();
		        socket.setTcpNoDelay(true);
		        // Nagle's algorithm is turned off, and latency is weighted above connection time
		        // with bandwidth ignored, since moves are small messages under a time limit.
		        socket.setPerformancePreferences(1,2,0);
				players[p] = new PlayerTCP(socket);
				System.out.println("Player "+p+" connected.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The seed is random unless -seed supplied one.
		Board board = new Board(seed,2);
		Arena arena = new Arena(board,players,timeAllowedForFirstMove,timeAllowedPerMove,moveLimit);
		try {
			arena.setArenaLogger(new BufferedWriter(new FileWriter("arena.log")));
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		// The visual controller is the default; -console replaces it, and delay and size reach
		// only the visual one.
		if (arenaController==null) arenaController = new Visualiser(delay,size);
		
		System.gc();
		arenaController.setArena(arena);
		arenaController.start();
	}
	
	public static void main(String[] args) {
		new Application(args);
	}

}
