package gui;

import arena.Arena;
import arena.ArenaController;
import arena.Location;
import arena.MoveResult;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Creates a GUI for an {@link arena.Arena} in a new window, and monitors it.
 */
public class Visualiser implements ArenaController {

  // Components
  private Arena arena;
  private PanelBoard pnlBoard;
  private JPanel pnlControls, pnlBoardStats, pnlPlayerStats;
  private JScrollPane scpTxaLogArena;
  private JTextArea txaLogArena;
  private JTextArea[] txaLogPlayers;
  private JButton btnStartStop, btnStep;
  private JSlider sldDelay;
  private JLabel[] lblPlayerUnitCounts, lblDeadUnitCounts, lblAcquiredUnitCounts,
      lblPlayerNames;
  private JLabel lblNeutralUnitCount, lblMovesPlayedCount, lblPointerLocation;

  // Other
  private SwingWorker<MoveResult, Void> worker;
  private boolean playing = false;
  private int delay; // in milliseconds
  private int size; // in pixels

  // Sets Look-and-Feel to the system one
  private void initLnF() {
    // If the system look-and-feel cannot be set, the trace is printed and the default stays.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Create a new visualiser; the arena to visualise is set later.
   *
   * @param delay
   *          In milliseconds, the default amount of time between turns.
   * @param size
   *          In pixels, the desired size of the board.
   */
  public Visualiser(int delay, int size) {
    this.delay = delay;
    this.size = size;
  }

  @Override
  public void setArena(Arena arena) {
    this.arena = arena;
  }

  @Override
  public void start() {
    initLnF();
    // Builds every component, and they read the arena. setArena must come before start.
    JFrame frmMain = getFrmMain();
    frmMain.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frmMain.setLocationRelativeTo(null);
    // The packed size becomes the fixed window size.
    frmMain.setMinimumSize(frmMain.getSize());
    frmMain.setResizable(false);
    frmMain.setVisible(true);
    // Log arena activity on window.
    new Thread(new TranscriberFromArena(arena, getTxaLogArena())).start();
    // Log player activity on window.
    for (int p = 0; p < arena.getNumberOfPlayers(); p++)
      new Thread(new TranscriberFromReader(arena.getPlayer(p).getOutputReader(),
          getTxaLogPlayer(p))).start();
    // Monitor mouse location to show pointer coordinates
    getPnlBoard().addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        // Arguments are row (y) first, then column (x).
        Location loc = getPnlBoard().getLocationAt(e.getY(), e.getX());
        // Pixels outside the board show an empty label instead of a location.
        if (!arena.getBoard().locationInBoard(loc))
          loc = null;
        if (loc != null)
          getLblPointerLocation().setText(loc.toString());
        else
          getLblPointerLocation().setText("");
      }
    });
  }

  private JFrame getFrmMain() {
    JFrame frmMain = new JFrame("Angry Mob Arena");
    Container cp = frmMain.getContentPane();
    // The board fills the first column. "wrap" moves the remaining panels into a second column,
    // 340lp wide, stacked top to bottom.
    cp.setLayout(new MigLayout("flowy, nogrid, novisualpadding, ins 0",
        "[][fill, 340lp!]", "[top]"));
    cp.add(getPnlBoard(), "grow, wrap");
    cp.add(getPnlControls());
    cp.add(getPnlBoardStats());
    cp.add(getPnlPlayerStats());
    cp.add(getScpTxaLogArena(), "grow");
    frmMain.pack();
    return frmMain;
  }

  private PanelBoard getPnlBoard() {
    if (pnlBoard == null) {
      pnlBoard = new PanelBoard(arena, size);
    }
    return pnlBoard;
  }

  private JPanel getPnlControls() {
    if (pnlControls == null) {
      pnlControls = new JPanel();
      pnlControls.setLayout(new MigLayout("novisualpadding, nogrid, fill", "", ""));
      pnlControls.add(getBtnStartStop(), "width 60lp!");
      pnlControls.add(getBtnStep(), "width 60lp!, wrap");
      pnlControls.add(new JLabel("Time for step:"));
      pnlControls.add(getSldDelay(), "grow, wrap");
      pnlControls.add(new JLabel("Pointer location:"));
      pnlControls.add(getLblPointerLocation());
    }
    return pnlControls;
  }

  private JPanel getPnlBoardStats() {
    if (pnlBoardStats == null) {
      pnlBoardStats = new JPanel();
      pnlBoardStats.setLayout(new MigLayout("novisualpadding, fill", "", ""));
      pnlBoardStats.add(new JLabel("Board seed:"));
      pnlBoardStats.add(new JLabel("" + arena.getBoard().getSeed()), "wrap");
      pnlBoardStats.add(new JLabel("Neutral units:"));
      pnlBoardStats.add(getLblNeutralUnitCount(), "wrap");
      pnlBoardStats.add(new JLabel("Moves played:"));
      pnlBoardStats.add(getLblMovesPlayedCount(), "wrap");
    }
    return pnlBoardStats;
  }

  private JPanel getPnlPlayerStats() {
    if (pnlPlayerStats == null) {
      pnlPlayerStats = new JPanel();
      pnlPlayerStats.setLayout(
          new MigLayout("novisualpadding, fill", "[10!][140!][50!][50!][50!]", ""));
      pnlPlayerStats.add(new JLabel(""));
      pnlPlayerStats.add(new JLabel(""));
      pnlPlayerStats.add(new JLabel("live"));
      pnlPlayerStats.add(new JLabel("dead"));
      pnlPlayerStats.add(new JLabel("acquired"), "wrap");
      for (int p = 0; p < arena.getNumberOfPlayers(); p++) {
        pnlPlayerStats.add(new JLabel(p + ""));
        pnlPlayerStats.add(getLblPlayerName(p));
        pnlPlayerStats.add(getLblPlayerUnitCount(p));
        pnlPlayerStats.add(getLblDeadUnitCount(p));
        pnlPlayerStats.add(getLblAcquiredUnitCount(p), "wrap");
      }
    }
    return pnlPlayerStats;
  }

  private JScrollPane getScpTxaLogArena() {
    if (scpTxaLogArena == null) {
      scpTxaLogArena = new JScrollPane(getTxaLogArena());
      scpTxaLogArena.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
      scpTxaLogArena.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    }
    return scpTxaLogArena;
  }

  private JTextArea getTxaLogArena() {
    if (txaLogArena == null) {
      txaLogArena = new JTextArea();
      txaLogArena.setEditable(false);
    }
    return txaLogArena;
  }

  private JTextArea getTxaLogPlayer(int n) {
    if (txaLogPlayers == null) {
      // Arrays in these getters are sized from the player count at first use and never rebuilt.
      txaLogPlayers = new JTextArea[arena.getNumberOfPlayers()];
      for (int p = 0; p < arena.getNumberOfPlayers(); p++) {
        txaLogPlayers[p] = new JTextArea();
        txaLogPlayers[p].setEditable(false);
      }
    }
    return txaLogPlayers[n];
  }

  private JButton getBtnStep() {
    if (btnStep == null) {
      btnStep = new JButton("Step");
      btnStep.setMnemonic('t');
      btnStep.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Both buttons stay disabled until this single move finishes, so only one playMove runs
          // at a time.
          btnStep.setEnabled(false);
          btnStartStop.setEnabled(false);
          worker = new SwingWorker<MoveResult, Void>() {
            protected MoveResult doInBackground() throws Exception {
              return arena.playMove();
            }

            // Runs on the event thread. Buttons come back unless the game ended. If the move
            // threw, the trace is printed and the buttons still come back.
            protected void done() {
              update();
              try {
                if (get().gameEnded)
                  return;
              } catch (InterruptedException e) {
                e.printStackTrace();
              } catch (ExecutionException e) {
                e.printStackTrace();
              }
              btnStartStop.setEnabled(true);
              btnStep.setEnabled(true);
            }
          };
          worker.execute();
        }
      });
    }
    return btnStep;
  }

  private JButton getBtnStartStop() {
    if (btnStartStop == null) {
      btnStartStop = new JButton("Start");
      btnStartStop.setMnemonic('s');
      btnStartStop.addActionListener(new ActionListener() {
        private boolean stopped = true;

        public void actionPerformed(ActionEvent e) {
          if (playing) {
            playing = false;
            btnStartStop.setText("Start");
          } else if (stopped) {
            playing = true;
            // stopped stays false until the background loop exits, so pressing Start after Stop
            // does nothing while a move is still running. This keeps two workers from calling
            // playMove at once.
            stopped = false;
            btnStartStop.setText("Stop");
            btnStep.setEnabled(false);
            worker = new SwingWorker<MoveResult, Void>() {
              protected MoveResult doInBackground() throws Exception {
                MoveResult moveResult;
                do {
                  // Starting from the negated clock and adding the clock after the move leaves the
                  // move's duration in nanoseconds.
                  long time = -System.nanoTime();
                  moveResult = arena.playMove();
                  // process() runs later on the event thread and may receive several publishes as
                  // one batch. That is enough, because update() reads the current arena state
                  // rather than the chunks.
                  publish((Void) null);
                  time += System.nanoTime();
                  // Enforce delay.
                  Thread.sleep(Math.max(1l, delay - time / 1000000l));
                } while (playing && !moveResult.gameEnded);
                // Set from the worker thread once the loop ends. Only then can Start launch a new
                // run.
                stopped = true;
                return moveResult;
              }

              protected void process(List<Void> chunks) {
                update();
              }

              protected void done() {
                try {
                  // After the game ends, no control can start another move.
                  if (get().gameEnded) {
                    btnStartStop.setText("Start");
                    btnStartStop.setEnabled(false);
                  } else if (!playing) {
                    // Step waits for the move that was under way when Stop was pressed
                    btnStep.setEnabled(true);
                  }
                } catch (InterruptedException e) {
                  e.printStackTrace();
                } catch (ExecutionException e) {
                  e.printStackTrace();
                }
              }
            };
            worker.execute();
          }
        }
      });
    }
    return btnStartStop;
  }

  /**
   * Writes to the label fields directly, so the frame must already be built. It is called only
   * from done() or process(), both on the event thread.
   */
  private void update() {
    getPnlBoard().repaint();
    lblNeutralUnitCount.setText("" + arena.getBoard().getNeutralUnitCount());
    lblMovesPlayedCount.setText("" + arena.getMovesPlayedCount());
    for (int p = 0; p < arena.getNumberOfPlayers(); p++) {
      lblPlayerUnitCounts[p].setText("" + arena.getBoard().getPlayerUnitCount(p));
      lblDeadUnitCounts[p].setText("" + arena.getBoard().getDeadUnitCount(p));
      lblAcquiredUnitCounts[p].setText("" + arena.getBoard().getAcquiredUnitCount(p));
    }
  }

  private JSlider getSldDelay() {
    if (sldDelay == null) {
      // Inverse of the listener's mapping, so the slider starts at the given delay. 250 ms starts
      // the slider at 500.
      sldDelay = new JSlider(0, 1000, (int) (1000 * Math.pow(delay / 1000., .5)));
      sldDelay.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          // Squared mapping gives finer control at short delays. Slider 500 gives 250 ms, slider
          // 1000 gives 1000 ms.
          delay = (int) (1000 * Math.pow(sldDelay.getValue() / 1000., 2));
        }
      });
    }
    return sldDelay;
  }

  private JLabel getLblNeutralUnitCount() {
    if (lblNeutralUnitCount == null) {
      lblNeutralUnitCount = new JLabel("" + arena.getBoard().getNeutralUnitCount());
    }
    return lblNeutralUnitCount;
  }

  private JLabel getLblMovesPlayedCount() {
    if (lblMovesPlayedCount == null) {
      lblMovesPlayedCount = new JLabel("" + arena.getMovesPlayedCount());
    }
    return lblMovesPlayedCount;
  }

  private JLabel getLblPlayerName(int n) {
    if (lblPlayerNames == null) {
      lblPlayerNames = new JLabel[arena.getNumberOfPlayers()];
      for (int p = 0; p < arena.getNumberOfPlayers(); p++) {
        String playerName = arena.getPlayer(p).getName();
        final int maxLength = 15;
        // Names over 15 characters are cut to 13 plus "...". A 20-character name becomes 16
        // characters.
        if (playerName.length() > maxLength)
          playerName = playerName.substring(0, maxLength - 2) + "...";
        lblPlayerNames[p] = new JLabel(playerName);
      }
    }
    return lblPlayerNames[n];
  }

  private JLabel getLblDeadUnitCount(int n) {
    if (lblDeadUnitCounts == null) {
      lblDeadUnitCounts = new JLabel[arena.getNumberOfPlayers()];
      for (int p = 0; p < arena.getNumberOfPlayers(); p++) {
        lblDeadUnitCounts[p] = new JLabel("" + arena.getBoard().getDeadUnitCount(p));
      }
    }
    return lblDeadUnitCounts[n];
  }

  private JLabel getLblAcquiredUnitCount(int n) {
    if (lblAcquiredUnitCounts == null) {
      lblAcquiredUnitCounts = new JLabel[arena.getNumberOfPlayers()];
      for (int p = 0; p < arena.getNumberOfPlayers(); p++) {
        lblAcquiredUnitCounts[p] = new JLabel("" + arena.getBoard().getAcquiredUnitCount(p));
      }
    }
    return lblAcquiredUnitCounts[n];
  }

  private JLabel getLblPlayerUnitCount(int n) {
    if (lblPlayerUnitCounts == null) {
      lblPlayerUnitCounts = new JLabel[arena.getNumberOfPlayers()];
      for (int p = 0; p < arena.getNumberOfPlayers(); p++) {
        lblPlayerUnitCounts[p] =
            new JLabel("" + arena.getBoard().getPlayerUnitCount(p));
      }
    }
    return lblPlayerUnitCounts[n];
  }

  private JLabel getLblPointerLocation() {
    if (lblPointerLocation == null) {
      lblPointerLocation = new JLabel();
    }
    return lblPointerLocation;
  }
}
