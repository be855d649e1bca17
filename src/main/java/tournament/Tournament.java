package tournament;

import java.io.IOException;

public class Tournament {

    private int matchCount;

    private Participant[] participants;

    public Tournament(String existingReplayFile) throws IOException {
        throw new Error("Unresolved compilation problems: \n\tSyntax error, insert \"AssignmentOperator Expression\" to complete Expression\n\tSyntax error, insert \";\" to complete Statement\n\texec cannot be resolved to a variable\n");
    }

    private void exec(String command) throws IOException {
        Runtime.getRuntime().exec(command);

    }

    public static void main (String[] args) throws IOException {
        new Tournament("2013-01-09 test");
    }

}
