/*
 * Shows a main menu with four entries that up and down cycle through. paint clips the strip image
 * so only the selected entry's row shows, then draws the cursor beside it. Fire opens screen
 * number selected, the exit key opens screen 5, and selected resets to 0 on leaving.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends FullCanvas {
	
	private SewaCatcher midlet;
	private Image cursorImage;
	private Image menuItems;
	private int selected;
	
	public MenuCanvas(SewaCatcher midlet) {
		this.midlet = midlet;
		
		cursorImage = midlet.getCursorImage();
		selected = 0;
		
		try {
				menuItems = Image.createImage("/TTmenu.png");
		} catch (NullPointerException e) {
	    	//#debug error
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	//#debug error
	    	e.printStackTrace();
	    }
	}
	
	protected void paint(Graphics g) {
		g.drawImage(midlet.backg, 0, 0, g.LEFT|g.TOP);
		
		int menuItemCordY = 118+ 19 *selected;
		
		// only the selected entry of the menu strip is drawn
		g.setClip( 15, 118+ 1 +  19 *selected, 96, 19 );
	    // The strip is drawn at a fixed position, so the 19-pixel clip window at the selected row
	    // reveals only that entry.
	    g.drawImage(menuItems, 15, 118 + 1, g.LEFT | g.TOP);
	    // Resetting the clip lets the cursor draw outside the strip.
	    g.setClip( 0,0, getWidth(), getHeight() );
	    g.drawImage(cursorImage, 0, menuItemCordY, g.LEFT | g.TOP);
	}
	
	public void keyPressed(int keyCode) {
	    switch ( keyCode ) {
	    	case -1:
	    		//up
	    		selected --;
	    		if ( selected < 0 )
	    			selected = 3;
	    		repaint();
	    		break;
	
	    	case -2:
	    		//down
	        	selected ++;
	        	if ( selected > 3 )
	            	selected = 0;
	        	repaint();
	        	break;
	
	    	case -6:
	    	case 8:
	        	// Fire action			
	        	midlet.showScreen(selected);
	        	selected = 0;
	        	break;
	    	
	    	case -7:
	    		//exit
	    	   	midlet.showScreen(5);
	    	   	selected = 0;
	    	   	break;
	    	default:
	    	   	break;
	    }
	}
	
}//end of class
