/*
 * Moves the claw through a cycle set by dir: 0 idle, 1 entering to x 27, 2 and -2 sweeping between
 * 27 and 117, 3 descending until Board.isBlocked reports a hit, -3 rising with the selected item,
 * and -1 returning left to -3 with it. GameCanvas calls startMove and drop from keys and draw on
 * each frame, and draw advances the motion through update. Every x move is 6 pixels from a start
 * of -3, so x stays on that grid and the equality tests on 27 and -3 are met exactly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hand {
    private int curX;
    private int curY;
    /**
     * A step happens every ceil(stepDelay / 2) frames, since update adds 2 per frame: 2 moves
     * every frame, 5 every third frame.
     */
    private int stepDelay;
    private int dir;
    private int delayCounter;
    private int effectCounter;
    
    private Image handImage;
    private Image effectImage;
    
    private Board mainBoard;

    private boolean frozen;

    public Hand(Board board) {
        mainBoard = board;
        try {
            handImage = Image.createImage("/hand.png");
            effectImage = Image.createImage("/eff.png");
        } catch (Exception e) {
            System.out.println("hand Image exception");
        }
    }

    public void start(int level) {
        this.curX = -3;
        this.curY = 24;
        dir = 0;
        delayCounter = 0;
        effectCounter = 0;
        mainBoard.clearSelection();
        // Level 1 gets 5, and level 4 and above get 2.
        if (level >= 5)
            stepDelay = 2;
        else
            stepDelay = 6 - level;
        frozen = false;
    }

    public void draw(Graphics g) {
        if (frozen) return;

        update();

        // The hand is clipped to a 48-pixel column ending at curY; while rising or returning it is
        // drawn 48 pixels further left, so a different part of the image shows.
        g.setClip(curX, 0, 48, curY);
        if (dir == -1||dir==-3)
            g.drawImage(handImage, curX - 48, curY,
                    Graphics.BOTTOM | Graphics.LEFT);
        else
            g.drawImage(handImage, curX, curY, Graphics.BOTTOM | Graphics.LEFT);

        g.setClip(curX + 4, 0, 48 - 8, curY + 10);
        if (effectCounter > 0) {
            // effectCounter counts down over 7 frames, and halving it picks the 40-pixel offset
            // into the strip: 7 and 6 give +120, down to 1, which gives 0.
            g.drawImage(effectImage, curX - 156 + ((effectCounter--) / 2) * 40,
                    curY + 10, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Restores the full clip so Board.draw, called next, is not cut off.
        g.setClip(0, 0, 176, 208);
    }

    public void update() {
        delayCounter+=2;
        if (delayCounter < stepDelay) return;

        delayCounter = 0;
        if (dir==0) return;
        if (dir == 1) {
            curX += 6;
            if (curX == 27) dir = 2;
        } else if (dir == -1) {
            curX -= 6;
            CatchDrop selected = mainBoard.getSelected();
            if (selected != null)
                selected.setPosition(curX + 10, curY);
            if (curX == -3) {
                mainBoard.clearSelection();
                dir = 0;
            }
        } else if (dir == 2) {
            // With 6-pixel steps from 27, the hand passes 111 and reaches 117 before it turns.
            if (curX >= 113) dir = -2;
            else
            curX += 6;
        } else if (dir == -2) {
            if (curX == 27) dir = 2;
            else
            curX -= 6;
        }
        else if (dir == 3) {
            // Two probes sit under the hand; on a hit the item just above its centre is selected
            // and the hand starts to rise.
            if (mainBoard.isBlocked(curX+12,curY)||mainBoard.isBlocked(curX+24,curY) )
            {
                mainBoard.selectAt(curX+18,curY-6);
                dir=-3;
            }
            else
                curY += 6;
        }
        else if (dir == -3) {
            // The test comes before the move, so the hand spends one step at y 24 before heading
            // left.
            if (curY == 24) dir = -1;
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
        // The delay never goes below 2.
        if (stepDelay < 5)
            stepDelay = 2;
        else
            stepDelay -= 2;
        effectCounter = 7;
    }

    public void slowDown() {
        // Any stepDelay above 4 becomes 9 after the add below.
        if (stepDelay > 4)
            stepDelay = 7;
        // Below 5 the delay grows by 2: 2 becomes 4 and 4 becomes 6.
        stepDelay += 2;
        effectCounter = 7;
    }

    public void freeze() {
        frozen = true;
    }
}
