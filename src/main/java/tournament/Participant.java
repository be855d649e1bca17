/*
 * Holds a participant's display name and the shell command that launches it.
 */
package tournament;

public class Participant {

    public final String name, command;

    public Participant (String name, String command) {
        this.name = name;
        this.command = command;
    }

}
