/*
 * Contract the arena uses to set up, query, inform and stop each competitor.
 */
package arena;

import java.io.BufferedReader;

public interface Player {
	void init(Board board);
	Move makeMove();
	void reportOpponentsMove(Move opponentsMove);
	String getName();
	BufferedReader getOutputReader();
	void terminate();
}
