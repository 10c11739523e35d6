/*
 * Builds six shared pieces once, when the class loads, and hands one out at random. Each piece is
 * a colored block plus four cell offsets inside a square of the given size, and that size later
 * sets the rotation pivot. Static fields initialize in textual order, so the blocks and cells must
 * stay declared above the arrays and pieces that use them.
 */
package tetris;

import java.awt.Color;
import java.awt.Point;
import java.util.Random;

public class PieceFactory{

  private static Random generator = null;

  private static TetrisBlock redBlock = new TetrisBlock(Color.red);
  private static TetrisBlock blueBlock = new TetrisBlock(Color.blue);
  private static TetrisBlock cyanBlock = new TetrisBlock(Color.cyan);
  private static TetrisBlock greenBlock = new TetrisBlock(Color.green);
  private static TetrisBlock yellowBlock = new TetrisBlock(Color.yellow);
  private static TetrisBlock orangeBlock = new TetrisBlock(Color.orange);
  
  /**
   * Point is mutable and these cells are shared by several offset arrays, so changing one would
   * reshape every piece that uses it.
   */
  private static Point cell00=new Point( 0 , 0 );
  private static Point cell01=new Point( 0 , 1 );
  private static Point cell02=new Point( 0 , 2 );
  private static Point cell10=new Point( 1 , 0 );
  private static Point cell11=new Point( 1 , 1 );
  private static Point cell12=new Point( 1 , 2 );
  private static Point cell20=new Point( 2  , 0  );
  private static Point cell21=new Point( 2  , 1  );
  private static Point cell22=new Point( 2  , 2  );
  private static Point cell31=new Point( 3  , 1  );

  private static Point[] piece1Offsets =
  {cell01, cell11, cell21, cell31};
  private static TetrisPiece piece1 =
    new TetrisPiece(redBlock, piece1Offsets, 4);


  private static Point[] piece2Offsets =
  {cell01, cell11, cell12, cell22};
  private static TetrisPiece piece2 =
    new TetrisPiece(blueBlock, piece2Offsets, 3);


  private static Point[] piece3Offsets =
  {cell01, cell11, cell21,cell22};
  private static TetrisPiece piece3 =
    new TetrisPiece(cyanBlock, piece3Offsets, 3);


  private static Point[] piece4Offsets =
  {cell10, cell20, cell21, cell22};
  private static TetrisPiece piece4 =
    new TetrisPiece(greenBlock, piece4Offsets, 3);

  private static Point[] piece5Offsets =
  {cell02, cell12, cell11, cell21};
  private static TetrisPiece piece5 =
    new TetrisPiece(yellowBlock, piece5Offsets, 3);
  
  private static Point[] piece6Offsets =
  {cell00, cell01, cell10, cell11};
  private static TetrisPiece piece6 =
    new TetrisPiece(orangeBlock, piece6Offsets, 2);

  private static TetrisPiece[] pieces = 
  {piece1, piece2, piece3, piece4, piece5, piece6};

  /**
   * Returns the same shared instance each time its index is picked, never a fresh copy; rotation
   * builds a new piece instead of editing this one.
   */
  public static TetrisPiece getPiece(){

    generator = new Random();

    int pieceIndex= (generator.nextInt(pieces.length));
 
    return pieces[pieceIndex];

  }
}
