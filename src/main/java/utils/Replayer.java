/*
 * Echoes a recorded file to standard output one "end"-terminated block at a time, and after each
 * block reads and discards standard-input lines up to the next "end". Beforehand it skips a number
 * of standard-input lines taken from the first token of the first input line.
 */
package utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Replayer {

    public Replayer(String fileName) throws IOException {

        BufferedReader fileReader = new BufferedReader(new FileReader(fileName));
        BufferedReader stdinReader = new BufferedReader(new InputStreamReader(System.in));

        // The first space-separated token of the first stdin line gives how many following stdin
        // lines to skip, e.g. "3 x" skips three lines.
        int skipLines = Integer.parseInt(stdinReader.readLine().split(" ")[0]);

        for (int i=0; i<skipLines; i++) stdinReader.readLine();

        // ready() only reports whether buffered data is available without blocking, and it is used
        // here as the end-of-file test for the recording.
        while(fileReader.ready()) {

            String ln;

            do {
                ln = fileReader.readLine();
                System.out.println(ln);
            }
            while(!ln.equals("end"));

            do {
                ln = stdinReader.readLine();
            }
            while(!ln.equals("end"));

        }

        stdinReader.close();
        fileReader.close();

    }

    public static void main(String[] args) throws IOException {
        new Replayer(args[0]);
    }
}
