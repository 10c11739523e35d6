/*
 * Runs the game window: main prints the controls and calls play, which sizes and shows the frame
 * and starts a 300 ms timer. Each timer event advances the board one step only while running is
 * true. P flips running, so the game stays idle until P is pressed.
 */
package tetris;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.Timer;

public class Game extends JFrame implements ActionListener,
						     KeyListener
{

  private TetrisBoard board;
  private Timer timer;
  private boolean running;
  public static final int BOARD_WIDTH = 10;
  public static final int BOARD_HEIGHT = 25;

  public static void main(String args[]) {

    System.out.println("Piece controls: Left, Down, Right");
    System.out.println("SPACE drops piece down");
    System.out.println("Hit P to start the game.");
    (new Game()).play();

  }
	
  public Game() {
    super("Tetris");

    addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent event) {System.exit(0);}});

    board = new TetrisBoard(BOARD_WIDTH,BOARD_HEIGHT);
    getContentPane().add(board);

    running = false;

    timer = new Timer(300,this);

    addKeyListener(this);
  }
	
  public void play() {
    pack();
    show();
    timer.start();
  }
  
  /**
   * Timer events are ignored while paused, so no piece spawns or falls until running is set.
   */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == timer)
      if (running)
	board.tick();
  }
	
  public void keyReleased(KeyEvent event) {
  }
	
  public void keyTyped(KeyEvent event) {
  }
	
  public void keyPressed(KeyEvent event) {
    int code = event.getKeyCode();
		
    if (code == KeyEvent.VK_Q) {
      System.exit(0);
    }
		
    if (code == KeyEvent.VK_P) {
      running = !running;
    }
		
    // Keys are passed on even while paused; before the first tick there is no current piece, so
    // the board ignores them.
    board.keyPress(code);
  }

}
