import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Claw state machine. dir: 0 idle, 1 entering, 2 and -2 moving back and forth, 3 lowering, -3
 * raising, -1 returning home.
 */
public class Hand {
    private int curX;
    private int curY;
    private int velocity;
    private int dir;
    private int velocityCounter;
    private int imHandCounter;
    
    private Image IMage;
    private Image imHand;
    
    private Board mainBoard;

    private boolean freezed;

    public Hand(Board board) {
        mainBoard = board;
        try {
            IMage = Image.createImage("/hand.png");
            imHand = Image.createImage("/eff.png");
        } catch (Exception e) {
            System.out.println("hand Image exception");
        }
    }

    public void start(int level) {
        this.curX = -3;
        this.curY = 3*8;
        dir = 0;
        velocityCounter = 0;
        imHandCounter = 0;
        mainBoard.clearSelection();
        // The delay before each step: 5 at level 1 down to 2 at level 4 and above. The counter
        // grows by 2 per frame, so a higher value means a slower hand.
        if (level >= 5)
            velocity = 2;
        else
            velocity = 6 - level;
        freezed = false;
    }

    public void draw(Graphics g) {
        if (freezed) return;

        update();

        // Clips to the cord above the hand so only the part from the top down to curY is drawn.
        g.setClip(curX, 0, 48, curY);
        if (dir == -1||dir==-3)
            g.drawImage(IMage, curX - 48, curY,
                    Graphics.BOTTOM | Graphics.LEFT);
        else
            g.drawImage(IMage, curX, curY, Graphics.BOTTOM | Graphics.LEFT);

        g.setClip(curX + 4, 0, 48 - 8, curY + 10);
        if (imHandCounter > 0) {
            g.drawImage(imHand, curX - 156 + ((imHandCounter--) / 2) * 5 * 8,
                    curY + 10, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.setClip(0, 0, 176, 208);
    }

    public void update() {
        velocityCounter+=2;
        if (velocityCounter < velocity) return;

        velocityCounter = 0;
        if (dir==0) return;
        if (dir == 1) {
            curX += 6;
            // The equality checks rely on curX staying on -3 plus a multiple of 6, for example -3,
            // 3, ..., 27.
            if (curX == 9 * 3) dir = 2;
        } else if (dir == -1) {
            curX -= 6;
            CatchDrop selected = mainBoard.getSelected();
            if (selected != null)
                selected.setPosition(curX + 10, curY);
            if (curX == -1 * 3) {
                mainBoard.clearSelection();
                dir = 0;
            }
        } else if (dir == 2) {
            if (curX >= 113) dir = -2;
            else
            curX += 6;
        } else if (dir == -2) {
            if (curX == 9 * 3) dir = 2;
            else
            curX -= 6;
        }
        else if (dir == 3) {
            // Probes two points under the claw and picks up the item just above where it stopped.
            if (mainBoard.isBlocked(curX+12,curY)||mainBoard.isBlocked(curX+24,curY) )
            {
                mainBoard.selectAt(curX+18,curY-6);
                dir=-3;
            }
            else
                curY += 6;
        }
        else if (dir == -3) {
            if (curY == 3*8) dir = -1;
            else
            curY -= 6;
            CatchDrop selected = mainBoard.getSelected();
            if (selected != null)
                selected.setPosition(curX + 12, curY);
        }
    }

    public void startMove() {
        if(dir==0)
        dir = 1;
    }

    public void drop() {
        if (dir == 2||dir == -2)
            dir = 3;
    }

    public void speedUp() {
        // Velocity never goes below 2.
        if (velocity < 5)
            velocity = 2;
        else
            velocity -= 2;
        imHandCounter = 7;
    }

    public void slowDown() {
        // Any velocity above 4 becomes 9 after the add below.
        if (velocity > 4)
            velocity = 7;
        velocity += 2;
        imHandCounter = 7;
    }

    public void freeze() {
        freezed = true;
    }
}
