/*
 * Keeps the single best score in the record store "CatcherRecord" as a decimal string and shows it
 * with a three-entry menu. The constructor loads the value and keeps the record id in recID, which
 * saveScore and clearScore then overwrite, so loading has to happen first. menuCursor 0 shows only
 * the score; 5 to 7 highlight Back, Clear Score and Cancel.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScoreCanvas extends FullCanvas implements RecordFilter {
    private RecordStore rs;
    private SewaCatcher mainMIDlet;
    private int menuCursor;
    private int bestScore;
    private int recID;

    public HighScoreCanvas(SewaCatcher mainMIDlet) {
        this.mainMIDlet = mainMIDlet;
        menuCursor = 0;
        bestScore = loadScore();
    }

    public int loadScore() {
        int ret = 0;
        try {
            // On first use the store is created with a record holding "0"; later runs read the
            // first record the filter accepts.
            rs = RecordStore.openRecordStore("CatcherRecord", true);
            if (rs.getNumRecords() == 0) {
                byte[] data = String.valueOf(0).getBytes();
                recID = rs.addRecord(data, 0, data.length);
            } else {
                RecordEnumeration re = rs.enumerateRecords(this, null, false);
                byte[] data = rs.getRecord(recID = re.nextRecordId());
                String dataString = new String(data);
                ret = Integer.parseInt(dataString);

                re.destroy();
            }
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            System.out.println("record store error");
        }
        return ret;
    }

    public boolean saveScore(int value) {
        // A tie is saved and returns true, so SewaCatcher then shows this screen rather than the
        // plain result.
        if (value < bestScore)
            return false;

        bestScore = value;
        try {
            // false: the store is expected to exist already, created by loadScore.
            rs = RecordStore.openRecordStore("CatcherRecord", false);
            byte[] data = String.valueOf(value).getBytes();
            rs.setRecord(recID, data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            System.out.println("record store error");
        }
        return true;
    }

    public void clearScore() {
        bestScore = 0;
        try {
            rs = RecordStore.openRecordStore("CatcherRecord", false);
            byte[] data = String.valueOf(0).getBytes();
            rs.setRecord(recID, data, 0, data.length);
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            System.out.println("record store error");
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(mainMIDlet.backg, -880, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xFFFF22);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawString("" + bestScore, 88, 60, Graphics.HCENTER|Graphics.TOP);

        if (menuCursor == 0) return;

        g.setColor(0xFFFFFF);
        g.drawString("Back", 35, 70, Graphics.TOP | Graphics.LEFT);

        g.drawString("Clear Score", 35, 90, Graphics.TOP | Graphics.LEFT);
        g.drawString("Cancel", 35, 110, Graphics.TOP | Graphics.LEFT);
        // Entries sit 20 pixels apart from y 70, so cursor 5 draws at 70 and cursor 7 at 110.
        g.drawImage(mainMIDlet.getCursorImage(), 20, 70 +
                (menuCursor - 5) * 20, Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int keyCode) {
        // While the menu is hidden, only the left soft key reacts, and it opens the menu at Back.
        if (menuCursor == 0 && keyCode != -6) return;

        switch (keyCode) {
            case 8:
            case -6: // left soft key
                if (menuCursor == 0) {
                    menuCursor = 5;
                    repaint();
                } else if (menuCursor == 7) {
                    menuCursor = 0;
                    repaint();
                } else if (menuCursor == 6) {
                    clearScore();
                    menuCursor = 5;
                    repaint();
                } else {
                    mainMIDlet.showScreen(4);
                    menuCursor = 0;
                }
                break;
            case -2: // down arrow
                // Down and Up wrap within 5 to 7.
                menuCursor++;
                if (menuCursor > 7) {
                    menuCursor = 5;
                }
                repaint();
                break;
            case -1: // up arrow
                menuCursor--;
                if (menuCursor < 5) {
                    menuCursor = 7;
                }
                repaint();
                break;
        }
    }

    /**
     * Accepts any record shorter than 8 bytes, which fits a score of up to seven digits.
     */
    public boolean matches(byte[] byteData) {
        if (byteData.length < 8) return true;

        return false;
    }
}
