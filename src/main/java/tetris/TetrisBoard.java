/*
 * Holds the grid of landed blocks and the one falling piece, and handles movement, landing, line
 * clearing and drawing. The grid is indexed [x][y] with y growing downward, and a null cell is
 * empty. Every move, rotation and spawn goes through tryPiece, which changes curPiece and
 * curOffset only when every cell fits. The timer drives tick, and the player drives keyPress.
 */
package tetris;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JComponent;

public class TetrisBoard extends JComponent
{
  private int width;
  private int height;
  private TetrisBlock[][] blocks;
  private TetrisPiece curPiece;
  private Point curOffset;

  public final static int CELL_WIDTH = 20;
  public final static int CELL_HEIGHT = 20;

  public TetrisBoard(int width, int height) {

    // Spawning uses column width/2-2 and the widest piece spans four columns, so a smaller board
    // could not fit it; width 4 gives column 0 and cells 0..3.
    if ((width<4) || (height<4))
      throw new RuntimeException("Board too small: " + width + "x" + height);

    this.width = width;
    this.height = height;
    blocks = new TetrisBlock[width][height];
    curPiece = null;
    curOffset = null;

    for (int x=0; x<width; x++)
      for (int y=0; y<height; y++)
	blocks[x][y] = null;

  }

  public Dimension getPreferredSize() {
    return new Dimension(width*CELL_WIDTH, height*CELL_HEIGHT);
  }

  private boolean tryPiece(TetrisPiece newPiece, Point newOffset) {

    int ox = (int) newOffset.getX();
    int oy = (int) newOffset.getY();

    Iterator iter = newPiece.getOffsets();

    while (iter.hasNext()) {
      Point point = (Point) iter.next();
      int x = ox + (int) point.getX();
      int y = oy + (int) point.getY();
      if ((x<0) || (y<0))
	return false;
      if ((x>=width) || (y>=height))
	return false;
      if (blocks[x][y]!=null)
	return false;
    }

    curPiece = newPiece;
    curOffset = newOffset;

    return true;
  }

  private boolean tryMove(int dx, int dy) {
    int x = (int) curOffset.getX();
    int y = (int) curOffset.getY();
    Point newPoint = new Point(x+dx, y+dy);
    return tryPiece(curPiece, newPoint);
  }

  /**
   * Also spawns the first piece, since curPiece starts null; with width 10 the piece starts at
   * column 3. A spawn that overlaps blocks ends the program.
   */
  private void ensureNewPiece() {
    if (curPiece != null) return;
    int x = (width/2) - 2;
    TetrisPiece newPiece = PieceFactory.getPiece();
    Point newOffset = new Point(x,0);
    if (!tryPiece(newPiece, newOffset)) {
      System.out.println("Game over.");
      System.exit(0);
    }
  }

  private void eatLines() {

    // Scans bottom-up. A full row is removed by copying each row above it down one and clearing
    // row 0, and then y++ makes the loop retest the same index, which now holds the row that was
    // above.
    for (int y=height-1; y>=0; y--) {

      boolean allThere = true;
      for (int x=0; x<width; x++) {
	if (blocks[x][y]==null)
	  allThere = false;
      }

      if (allThere) {
	for (int x=0; x<width; x++) {
	  for (int yy=y; yy>0; yy--)
	    blocks[x][yy] = blocks[x][yy-1];
	  blocks[x][0] = null;
	}
	// Check the same row again after shifting down
	y++;
      }
    }
  }

  public void tick() {

    if (curPiece!=null) {

      // A piece lands only on a tick where it cannot move down, so a dropped piece sits for one
      // tick before it is locked.
      if (!tryMove(0,1)) {

	// Place piece
	int ox = (int) curOffset.getX();
	int oy = (int) curOffset.getY();
	Iterator iter = curPiece.getOffsets();
	TetrisBlock color = curPiece.getBlock();

	while (iter.hasNext()) {
	  Point point = (Point) iter.next();
	  int x = ox + (int) point.getX();
	  int y = oy + (int) point.getY();
	  blocks[x][y] = color;
	}
	
	curPiece = null;
	curOffset = null;

	// Get rid of lines
	eatLines();

      }
    }

    ensureNewPiece();
    repaint();
  }

  public void keyPress(int code) {
    if (curPiece==null)
      return;

    if (code==KeyEvent.VK_RIGHT)
      tryMove(1,0);

    if (code==KeyEvent.VK_LEFT)
      tryMove(-1,0);

    // Down rotates the piece in place rather than moving it; a rotation that would leave the board
    // or overlap a block is silently dropped.
    if (code==KeyEvent.VK_DOWN)
      tryPiece(curPiece.rotate(), curOffset);

    if (code==KeyEvent.VK_SPACE) 
      while (tryMove(0,1));

    repaint();
  }

  public void paint(Graphics g) {

    g.fillRect(0,0,width*CELL_WIDTH,height*CELL_HEIGHT);

    for (int x=0; x<width; x++)
      for (int y=0; y<height; y++) {
	TetrisBlock color = blocks[x][y];
	if (color!=null) {
	  // Translating to the cell and back lets the block draw at the origin without knowing its
	  // position.
	  g.translate(x*CELL_WIDTH, y*CELL_HEIGHT);
	  color.paint(g, CELL_WIDTH, CELL_HEIGHT);
	  g.translate(-x*CELL_WIDTH, -y*CELL_HEIGHT);
	}
      }

    if (curPiece==null)
      return;

    int ox = (int) curOffset.getX();
    int oy = (int) curOffset.getY();
    Iterator iter = curPiece.getOffsets();
    TetrisBlock color = curPiece.getBlock();

    while (iter.hasNext()) {
      Point point = (Point) iter.next();
      int x = ox + (int) point.getX();
      int y = oy + (int) point.getY();
      g.translate(x*CELL_WIDTH, y*CELL_HEIGHT);
      color.paint(g, CELL_WIDTH, CELL_HEIGHT);
      g.translate(-x*CELL_WIDTH, -y*CELL_HEIGHT);
    }
  }
  
}
