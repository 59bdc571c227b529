/*
 * Holds the dolls lying in the glass as CatchDrop objects in a Vector and answers questions about
 * them for the hand and the game canvas. Items are added by fillItems and addDoll and settle
 * through repeated calls to fall on each one. isBlocked and itemAt hit-test them, and collect
 * removes a caught item and applies its effect through the owning GameCanvas. The selected item is
 * shared with Hand: selectAt sets it, draw skips its fall, and Hand moves it and clears it.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Board {
    private GameCanvas mainCanvas;
    private CollectionCanvas dollTable;
    private Random pseudoRandomGenerator;
    /**
     * Null until the first fillItems or addDoll call; isBlocked, itemAt, draw and shuffle expect
     * it to be set.
     */
    private Vector items;
    /**
     * The item the hand is carrying, or null when nothing is held.
     */
    private CatchDrop selectedItem;

    public Board(GameCanvas canvas) {
        this.mainCanvas = canvas;
        // The collection canvas supplies the dolls to pick from and is told when the newly marked
        // doll is caught.
        dollTable = mainCanvas.getGame().getDollTable();
        pseudoRandomGenerator = new Random();
    }

    public Doll pickRandomDoll() {
        // The unsigned shift keeps the value non-negative, so the index lies in 0 to count-1.
        int next = pseudoRandomGenerator.nextInt() >>> 1;
        next = next % dollTable.getItemCount();
        return dollTable.getItem(next);
    }

    public int randomX() {
        // Columns lie on a 6-pixel grid from 37 to 127: for example 50 % 91 is 50, 50 / 6 * 6 is
        // 48, and 48 plus 37 gives 85.
        int next = Math.abs(pseudoRandomGenerator.nextInt());
        next = next % 91;
        return (next / 6) * 6 + 37;
    }

    public int randomY() {
        // The remainder keeps the sign of nextInt, so the result can be anywhere from -49 to 49.
        int next = pseudoRandomGenerator.nextInt();
        next = next % 50;

        return next;
    }

    /**
     * Adds up to max new random items but caps the board at 30: with 25 present and max 10, only 5
     * are added, and with 30 or more present the loop adds nothing. After each addition every item
     * falls three steps, so earlier items settle before the next one arrives.
     */
    public void fillItems(int max, boolean newBoard) {
        if (newBoard | this.items == null) this.items = new Vector(Math.max(10,max));
        if (this.items.size() + max > 30)
            max = 30 - this.items.size();

        for (int i = 0; i < max; i++) {
            this.items.addElement(new CatchDrop(this));
            for (int h = 0; h < this.items.size(); h++) {
                CatchDrop curDoll = (CatchDrop) this.items.elementAt(h);
                curDoll.fall();
                curDoll.fall();
                curDoll.fall();
            }
        }
    }

    public void spawnItems(int max) {
        fillItems(max, false);
    }

    /**
     * Places one given doll without the 30-item cap and without letting anything fall.
     */
    public void addDoll(Doll doll, boolean newBoard) {
        if (newBoard | this.items == null) this.items = new Vector(10);

        this.items.addElement(new CatchDrop(this, doll));
    }

    /**
     * Used by the hand's probes: true at the two wall columns, below y 150, or inside any item's
     * catch zone.
     */
    public boolean isBlocked(int x, int y) {
        if (x == 33 || x == 147)
            return true;
        if (y > 150) return true;

        for (int i = 0; i < this.items.size(); i++) {
            CatchDrop curDoll = (CatchDrop) this.items.elementAt(i);
            if (curDoll.inCatchZone(x, y))
                return true;
        }

        return false;
    }

    /**
     * Returns the first item in Vector order whose catch zone holds the point, or null left of x
     * 32, right of x 144 or below y 150.
     */
    public CatchDrop itemAt(int x, int y) {
        if (x <= 31 || x >= 145)
            return null;
        if (y > 150) return null;

        for (int i = 0; i < this.items.size(); i++) {
            CatchDrop curDoll = (CatchDrop) this.items.elementAt(i);
            if (curDoll.inCatchZone(x, y))
                return curDoll;
        }

        return null;
    }

    /**
     * Remembers the item under the point; reset is called on every item only when an item was
     * found.
     */
    public void selectAt(int x, int y) {
        this.selectedItem = itemAt(x,y);
        if (selectedItem == null) return;
        for (int i = 0; i < this.items.size(); i++) {
                CatchDrop curDoll = (CatchDrop) this.items.elementAt(i);
                curDoll.reset();
        }
    }

    public CatchDrop getSelected() {
        return this.selectedItem;
    }

    public void clearSelection() {
        selectedItem = null;
    }

    public void shuffle() {
        // drop every item again from a random column
        Vector oldItems = this.items;
        // Items re-enter one at a time at y 0, and after each re-entry all items placed so far
        // fall three steps, the same settling as fillItems; Vector order is kept.
        this.items = new Vector(oldItems.size());
        
        for (int i = 0; i < oldItems.size(); i++) {
            CatchDrop curDoll = (CatchDrop) oldItems.elementAt(i);
            curDoll.setPosition(randomX(), 0);
            this.items.addElement(curDoll);
            for (int h = 0; h < this.items.size(); h++) {
                CatchDrop curDropped = (CatchDrop) this.items.elementAt(h);
                curDropped.fall();
                curDropped.fall();
                curDropped.fall();
            }
        }
    }

    /**
     * Every item except the carried one falls one step before it is drawn, so the held item stays
     * where Hand puts it.
     */
    public void draw(Graphics g) {
        for (int i = 0; i < this.items.size(); i++) {
            CatchDrop curDoll = (CatchDrop) this.items.elementAt(i);
            if (curDoll != selectedItem)
                curDoll.fall();
            curDoll.draw(g);
        }
    }

    /**
     * The item is removed first, so it no longer counts toward the 30-item cap when spawnItems
     * runs. The type picks the score and the effect: type 9, for example, scores 220, shakes, adds
     * up to 10 items and takes 500 time units. Types outside 0 to 9 score 100, like type 0.
     */
    public void collect(CatchDrop target) {
        this.items.removeElement(target);
        // Identity comparison: only the exact Doll object the collection holds as new triggers
        // saveDoll.
        if (target.getSprite() == this.dollTable.getNewDoll()) 
            this.dollTable.saveDoll();
        
        switch (target.getSprite().type) {
            default:
                mainCanvas.catchDoll(100);
                break;
            case 0:
                mainCanvas.catchDoll(100);
                break;
            case 1:
                mainCanvas.catchDoll(120);
                mainCanvas.shake();
                break;
            case 2:
                mainCanvas.catchDoll(130);
                spawnItems(7);
                mainCanvas.addDolls(3);
                break;
            case 3:
                mainCanvas.catchDoll(120);
                mainCanvas.showBubble();
                break;
            case 4:
                mainCanvas.catchDoll(140);
                mainCanvas.getHand().slowDown();
                break;
            case 5:
                mainCanvas.catchDoll(170);
                mainCanvas.getHand().speedUp();
                break;
            case 6:
                mainCanvas.catchDoll(110);
                mainCanvas.addShake();
                break;
            case 7:
                mainCanvas.catchDoll(90);
                mainCanvas.addTime(500);
                break;
            case 8:
                mainCanvas.catchDoll(150);
                mainCanvas.addTime(-500);
                break;
            case 9:
                mainCanvas.catchDoll(220);
                mainCanvas.shake();
                spawnItems(10);
                mainCanvas.addTime(-500);
                break;
        }
    }
}
