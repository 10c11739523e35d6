/*
 * Tests TetrisBoard without a window by calling tick and keyPress directly, placing pieces and
 * filled cells through reflection, and reading the result back from a painted image with one
 * 20-pixel square per board cell. Helpers also capture standard output and turn System.exit into
 * an exception, and GameTest reuses get, printed and exitOf.
 */
package tetris;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

public class TetrisBoardTest {

  // The board is painted over black, so a cell whose centre is not black is drawn.
  static BufferedImage draw(TetrisBoard b) {
    BufferedImage img = new BufferedImage(200, 500, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    g.setColor(Color.black);
    b.paint(g);
    g.dispose();
    return img;
  }

  static String rows(TetrisBoard b, int from, int to) {
    BufferedImage img = draw(b);
    String s = "";
    for (int y = from; y < to; y++) {
      for (int x = 0; x < 10; x++)
        s += (img.getRGB(x * 20 + 10, y * 20 + 10) & 0xffffff) == 0 ? '.' : '#';
      s += "\n";
    }
    return s;
  }

  static String row(TetrisBoard b, int y) {
    return rows(b, y, y + 1).trim();
  }

  static Object get(Object o, String name) throws Exception {
    // Given a Class, the field is read as a static one, since Field.get ignores its object for
    // statics.
    Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  static void set(Object o, String name, Object v) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(o, v);
  }

  // One of PieceFactory's own pieces: 1 is the straight piece, 6 the square.
  static TetrisBoard boardWith(int piece, int x, int y) throws Exception {
    TetrisBoard b = new TetrisBoard(Game.BOARD_WIDTH, Game.BOARD_HEIGHT);
    set(b, "curPiece", get(PieceFactory.class, "piece" + piece));
    set(b, "curOffset", new Point(x, y));
    return b;
  }

  static void fill(TetrisBoard b, int x, int y) throws Exception {
    ((TetrisBlock[][]) get(b, "blocks"))[x][y] = new TetrisBlock(Color.gray);
  }

  static void keys(TetrisBoard b, int code, int times) {
    for (int i = 0; i < times; i++)
      b.keyPress(code);
  }

  static String printed(Executable e) throws Throwable {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      e.execute();
    } finally {
      System.setOut(old);
    }
    // Dropping carriage returns lets expected strings hold on any line separator.
    return out.toString().replace("\r", "");
  }

  static String exitOf(Executable e) throws Throwable {
    // Every permission passes except exit, which throws instead, so the test JVM keeps running.
    System.setSecurityManager(new SecurityManager() {
        public void checkPermission(Permission p) {}
        public void checkExit(int status) { throw new SecurityException("exit"); }
      });
    try {
      return printed(() -> assertThrows(SecurityException.class, e));
    } finally {
      System.setSecurityManager(null);
    }
  }

  @Test
  public void tickSpawnsOneOfSixPiecesMovesItAndSettlesIt() throws Exception {
    Set<TetrisPiece> kinds = Collections.newSetFromMap(new IdentityHashMap<>());
    // The identity set counts the factory's shared piece objects, so exactly six must turn up in
    // 300 draws.
    for (int i = 0; i < 300; i++)
      kinds.add(PieceFactory.getPiece());
    assertEquals(6, kinds.size());

    TetrisBoard b = new TetrisBoard(Game.BOARD_WIDTH, Game.BOARD_HEIGHT);
    b.tick();
    assertTrue(kinds.contains(get(b, "curPiece")));
    assertEquals(new Point(3, 0), get(b, "curOffset"));
    String before = rows(b, 0, 24);
    assertEquals(4, before.chars().filter(c -> c == '#').count());
    b.tick();
    // A second tick shifts the picture down a row, so the earlier 24 rows reappear under a blank
    // one.
    assertEquals("..........\n" + before, rows(b, 0, 25));

    b = boardWith(1, 3, 23);
    // Offset row 23 puts the straight piece on bottom row 24, so this tick settles it and spawns
    // anew at (3, 0).
    b.tick();
    assertEquals("...####...", row(b, 24));
    assertEquals(new Point(3, 0), get(b, "curOffset"));
  }

