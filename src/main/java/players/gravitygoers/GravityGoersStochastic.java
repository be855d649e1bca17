/*
 * An in-process player that keeps the Board passed to init and updates it each turn with its last
 * move and the opponent's. After precomputing all-pairs path lengths at init, it sends each own
 * unit one shortest-path step toward a target drawn at random. The chance is proportional to a
 * weight favouring near neutral cells, the enemy base, or home when enemy units come close.
 * makeMove must precede reportOpponentsMove each turn, since the latter reuses myMove.
 */
package players.gravitygoers;

import arena.Board;
import arena.Cell;
import arena.Location;
import arena.Move;
import arena.Player;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

public class GravityGoersStochastic implements Player {

    private Board board;
    private Random random = new Random();
    private Move myMove;
    /**
     * Path lengths indexed [srcI][srcJ][dstI][dstJ]; unreachable pairs hold Integer.MAX_VALUE.
     */
    private int[][][][] dist;

    @Override
    public void init(Board board) {
        try {
            this.board = board;
            calculateDistances();
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void calculateDistances() {
        dist = new int[board.getH()][board.getW()][][];
        for (Location loc : board)
            dist[loc.i][loc.j] = calculateDistances(loc);
    }

    /**
     * Breadth-first search over passable neighbours; a cell two moves from s gets 2.
     */
    private int[][] calculateDistances(Location s) {
        int[][] d = new int[board.getH()][board.getW()];
        for (Location loc : board)
            d[loc.i][loc.j] = Integer.MAX_VALUE;
        Set<Location> visited = new LinkedHashSet<>();
        Queue<Location> queue = new LinkedList<>();
        visited.add(s);
        queue.add(s);
        d[s.i][s.j] = 0;
        while (!queue.isEmpty()) {
            Location loc = queue.poll();
            for (Location nb : board.getNeighboursPassable(loc))
                if (!visited.contains(nb)) {
                    visited.add(nb);
                    queue.add(nb);
                    d[nb.i][nb.j] = d[loc.i][loc.j] + 1;
                }
        }
        return d;
    }

    private int dist(Location src, Location dst) {
        return dist[src.i][src.j][dst.i][dst.j];
    }

    /**
     * Neighbours strictly closer to dst; empty when src is dst, so a unit already on its target
     * does not move.
     */
    private List<Location> getStepsToward(Location src, Location dst) {
        List<Location> stepsToward = new ArrayList<>();
        int d = dist(src, dst);
        for (Location nb : board.getNeighboursPassable(src))
            if (dist(nb, dst) < d) {
                stepsToward.add(nb);
            }
        return stepsToward;
    }

    private void moveFrom(Location loc, Move move) {
        int count = board.getCell(loc).getUnitCounts()[0];
        for (int k = 0; k < count; k++) {
            double wSum = 0;
            Location dstFinal = null;
            for (Location dst : board) {
                Cell cellDst = board.getCell(dst);
                Location aim = null;
                double w = 0;
                // An enemy unit 3 steps from our base, and nearer to it than this unit is to the
                // enemy base, adds weight 1/16 toward our base.
                if (cellDst.getUnitCounts()[1] > 0 && dist(dst, board.getBases()[0]) < dist(loc, board.getBases()[1])) {
                    w = 1. / Math.pow(dist(dst, board.getBases()[0]) + 1, 2);
                    aim = board.getBases()[0];
                } else {
                    if (cellDst.getNeutralUnitCount() > 0) {
                        w = 1. * cellDst.getNeutralUnitCount() / Math.pow(dist(loc, dst) + 1, 2);
                    }
                    if (cellDst.getBase() == 1) {
                        w = 64. / Math.pow(dist(loc, dst) + 1, 2);
                    }
                    aim = dst;
                }
                // weighted reservoir choice of the target
                wSum += w;
                // Weights 1 then 3 leave the second chosen 3/4 of the time. A zero weight while
                // wSum is 0 gives NaN, which is never picked, and if all weights are 0, dstFinal
                // stays null.
                if (random.nextDouble() < w / wSum) {
                    dstFinal = aim;
                }
            }
            // Roughly 2% of units stay put; one of several equally short steps is picked at
            // random.
            if (random.nextDouble() < 0.98 && dstFinal != null) {
                List<Location> steps = getStepsToward(loc, dstFinal);
                if (steps.size() > 0) {
                    move.addSubmove(loc, steps.get(random.nextInt(steps.size())), 1);
                }
            }
        }
    }

    @Override
    public Move makeMove() {
        try {
            myMove = new Move();
            for (Location locSrc : board) {
                int count = board.getCell(locSrc).getUnitCounts()[0];
                if (count > 0)
                    moveFrom(locSrc, myMove);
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
            moves.put(0, myMove);
            moves.put(1, move);
            // Applies both moves, with the own move under key 0 to match index 0 used for own unit
            // counts.
            board.performMoves(moves);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public String getName() {
        return "Gravity Goers Stochastic";
    }

    @Override
    public BufferedReader getOutputReader() {
        return null;
    }

    @Override
    public void terminate() {
    }
}
