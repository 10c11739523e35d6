/*
 * Drives the Game window through main, play and real key and window events on the Swing event
 * thread, and reads the board's falling-piece offset by reflection to tell whether play has
 * started, paused or resumed. closeWindows stops each Game's timer and disposes the window so no
 * window or tick carries into the next test.
 */
package tetris;

import static org.junit.jupiter.api.Assertions.*;
import static tetris.TetrisBoardTest.exitOf;
import static tetris.TetrisBoardTest.get;
import static tetris.TetrisBoardTest.printed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Needs a display: run under xvfb-run.
public class GameTest {

  @AfterEach
  public void closeWindows() throws Exception {
    for (Frame f : Frame.getFrames())
      if (f instanceof Game) {
        ((Timer) get(f, "timer")).stop();
        f.dispose();
      }
  }

  static KeyEvent key(Game g, int code) {
    return new KeyEvent(g, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
  }

  // The falling piece's offset, read on the event thread after the given key, or null.
  static Object pressThenWait(Game g, int code) throws Exception {
    if (code != 0)
      SwingUtilities.invokeAndWait(() -> g.dispatchEvent(key(g, code)));
    // 800 ms spans two firings of the 300 ms timer, so a running piece moves between reads.
    Thread.sleep(800);
    Object[] offset = new Object[1];
    SwingUtilities.invokeAndWait(() -> {
        try {
          offset[0] = get(get(g, "board"), "curOffset");
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      });
    return offset[0];
  }

  @Test
  public void mainPrintsControlsAndOpensThePausedBoard() throws Throwable {
    assertEquals("Piece controls: Left, Down, Right\nSPACE drops piece down\nHit P to start the game.\n",
                 printed(() -> Game.main(new String[0])));
    Game g = null;
    for (Frame f : Frame.getFrames())
      if (f instanceof Game && f.isShowing())
        g = (Game) f;
    assertEquals("Tetris", g.getTitle());
    assertEquals(new Dimension(200, 500), ((TetrisBoard) get(g, "board")).getSize());
    // Code 0 sends no key, and null shows that no piece spawns before P.
    assertNull(pressThenWait(g, 0));
  }

  @Test
  public void keysWaitForTheFirstPieceThenPStartsPausesAndResumes() throws Exception {
    Game g = new Game();
    g.play();
    assertEquals(300, ((Timer) get(g, "timer")).getDelay());
    assertNull(pressThenWait(g, KeyEvent.VK_LEFT));
    Object started = pressThenWait(g, KeyEvent.VK_P);
    assertNotNull(started);
    Object paused = pressThenWait(g, KeyEvent.VK_P);
    // A paused piece holds still across a wait, and the third P lets it move again.
    assertEquals(paused, pressThenWait(g, 0));
    assertNotEquals(paused, pressThenWait(g, KeyEvent.VK_P));
  }

  @Test
  public void qOrClosingTheWindowEndsTheProgram() throws Throwable {
    Game g = new Game();
    g.play();
    // Q and a closing window both call System.exit, which exitOf turns into a SecurityException.
    exitOf(() -> g.dispatchEvent(key(g, KeyEvent.VK_Q)));
    exitOf(() -> g.dispatchEvent(new WindowEvent(g, WindowEvent.WINDOW_CLOSING)));
  }
}