  @Test
  public void leftAndRightStopAtWallsAndBlocks() throws Exception {
    TetrisBoard b = boardWith(1, 3, 0);
    keys(b, KeyEvent.VK_LEFT, 5);
    // From column 3, three moves reach the wall and the last two are ignored.
    assertEquals("####......", row(b, 1));
    keys(b, KeyEvent.VK_RIGHT, 9);
    assertEquals("......####", row(b, 1));

    b = boardWith(1, 3, 0);
    fill(b, 9, 1);
    keys(b, KeyEvent.VK_RIGHT, 9);
    // The block at column 9 stops the piece at columns 5 to 8.
    assertEquals(".....#####", row(b, 1));
  }

  @Test
  public void downTurnsUnlessTheTurnLeavesTheBoardOrOverlaps() throws Exception {
    TetrisBoard b = boardWith(1, 3, 0);
    b.keyPress(KeyEvent.VK_DOWN);
    assertEquals("....#.....\n....#.....\n....#.....\n....#.....\n", rows(b, 0, 4));

    b = boardWith(1, 3, 0);
    fill(b, 4, 3);
    b.keyPress(KeyEvent.VK_DOWN);
    // Filled cell (4, 3) would overlap the upright piece, so it stays flat on row 1.
    assertEquals("..........\n...####...\n", rows(b, 0, 2));

    b = boardWith(1, 3, 22);
    b.keyPress(KeyEvent.VK_DOWN);
    // Upright from offset row 22 it would reach row 25, past the 25-row board, so no turn happens.
    assertEquals("...####...", row(b, 23));
  }

  @Test
  public void spaceDropsAndTheNextTickSettles() throws Exception {
    TetrisBoard b = boardWith(1, 3, 0);
    fill(b, 5, 20);
    b.keyPress(KeyEvent.VK_SPACE);
    // The drop stops on row 19, above the block at (5, 20), leaving the piece live until tick
    // settles it.
    assertEquals("...####...\n.....#....\n", rows(b, 19, 21));
    assertNotNull(get(b, "curPiece"));
    b.tick();
    assertNotNull(((TetrisBlock[][]) get(b, "blocks"))[3][19]);
  }

  @Test
  public void everyFullRowGoesAndTheRowsAboveMoveDown() throws Exception {
    TetrisBoard b = boardWith(6, 4, 0);
    for (int x = 0; x < 10; x++)
      if (x != 4 && x != 5) {
        fill(b, x, 23);
        fill(b, x, 24);
      }
    fill(b, 0, 22);
    // The square fills the gaps in rows 23 and 24, both rows go, and the block at (0, 22) falls
    // two rows to 24.
    b.keyPress(KeyEvent.VK_SPACE);
    b.tick();
    assertEquals("..........\n..........\n#.........\n", rows(b, 22, 25));
  }

  @Test
  public void blockedSpawnPrintsGameOverAndExits() throws Throwable {
    TetrisBoard b = new TetrisBoard(Game.BOARD_WIDTH, Game.BOARD_HEIGHT);
    for (int x = 3; x < 7; x++)
      fill(b, x, 1);
    // Filling row 1 from column 3 to 6 blocks the spawn at (3, 0), so tick prints and exits.
    assertEquals("Game over.", exitOf(b::tick).trim());
  }

  @Test
  public void cellsAreDrawnRaisedInTheirColourOnOneBackground() throws Exception {
    TetrisBoard b = boardWith(6, 4, 0);
    fill(b, 0, 24);
    Color grey = Color.gray;
    BufferedImage img = draw(b);
    assertEquals(grey.getRGB(), img.getRGB(10, 490));
    // Cell (0, 24) spans pixels 0 to 19 across and 480 to 499 down; its top and left edges are
    // brighter and bottom and right darker than its centre.
    assertEquals(grey.brighter().getRGB(), img.getRGB(10, 480));
    assertEquals(grey.brighter().getRGB(), img.getRGB(0, 490));
    assertEquals(grey.darker().getRGB(), img.getRGB(10, 499));
    assertEquals(grey.darker().getRGB(), img.getRGB(19, 490));
    assertEquals(Color.orange.getRGB(), img.getRGB(90, 10));
    // Empty cells match the corner pixel, so the background is one colour.
    assertEquals(img.getRGB(199, 0), img.getRGB(20, 480));
    assertEquals(img.getRGB(199, 0), img.getRGB(150, 250));
  }

  @Test
  public void boardsSmallerThanFourByFourAreRefused() {
    assertEquals("Board too small: 3x25",
                 assertThrows(RuntimeException.class, () -> new TetrisBoard(3, 25)).getMessage());
    assertEquals("Board too small: 10x3",
                 assertThrows(RuntimeException.class, () -> new TetrisBoard(10, 3)).getMessage());
  }
}
