/*
 * Runs one game. A thread started by startLevel ticks every 50 ms, counts the time down and
 * repaints, and paint draws either the level banner, the shake screen, or the hand, board,
 * counters and time bar. Key presses drive the Hand or a five-entry pause menu, and Board calls
 * back into catchDoll, shake, addTime and the other effect methods when a doll is caught. The
 * locked flag keeps the tick loop from acting while state changes, and finished means no loop
 * should run and the score has gone to SewaCatcher.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    private SewaCatcher mainMIDlet;

    private Board board;
    private Hand hand;

    /**
     * The current tick thread; run exits once it no longer matches.
     */
    private Thread game;

    private Image timeBar;
    private Image bubbleImage;
    private int currentLevel;
    /**
     * Frames of the level banner still to show, counted down in paint.
     */
    private int waitCounter;
    private int dollsLeft;
    /**
     * Remaining time in loop ticks, clamped to at most 2600.
     */
    private int currentTime;
    private int score;

    /**
     * Frames of the shake screen still to show, set by shake.
     */
    private int bubble;
    private int bubIndex;
    private int bubX;
    private int bubY;

    /**
     * -1 turns the bubble animation off; otherwise the number of frames before its next step.
     */
    private int bubCounter;
    private int shakesLeft;

    private boolean finished;
    private boolean locked;

    /**
     * -1 while playing; 0 to 4 is the highlighted pause-menu entry.
     */
    private int menuCursor;

    public GameCanvas(SewaCatcher mainMIDlet) {
        this.mainMIDlet = mainMIDlet;
        board = new Board(this);
        hand = new Hand(board);
        try {
            bubbleImage = Image.createImage("/bub.png");
            timeBar = Image.createImage("/time.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentTime = 0;
        finished = true;
    }

    protected void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        // These counters drop in paint, so they count repaints, not ticks.
        if (waitCounter > 0) {
            waitCounter--;

            // backg is offset by multiples of 176 to pick a slice: -352 for the banner and the
            // shake screen, -176 for play.
            g.drawImage(mainMIDlet.backg, -352, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            g.drawString("Level " + currentLevel, 70, 68, Graphics.TOP |
                    Graphics.LEFT);
        } else {
            if (bubble > 0) {
                bubble--;

                g.drawImage(mainMIDlet.backg, -352, 0, Graphics.TOP |
                        Graphics.LEFT);
            } else {
                g.drawImage(mainMIDlet.backg, -176, 0,
                        Graphics.TOP | Graphics.LEFT);
                if (menuCursor == -1) {
                    hand.draw(g);
                    board.draw(g);
                    // Each bubble frame shows for two repaints, and after every third frame the
                    // bubble moves. bubX and bubY both come from randomY, so they lie in -49 to
                    // 49. Once showBubble sets bubCounter to 2, it does not return to -1 until
                    // startLevel runs.
                    if (bubCounter > 0) {
                        bubCounter--;
                        g.drawImage(bubbleImage, bubX - 171 * bubIndex, bubY,
                                Graphics.TOP | Graphics.LEFT);
                    } else if (bubCounter == 0) {
                        bubCounter = 2;
                        bubIndex = (bubIndex + 1) % 3;
                        if (bubIndex == 0) {
                            bubX = board.randomY();
                            bubY = board.randomY();
                        }
                    }
                }

                g.setColor(0x0);
                g.drawString("" + dollsLeft + " Left", 65, 180,
                        Graphics.TOP | Graphics.RIGHT);
                for (int h = 0; h < shakesLeft; h++) {
                    g.drawImage(mainMIDlet.getCursorImage(), 70 + h * 10, 180,
                            Graphics.TOP | Graphics.LEFT);
                }

                g.setColor(0xFFFFFF);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                g.drawString("" + score, 170, 10, Graphics.TOP | Graphics.RIGHT);

                if (menuCursor != -1) {
                    g.drawString("Back to game", 35, 50, Graphics.TOP |
                            Graphics.LEFT);
                    g.drawString("Show case", 35, 70, Graphics.TOP |
                            Graphics.LEFT);
                    g.drawString("Highscore", 35, 90, Graphics.TOP |
                            Graphics.LEFT);
                    g.drawString("Instruction", 35, 110, Graphics.TOP |
                            Graphics.LEFT);
                    g.drawString("End game", 35, 130, Graphics.TOP |
                            Graphics.LEFT);
                    g.drawImage(mainMIDlet.getCursorImage(), 20, 50 +
                            menuCursor * 20, Graphics.TOP | Graphics.LEFT);
                }

                // The bar is cut from the top in step with the time used: 2600 left gives h 0 and
                // a full bar, 1300 gives 52, and 0 gives 104.
                int h = (2600 - currentTime) / 25;
                g.clipRect(156, 52 + h, 176, 200);
                g.drawImage(timeBar, 165, 52,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void nextLevel(int level) {
        startLevel(level, false);
    }

    /**
     * locked stays true while the board is refilled, so the tick loop skips its work. Level n
     * normally gets 10 + 3n items (13 for level 1). Level 5 gets 6 items, then the downloaded doll
     * if there is one, then 19 more. Every level needs 4 + 2n catches.
     */
    public void startLevel(int level, boolean newGame) {
        locked = true;
        waitCounter = 18;

        if (level == 5) {
            Doll newDoll = mainMIDlet.getDollTable().downloadDoll();
            board.fillItems(6, true);
            // with no doll downloaded, none is placed
            if (newDoll != null) board.addDoll(newDoll, false);
            board.fillItems(4 + level * 3, false);
        } else {
            board.fillItems(10 + level * 3, true);
        }
        
        hand.start(level);
        currentLevel = level;
        dollsLeft = 4 + currentLevel * 2;
        currentTime = 2600;
        shakesLeft = 3;
        menuCursor = -1;
        bubCounter = -1;
        bubIndex = 0;

        if (newGame) {
            score = 0;
        }

        // A tick thread starts only when none is running, so advancing from inside run keeps using
        // the current loop.
        if (finished) {
            finished = false;
            game = new Thread(this);
            game.start();
        }

        locked = false;
    }

    public boolean isFinished() {
        return finished;
    }

    public void run() {
        // A loop that was ended and is still asleep when a new one starts stops here.
        while (!finished && game == Thread.currentThread()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (locked) continue;

            repaint();

            // With every doll caught, the hand stops and the leftover time becomes a bonus. Each
            // tick takes 30 units and adds one point, so a full 2600 gives 87 points. After that
            // the next level starts, or the game ends after level 5.
            if (dollsLeft == 0) {
                hand.freeze();

                if (currentTime > 0) {
                    currentTime-=30;
                    score++;
                } else {
                    locked = true;
                    if (currentLevel == 5) {
                        finished = true;
                        mainMIDlet.showScore(score);
                    } else {
                        nextLevel(currentLevel + 1);
                    }
                }
                continue;
            }

            // An open menu stops the clock, but the loop keeps repainting.
            if (menuCursor >= 0) continue;

            // One unit per tick of at least 50 ms, so 2600 units last about 130 seconds of play.
            currentTime--;
            if (currentTime <= 0) {
                if (dollsLeft == 0) {
                    nextLevel(currentLevel + 1);
                    continue;
                } else {
                    finished = true;
                    mainMIDlet.showScore(score);
                }
            }
        }
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
            // Key 8 only acts as the left soft key while the menu is open, so it cannot open the
            // menu.
            case 8:
                if (menuCursor == -1)
                    break;
            case -6: // left soft key
                if (menuCursor == -1)
                    menuCursor = 0;
                else if (menuCursor == 0) menuCursor = -1;
                else if (menuCursor == 4) {
                    menuCursor = -1;
                    finished = true;
                    mainMIDlet.showScore(score);
                } else {
                    // Entries 1 to 3 are passed on as SewaCatcher screen ids (collection, high
                    // score, instructions). locked stays true so the loop pauses until SewaCatcher
                    // calls unlock on coming back.
                    locked = true;
                    mainMIDlet.showScreen(menuCursor);
                    menuCursor = -1;
                }
                break;
            case -4: // right arrow
                // Right only has an effect while the hand is idle, since Hand.startMove ignores it
                // otherwise.
                if (menuCursor == -1)
                    hand.startMove();
                break;
            case -2: // down arrow
                if (menuCursor == -1) {
                    hand.drop();
                } else {
                    // The menu cursor wraps from 4 back to 0.
                    if (menuCursor == 4) menuCursor = 0;
                    else menuCursor++;
                    repaint();
                }
                break;
            case -1: // up arrow
                if (menuCursor == -1) {
                    // It starts at 3, so 3 shakes are allowed; with none left Up does nothing.
                    if (shakesLeft > 0) {
                        shakesLeft--;
                        shake();
                    }
                } else {
                    if (menuCursor == 0) menuCursor = 4;
                    else menuCursor--;
                    repaint();
                }
                break;
        }
    }

    public void shake() {
        // Eight frames of the shake screen hide the board while every item is dropped again.
        bubble = 8;
        board.shuffle();
    }

    public void showBubble() {
        bubCounter = 2;
    }

    /**
     * Clamped to 0 through 2600: a -500 doll with 300 left gives 0, and the bar never grows past
     * full.
     */
    public void addTime(int time) {
        currentTime += time;
        if (currentTime > 2600) currentTime = 2600;
        if (currentTime < 0) currentTime = 0;
    }

    public void catchDoll(int sc) {
        score += sc;
        // The tick loop reacts only once this reaches exactly 0.
        dollsLeft--;
    }

    public SewaCatcher getGame() {
        return mainMIDlet;
    }

    public Hand getHand() {
        return hand;
    }

    /**
     * Called by SewaCatcher when it returns to this canvas, ending the pause set before
     * showScreen.
     */
    public void unlock() {
        locked = false;
    }

    public void addDolls(int dollCount) {
        dollsLeft += dollCount;
    }

    public void addShake() {
        shakesLeft++;
    }
}
