package gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import peldetor.gravitygoers.GravityGoers;

class ApplicationTest {

	@Test
	void consoleArenaPlaysTwoTcpClientsToTheEnd() throws Exception {
		Files.deleteIfExists(Path.of("arena.log"));
		Thread arena = new Thread(() -> Application.main(new String[] {"-console", "-seed", "42"}));
		arena.start();
		// the clients connect once the arena waits in accept()
		while (Arrays.stream(arena.getStackTrace()).noneMatch(f -> f.getMethodName().equals("accept"))) {
			Thread.sleep(20);
		}
		for (int p = 0; p < 2; p++) {
			Thread client = new Thread(() -> {
				try {
					GravityGoers.main(new String[0]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			});
			client.setDaemon(true);
			client.start();
		}
		arena.join(120000);
		assertFalse(arena.isAlive());
		String log = Files.readString(Path.of("arena.log"));
		assertTrue(log.startsWith("Board seed: 42\n"), log);
		assertTrue(log.contains("Game over. Result: "), log);
	}
}
