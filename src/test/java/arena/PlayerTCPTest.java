/*
 * Checks the wire format between PlayerTCP and a client over a real loopback socket: the name, the
 * board sent by init, and a Move with two submoves all arrive unchanged.
 */
package arena;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.jupiter.api.Test;

class PlayerTCPTest {

	@Test
	void boardAndMovesCrossTheSocketUnchanged() throws Exception {
		// Port 0 makes the system choose a free port.
		try (ServerSocket server = new ServerSocket(0); Socket client = new Socket("localhost", server.getLocalPort())) {
			DataOutputStream clientOut = new DataOutputStream(client.getOutputStream());
			// The name is sent as a length byte followed by its characters, and it is written
			// before accept.
			clientOut.write(new byte[] {4, 'T', 'e', 's', 't'});
			PlayerTCP player = new PlayerTCP(server.accept());
			assertEquals("Test", player.getName());

			Board board = new Board(42, 2);
			player.init(board.getForPlayer(1));
			BoardTest.assertSameBoard(board.getForPlayer(1), new Board(new DataInputStream(client.getInputStream())));

			Move move = BoardTest.move(63, 5, 300, 1);
			move.addSubmove(0, 62, 1, 3);
			clientOut.write(move.toMoveData());
			List<Submove> sent = move.getSubmoves(), received = player.makeMove().getSubmoves();
			assertEquals(sent.size(), received.size());
			for (int s = 0; s < sent.size(); s++) {
				assertEquals(sent.get(s).toSubmoveString(), received.get(s).toSubmoveString());
			}
		}
	}
}
