/*
 * Shows the final score when it did not reach the stored best. The first left soft key or key 8
 * reveals a single Back to menu entry. The second press calls SewaCatcher.showScreen(4), which
 * goes to the menu because the game has already finished.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ResultCanvas extends FullCanvas {
    private int menuCursor;
    private int score;
    private SewaCatcher mainMIDlet;

    public ResultCanvas(SewaCatcher mainMIDlet) {
        this.mainMIDlet = mainMIDlet;
        menuCursor = 0;
    }

    protected void paint(Graphics g) {
        g.drawImage(mainMIDlet.backg, -528, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x000000);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString("" + score, 88, 110, Graphics.HCENTER|Graphics.TOP);

        if (menuCursor == 0) return;

        g.setColor(0xFFFFFF);
        g.drawString("Back to menu", 35, 70, Graphics.TOP | Graphics.LEFT);
        g.drawImage(mainMIDlet.getCursorImage(), 20, 70,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Repaints so that the new score shows even if the canvas is already on screen.
     */
    public void setScore(int scored) {
        this.score = scored;
        repaint();
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case 8:
            case -6: // left soft key
                if (menuCursor == 0){
                    menuCursor = 5;
                    repaint();
                }
                else{
                    mainMIDlet.showScreen(4);
                    menuCursor = 0;
                }
                break;
        }
    }
}
