/*
 * Runs a round-robin tournament entirely inside the constructor. It reads name=command entries
 * from participants.txt in the given folder, then has every pair of participants play matchCount
 * games with the seats swapped between games. For each game it launches both programs, accepts
 * their TCP connections, and drives the Arena move by move until the game ends. It writes one
 * arena log and one move log per seat, then tallies each participant's wins, draws and losses. It
 * prints a line for each game and a final summary.
 */
package tournament;

import arena.Arena;
import arena.Board;
import arena.MoveResult;
import arena.Player;
import arena.PlayerTCP;
import gui.Application;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Tournament {

    private int matchCount;

    private Participant[] participants;

    public Tournament(String folderName) throws IOException {
        File folder = new File(folderName);
        List<Participant> list = new ArrayList<Participant>();
        BufferedReader reader = new BufferedReader(new FileReader(new File(folder, "participants.txt")));
        String line;
        while ((line = reader.readLine()) != null) {
            int split = line.indexOf('=');
            // Only the first '=' splits the line, so the command may itself contain '='; lines
            // with no '=', or one at the start, are skipped: "bot=java -jar b.jar" gives name
            // "bot" and command "java -jar b.jar".
            if (split > 0) list.add(new Participant(line.substring(0, split), line.substring(split + 1)));
        }
        reader.close();
        participants = list.toArray(new Participant[0]);
        // With two games per pair, each participant plays once from each seat.
        matchCount = 2;

        // Tallies are indexed by participant, not by seat.
        int[] wins = new int[participants.length], draws = new int[participants.length], losses = new int[participants.length];
        ServerSocket serverSocket = new ServerSocket(Application.SERVER_PORT);
        // Game counter across the whole tournament; it names the log files and the printed game
        // numbers.
        int k = 0;
        for (int a = 0; a < participants.length; a++) {
            for (int b = a + 1; b < participants.length; b++) {
                for (int match = 0; match < matchCount; match++) {
                    // seats maps seat index to participant index: even games put a in seat 0, odd
                    // games put b there.
                    int[] seats = match % 2 == 0 ? new int[] {a, b} : new int[] {b, a};
                    Player[] players = new Player[2];
                    for (int p = 0; p < 2; p++) {
                        exec(participants[seats[p]].command);
                        // Blocks until a client connects; the connection accepted right after
                        // launching a participant is taken to be that participant's, which is why
                        // launching and accepting alternate per seat.
                        Socket socket = serverSocket.accept();
                        socket.setTcpNoDelay(true);
                        players[p] = new PlayerTCP(socket);
                    }
                    Arena arena = new Arena(new Board(new Random().nextLong(), 2), players, 20, 0.2, 2400);
                    BufferedWriter[] loggers = {new BufferedWriter(new FileWriter(new File(folder, "game" + k + ".log"))),
                            new BufferedWriter(new FileWriter(new File(folder, "game" + k + "-0.txt"))),
                            new BufferedWriter(new FileWriter(new File(folder, "game" + k + "-1.txt")))};
                    arena.setArenaLogger(loggers[0]);
                    arena.setMoveLogger(0, loggers[1]);
                    arena.setMoveLogger(1, loggers[2]);
                    MoveResult moveResult;
                    do {
                        moveResult = arena.playMove();
                    } while (!moveResult.gameEnded);
                    // Closing flushes the buffered logs to disk before the next game reuses the
                    // file naming.
                    for (BufferedWriter logger : loggers) logger.close();

                    String result = "draw";
                    // playerWon is -1 for a draw, otherwise a seat index that is mapped back
                    // through seats: in game 1 of pair (0,1), seats is {1,0}, so a seat-0 win
                    // credits participant 1.
                    if (moveResult.playerWon == -1) {
                        draws[a]++;
                        draws[b]++;
                    } else {
                        wins[seats[moveResult.playerWon]]++;
                        losses[seats[1 - moveResult.playerWon]]++;
                        result = participants[seats[moveResult.playerWon]].name + " wins";
                    }
                    System.out.println("Game " + k + ": " + participants[seats[0]].name + " vs " + participants[seats[1]].name
                            + " - " + result + " after " + arena.getMovesPlayedCount() + " moves.");
                    k++;
                }
            }
        }
        serverSocket.close();

        for (int i = 0; i < participants.length; i++) {
            System.out.println(participants[i].name + ": " + wins[i] + " wins, " + draws[i] + " draws, " + losses[i] + " losses");
        }
    }

    /**
     * The returned Process is discarded, so its output is never read and the call does not wait
     * for it.
     */
    private void exec(String command) throws IOException {
        Runtime.getRuntime().exec(command);

    }

    public static void main (String[] args) throws IOException {
        new Tournament("2013-01-09 test");
    }

}
