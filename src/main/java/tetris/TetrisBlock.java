/*
 * Draws one board cell as a filled square of its color with a bevel: a brighter edge along the top
 * and left, and a darker one along the bottom and right.
 */
package tetris;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class TetrisBlock extends JComponent 
{
    private Color color;
    
    public TetrisBlock (Color color)   
    {
	this.color = color;
    }
  
    public void paint(Graphics g, int width, int height)
    {
	g.setColor(color);
	g.fillRect(0,0,width,height);
	
	g.setColor(color.brighter());
	g.drawLine(0,0,width-1,0);
	g.drawLine(0,0,0,height-1);
	
	g.setColor(color.darker());
	g.drawLine(1,height-1,width-1,height-1);
	g.drawLine(width-1,1,width-1,height-1);
	
    }       
}
