/*
 * A baseline player that moves at random. Each turn, every cell holding own units sends a random
 * number of them one step in a random direction, unless that step leaves the board or hits an
 * obstacle. The board it was given is updated with both moves each turn.
 */
package players.randomrunners;

import arena.Board;
import arena.Location;
import arena.Move;
import arena.Player;

import java.io.BufferedReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class RandomRunners implements Player {

    private Board board;
    private Random random = new Random();
    private Move myMove;

    @Override
    public void init(Board board) {
        try {
            this.board = board;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public Move makeMove() {
        try {
            myMove = new Move();
            for (Location locSrc : board) {
                int count = board.getCell(locSrc).getUnitCounts()[0];
                if (count > 0) {
                    // nextInt(count) gives 0 to count-1, so 1 to count units move; for 3 units
                    // that is 1, 2 or 3.
                    int nUnitsToMove = 1 + random.nextInt(count);
                    int dir = random.nextInt(4);
                    // find the destination
                    Location locDst = locSrc.getNeighbour(dir);
                    // A blocked direction keeps the cell's units in place this turn; no other
                    // direction is tried.
                    if (!board.locationInBoard(locDst) || board.getCell(locDst).isObstacle())
                        continue;
                    myMove.addSubmove(locSrc, nUnitsToMove, dir);
                }
            }
            return myMove;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void reportOpponentsMove(Move move) {
        try {
            Map<Integer, Move> moves = new LinkedHashMap<>();
            // Key 0 holds the own move, matching index 0 of the unit counts.
            moves.put(0, myMove);
            moves.put(1, move);
            board.performMoves(moves);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public String getName() {
        return "Random Runners";
    }

    @Override
    public BufferedReader getOutputReader() {
        return null;
    }

    @Override
    public void terminate() {
    }
}
