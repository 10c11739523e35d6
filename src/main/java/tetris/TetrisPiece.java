/*
 * Holds a piece as a block, a list of cell offsets and the side of its bounding square; rotate
 * returns a new piece and never edits this one's list.
 */
package tetris;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TetrisPiece
{
    private TetrisBlock color;
    private List offsets;
    private int pieceSize; 

    /**
     * Used only by rotate; it keeps the given list itself rather than copying it.
     */
    private TetrisPiece (TetrisBlock c, List o, int s)
    {
	color = c;
	offsets = o;
      pieceSize = s;
    }
    
    public TetrisPiece (TetrisBlock color, Point offsets[], int size) 
    {
      this.color = color;
      this.offsets = new ArrayList();
      for (int i=0; i<offsets.length; i++)
	this.offsets.add(offsets[i]);
      pieceSize = size;
    }

  
  public TetrisBlock getBlock() 
  {
        return color;
  }
  
    public Iterator getOffsets()
  {
        return offsets.iterator();
    }

  public TetrisPiece rotate() 
  {
      List newOffsets = new ArrayList();
      Iterator it = getOffsets();
      // Center of rotation within the piece's bounding square
      double pivotFactor = -.5 + (.5 * pieceSize);

      while(it.hasNext()) 
	{
	  	  
	  Point oldPoint = (Point)it.next();
	  // Turns each cell a quarter turn about the center: for size 3 the center is 1 and (0,1) maps
	  // to (1,2); for size 2, (0,0) maps to (0,1).
	  double oldPointX = -pivotFactor + oldPoint.getX();
	  double oldPointY = -pivotFactor + oldPoint.getY();
	  double newPointX = oldPointY;
	  double newPointY = -oldPointX;

	  newPointX = newPointX + pivotFactor;
	  newPointY = newPointY + pivotFactor;

	  newOffsets.add(new Point((int)newPointX,(int)newPointY));
	}
      return new TetrisPiece(color,newOffsets,pieceSize);
    }
}
