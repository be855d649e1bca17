/*
 * Runs Application.main in console mode to the end and reads the arena.log it writes in the
 * working directory. The three games are two TCP clients filling open seats, two in-process bots
 * under a move limit, and an external command replaying a move file. Each test deletes the log
 * first so that it reads only its own game.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import arena.Board;
import arena.Location;
import peldetor.gravitygoers.GravityGoers;

// a seat that is not filled waits for a TCP player for ever
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ApplicationTest {

	@Test
	void consoleArenaPlaysTwoTcpClientsToTheEnd() throws Exception {
		Files.deleteIfExists(Path.of("arena.log"));
		// a class that can't be loaded leaves its seat to a TCP player
		Thread arena = new Thread(() -> Application.main(new String[] {"-console", "-seed", "42", "-player", "no.such.Player"}));
		arena.start();
		// the clients connect once the arena waits in accept()
		while (Arrays.stream(arena.getStackTrace()).noneMatch(f -> f.getMethodName().equals("accept"))) {
			Thread.sleep(20);
		}
		// Both seats are taken over TCP, since the only -player class cannot be loaded.
		for (int p = 0; p < 2; p++) {
			Thread client = new Thread(() -> {
				try {
					GravityGoers.main(new String[0]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			// Daemon threads do not keep the JVM alive if a client is still running after the
			// test.
			client.setDaemon(true);
			client.start();
		}
		arena.join(120000);
		assertFalse(arena.isAlive());
		String log = Files.readString(Path.of("arena.log"));
		// The log's first line records the seed passed with -seed.
		assertTrue(log.startsWith("Board seed: 42\n"), log);
		assertTrue(log.contains("Game over. Result: "), log);
	}

	@Test
	void consoleArenaPlaysTwoBotsToTheEnd() throws Exception {
		Files.deleteIfExists(Path.of("arena.log"));
		// The move limit of 50 bounds the length of the game.
		Application.main(new String[] {"-console", "-moveLimit", "50",
				"-player", "players.gravitygoers.GravityGoers", "-player", "players.randomrunners.RandomRunners"});
		String log = Files.readString(Path.of("arena.log"));
		assertTrue(log.contains("Game over. Result: "), log);
		assertTrue(log.contains("player 0 (Gravity Goers)") && log.contains("player 1 (Random Runners)"), log);
	}

	@Test
	void exeSeatReplaysItsMoveFileUntilItRunsOut() throws Exception {
		Board board = new Board(42, 2);
		Location base = board.getBases()[0];
		int dir = 0;
		while (board.getCell(base.getNeighbour(dir)).isObstacle()) dir++;
		// The move file holds one submove of 1 unit from the base and then end; the test expects
		// this seat to lose by an illegal move once the file runs out.
		Files.writeString(Path.of("moves.txt"), base.i + " " + base.j + " 1 " + dir + "\nend\n");
		// Utils.Replayer is launched with the java binary of the JVM running the tests, and its
		// class path is the classes folder under the working directory.
		String command = Path.of(System.getProperty("java.home"), "bin", "java") + " -cp classes utils.Replayer moves.txt";
		Files.deleteIfExists(Path.of("arena.log"));
		Application.main(new String[] {"-console", "-seed", "42", "-exe", command, "-player", "players.godotwaiters.GodotWaiters"});
		String log = Files.readString(Path.of("arena.log"));
		// The exe seat is logged under its command line.
		assertTrue(log.contains("==== Move 1 ====\nSending opponent's move to player 0 (" + command + ")"), log);
		assertFalse(log.contains("made an illegal move -"), log);
		assertTrue(log.endsWith("Game over. Result: Player 1 (Godot Waiters) wins (other player made an illegal move).\n"), log);
	}
}
