/*
 * Runs one tournament in a temporary folder with two participants, both launching the GravityGoers
 * client as an external program, and captures what it prints. The tests check the printed game
 * lines, the tally and the per-game files. They then replay game 0 from its recorded move files
 * through utils.Replayer and compare the result with the recorded log.
 */
package tournament;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import gui.Application;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TournamentTest {

    /**
     * The java launcher of the running JVM, so child processes use the same runtime.
     */
    static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();

    @TempDir
    static Path folder;

    static String output;

    @BeforeAll
    static void playTournament() throws Exception {
        String client = JAVA + " -cp classes peldetor.gravitygoers.GravityGoers";
        // Each line of participants.txt is name=command, and both names run the same command.
        Files.writeString(folder.resolve("participants.txt"), "Alpha=" + client + "\nBeta=" + client + "\n");
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Standard output goes into a buffer while the tournament runs and is restored afterwards,
        // even if the tournament throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            new Tournament(folder.toString());
        } finally {
            System.setOut(out);
        }
        output = buffer.toString();
    }

    @Test
    void tournamentPlaysEachPairTwiceAndPrintsTheTally() {
        // (?s) lets . match newlines; games 0 and 1 swap the two sides.
        assertTrue(output.matches("(?s)Game 0: Alpha vs Beta - .*\nGame 1: Beta vs Alpha - .*"), output);
        // \d allows a single digit for each count.
        assertTrue(output.matches("(?s).*\nAlpha: \\d wins, \\d draws, \\d losses\nBeta: \\d wins, \\d draws, \\d losses\n"), output);
        for (String file : new String[] {"game0.log", "game0-0.txt", "game0-1.txt"}) {
            assertTrue(Files.exists(folder.resolve(file)), file);
        }
    }

    @Test
    void recordedGameReplaysToTheSameEnd() throws Exception {
        List<String> recorded = Files.readAllLines(folder.resolve("game0.log"));
        // Appending 0.txt or 1.txt to this prefix selects each side's recorded move file.
        String replayer = JAVA + " -cp classes utils.Replayer " + folder.resolve("game0-");
        // The seed comes from the first line of the recorded log, so the replay regenerates the
        // same board.
        Application.main(new String[] {"-console", "-seed", recorded.get(0).substring("Board seed: ".length()),
                "-exe", replayer + "0.txt", "-exe", replayer + "1.txt"});
        List<String> replayed = Files.readAllLines(Path.of("arena.log"));
        assertEquals(recorded.stream().filter(l -> l.startsWith("==== Move")).count(),
                replayed.stream().filter(l -> l.startsWith("==== Move")).count());
        // The final result lines are compared with the parenthesised player name removed, because
        // the replayed seats are named after their commands rather than Alpha and Beta.
        assertEquals(recorded.get(recorded.size() - 1).replaceFirst("\\(.*\\) wins", "wins"),
                replayed.get(replayed.size() - 1).replaceFirst("\\(.*\\) wins", "wins"));
    }
}
