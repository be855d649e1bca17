/*
 * Plays four turns against a GravityGoers client connected over TCP, with the test acting as the
 * arena through PlayerTCP and its own Board. Each of the client's moves must be legal on that
 * board. Each opponent move is written in two chunks with a pause between them, so the client has
 * to put together a record split across reads.
 */
package peldetor.gravitygoers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import arena.Board;
import arena.Location;
import arena.Move;
import arena.PlayerTCP;

class GravityGoersTest {

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void opponentsMoveSplitAcrossPacketsIsReadWhole() throws Exception {
        // The server listens on GravityGoers.SERVER_PORT before the client thread starts.
        try (ServerSocket server = new ServerSocket(GravityGoers.SERVER_PORT)) {
            Thread client = new Thread(() -> {
                try {
                    new GravityGoers();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            client.setDaemon(true);
            client.start();
            try (Socket socket = server.accept()) {
                PlayerTCP player = new PlayerTCP(socket);
                OutputStream out = socket.getOutputStream();
                Board board = new Board(42, 2);
                player.init(board.getForPlayer(0));
                // the opponent's unit steps off its base and back
                Location base = board.getBases()[1];
                int dir = 0;
                while (board.getCell(base.getNeighbour(dir)).isObstacle()) dir++;
                for (int m = 0; m < 4; m++) {
                    Move move = player.makeMove();
                    assertEquals(Board.MOVE_LEGALITY_OK, board.getMoveLegality(0, move), "move " + m);
                    Move opponentsMove = new Move();
                    // Even turns step 1 unit from the base in dir and odd turns step it back from
                    // the neighbour: (dir + 2m) % 4 switches between dir and the opposite
                    // direction, so dir 0 gives 0, 2, 0, 2.
                    opponentsMove.addSubmove(m % 2 == 0 ? base : base.getNeighbour(dir), 1, (dir + 2 * m) % 4);
                    // Applying both moves to the local board keeps later legality checks on the
                    // same state as the client.
                    board.performMoves(Map.of(0, move, 1, opponentsMove));
                    // the submove's record arrives in two pieces
                    byte[] data = opponentsMove.toMoveData();
                    // The first 5 bytes are sent alone and flushed, and the rest follows 200 ms
                    // later.
                    out.write(data, 0, 5);
                    out.flush();
                    Thread.sleep(200);
                    out.write(data, 5, data.length - 5);
                }
            }
        }
    }
}
