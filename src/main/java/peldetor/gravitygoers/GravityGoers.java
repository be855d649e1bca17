/*
 * Plays against a local server over TCP. It sends its name, reads the initial Board, precomputes
 * all-pairs path lengths, then each turn moves every own unit one shortest-path step toward a
 * target drawn at random, weighted by nearness. After sending its move it reads the opponent's
 * move and applies both to its own board, so unit counts stay in step with the server until the
 * game ends.
 */
package peldetor.gravitygoers;

import arena.Board;
import arena.Cell;
import arena.Location;
import arena.Move;
import arena.MoveResult;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

public class GravityGoers {

    public static final int SERVER_PORT = 58351;

    private Board board;

    /**
     * A fixed seed makes the sequence of random choices repeat from run to run.
     */
    private Random random = new Random(6713429587109812467l);

    /**
     * Path lengths indexed [srcI][srcJ][dstI][dstJ], filled once before the first move;
     * unreachable pairs hold Integer.MAX_VALUE.
     */
    private int[][][][] dist;

    private Socket socket;

    DataInputStream in;

    DataOutputStream out;


    /**
     * Cells with neutral units attract units only while the own total unit count is at most this.
     */
    private int limit = 8;

    void calculateDistances() {
        dist = new int[board.getH()][board.getW()][][];
        for (Location loc : board)
            dist[loc.i][loc.j] = calculateDistances(loc);
    }

    /**
     * Breadth-first search from s over passable neighbours, so each reached cell gets its step
     * count (a cell two moves away gets 2); cells never reached keep Integer.MAX_VALUE.
     */
    int[][] calculateDistances(Location s) {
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

    int dist(Location src, Location dst) {
        return dist[src.i][src.j][dst.i][dst.j];
    }

    /**
     * Neighbours strictly closer to dst, the first steps of shortest paths; empty when src equals
     * dst, since no distance is below 0.
     */
    List<Location> getStepsToward(Location src, Location dst) {
        List<Location> stepsToward = new ArrayList<>();
        int d = dist(src, dst);
        for (Location nb : board.getNeighboursPassable(src))
            if (dist(nb, dst) < d) {
                stepsToward.add(nb);
            }
        return stepsToward;
    }

    void moveFrom(Location loc, Move move) {
        int count = board.getCell(loc).getUnitCounts()[0];
        for (int k = 0; k < count; k++) {
            double wSum = 0;
            Location dstFinal = null;
            for (Location dst : board) {
                Cell cellDst = board.getCell(dst);
                Location aim = null;
                double w = 0;
                // Enemy units at dst that are nearer our base than this unit is to theirs pull the
                // unit home, weighted by the enemy's closeness: 3 steps away gives 1/16.
                if (cellDst.getUnitCounts()[1] > 0 && dist(dst, board.getBases()[0]) < dist(loc, board.getBases()[1])) {
                    w = 1. / Math.pow(dist(dst, board.getBases()[0]) + 1, 2);
                    aim = board.getBases()[0];
                } else {
                    if (board.getPlayerUnitCount(0) <= limit && cellDst.getNeutralUnitCount() > 0) {
                        w = 1. * cellDst.getNeutralUnitCount() / Math.pow(dist(loc, dst) + 1, 2);
                    }
                    if (cellDst.getBase() == 1) {
                        // The enemy base overrides any neutral weight: at 7 steps it scores 64/64
                        // = 1, against 0.5 for 2 neutral units one step away.
                        w = 64. / Math.pow(dist(loc, dst) + 1, 2);
                    }
                    aim = dst;
                }
                wSum += w;
                // Each candidate replaces the pick with chance w/wSum, so the final pick is
                // proportional to weight: with weights 1 then 3, the second wins 3/4 of the time.
                // A zero weight while wSum is 0 gives NaN, which never compares true.
                if (random.nextDouble() < w / wSum) {
                    dstFinal = aim;
                }
            }
            // About 2% of units stay put, as does a unit with no positive-weight target.
            if (random.nextDouble() < 0.98 && dstFinal != null) {
                List<Location> steps = getStepsToward(loc, dstFinal);
                if (steps.size() > 0) {
                    move.addSubmove(loc, steps.get(random.nextInt(steps.size())), 1);
                }
            }
        }
    }

    Move makeMove() {
        try {
            Move move = new Move();
            for (Location locSrc : board) {
                int count = board.getCell(locSrc).getUnitCounts()[0];
                if (count > 0)
                    moveFrom(locSrc, move);
            }
            return move;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    Move getOpponentsMove(DataInputStream in) throws IOException {
        Move move = new Move();
        byte[] submoveData = new byte[5];
        // A two-byte big-endian submove count, then five bytes per submove: row, column, a
        // two-byte unsigned count (0x01 0x2C is 300) and a direction.
        int nSubmoves = in.read() * 256 + in.read();
        for (int s = 0; s < nSubmoves; s++) {
            in.readFully(submoveData);
            int i = submoveData[0];
            int j = submoveData[1];
            int count = (submoveData[2] & 0xFF) * 256 + (submoveData[3] & 0xFF);
            int dir = submoveData[4];
            move.addSubmove(i, j, count, dir);
        }
        return move;
    }

    /**
     * One length byte, then each char cut to its low 8 bits; "Gravity Goers" becomes 14 bytes
     * starting with 13.
     */
    byte[] stringToData(String s) {
        byte[] data = new byte[1 + s.length()];
        data[0] = (byte) s.length();
        for (int i = 0; i < s.length(); i++)
            data[i + 1] = (byte) s.charAt(i);
        return data;
    }

    GravityGoers() throws IOException {
        // getting to the server
        try {
            socket = new Socket("localhost", SERVER_PORT);
            // Disables Nagle's algorithm so each small move goes out at once; the preferences rank
            // latency above connection time and ignore bandwidth.
            socket.setTcpNoDelay(true);
            socket.setPerformancePreferences(1, 2, 0);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            out.write(stringToData("Gravity Goers")); // sending the player's name
        } catch (IOException e) {
            e.printStackTrace();
        }
        // getting the initial data byte array
        board = new Board(in);
        calculateDistances();
        MoveResult moveResult = null;
        do {
            Move moveMy = makeMove();
            out.write(moveMy.toMoveData()); // sending our move
            out.flush();
            Move moveOpponent = getOpponentsMove(in); // receiving the opponent's move
            Map<Integer, Move> moves = new LinkedHashMap<>();
            moves.put(0, moveMy);
            moves.put(1, moveOpponent);
            // Own move under key 0 and the opponent's under key 1, matching index 0 used for own
            // unit counts.
            moveResult = board.performMoves(moves);
        }
        while (!moveResult.gameEnded);
    }

    public static void main(String[] args) throws IOException {
        new GravityGoers();
    }
}
