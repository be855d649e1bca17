/*
 * A player that never moves: each turn it returns an empty Move, ignores the board and the
 * opponent's moves, and offers no output reader.
 */
package players.godotwaiters;

import arena.Board;
import arena.Move;
import arena.Player;

import java.io.BufferedReader;

public class GodotWaiters implements Player {

    @Override
    public void init(Board board) {
    }

    @Override
    public Move makeMove() {
        return new Move();
    }

    @Override
    public void reportOpponentsMove(Move move) {
    }

    @Override
    public String getName() {
        return "Godot Waiters";
    }

    @Override
    public BufferedReader getOutputReader() {
        return null;
    }

    @Override
    public void terminate() {
    }
}
