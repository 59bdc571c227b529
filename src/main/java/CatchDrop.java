/*
 * A falling doll on the Board: the constructors place it at a random column at the top, fall is
 * called repeatedly to move it in 6-pixel steps, and draw paints its icon with posY as the bottom
 * edge.
 */
import javax.microedition.lcdui.Graphics;

public class CatchDrop {
	
	private Doll sprite;
	private Board playfield;
	private int posX;
	private int posY;
	private int fallSteps;//blocked steps left before it stops falling
	private boolean falling;
	
	public CatchDrop(Board playfield) {
		this.playfield = playfield;
		sprite = playfield.pickRandomDoll();
		posX = playfield.randomX();
		posY = 0;
		falling = true;
	}
	public CatchDrop(Board playfield, Doll sprite) {
		this.playfield = playfield;
		this.sprite = sprite;
		posX = playfield.randomX();
		posY = 0;
		fallSteps = 0;
		falling = true;
	}
	
	/**
	 * The zone covers the 18 rows above posY. Rows posY-11 to posY-6 accept x from posX+2 to
	 * posX+19, and the other rows accept only posX+8 to posX+13.
	 */
	public boolean inCatchZone (int x, int y) {
		if ( ( y <= posY ) && ( y > posY - 18 ) ) {
			
			if ( (y <= posY -6) && (y > posY - 12) )
				return (x >= posX + 2) && (x < posX + 20);
			else
				return (x>= posX + 8 ) && (x < posX + 14);
			
		}
		else {
			return false;
		}		
	}
	
	public void setPosition (int x, int y) {
		posX = x;
		posY = y;
		falling = true;
	}
	
	/**
	 * Tries straight down, then down-left, then down-right. When all three are blocked, fallSteps
	 * counts down, so after reset falling stops on the fifth blocked call.
	 */
	public void fall() {
		if (falling) {
			if ( (posX <= 9) && (posY >= 150) ) {
				playfield.collect(this);
			}
			else if ( !playfield.isBlocked(posX + 8, posY + 6) &&
					  !playfield.isBlocked(posX + 2, posY) &&
					  !playfield.isBlocked(posX + 14, posY) ) {
				posY += 6;
			}
			else if ( !playfield.isBlocked(posX + 2, posY + 6) &&
					  !playfield.isBlocked(posX - 4, posY ) ) {
				posX -= 6;
				posY += 6;
			}
			else if ( !playfield.isBlocked(posX + 14, posY + 6) &&
					  !playfield.isBlocked(posX + 20, posY ) ) {
				posX += 6;
				posY += 6;
			}
			
			else if (--fallSteps <= 0)
				falling = false;
		}
	}
	
	public void draw(Graphics g) {
		if ( (sprite != null) && (sprite.icon != null))
			g.drawImage(sprite.icon, posX, posY, g.BOTTOM | g.LEFT);
	}

	public Doll getSprite() {
	    return sprite;
	}
	  
	public void reset() {
		falling = true;
		fallSteps = 5;
	}
	  
	
}
