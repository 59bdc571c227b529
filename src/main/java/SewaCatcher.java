/*
 * MIDlet entry point that owns the display and every screen, creating each canvas on first use.
 * showScreen maps ids 0 to 5 to new game, collection, high score, instructions, return and quit.
 * GameCanvas sends ids 1 to 4 from its menu, and the other canvases send 4 to go back. showScore
 * chooses between the high score screen and the result screen. fetchData blocks its caller while
 * an HttpFetcher downloads, showing a waiting form meanwhile.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SewaCatcher extends MIDlet implements CommandListener {
    private Display display;
    private MenuCanvas  mainMenu;
    private GameCanvas mainGame;
    private CollectionCanvas dollTable;
    private HighScoreCanvas scoreTable;
    private Form about;
    private Form result;
    private ResultCanvas resultCanvas;
    private Image cursor;
    private Command ok;
    private Command cancel;
    private Form connectForm;
    private Displayable coveredScreen;
    /**
     * One wide background image shared by the canvases, each of which draws a different horizontal
     * slice.
     */
    Image backg;

    /**
     * Holds the address only while fetchData runs and is cleared afterwards.
     */
    String url = "";
    byte[] downloadedData = null;

    public SewaCatcher() {
        display = Display.getDisplay(this);
        ok = new Command("OK", Command.SCREEN, 1);
    }

    protected void startApp() throws MIDletStateChangeException {
        // Only the first start builds the menu; when the platform calls startApp again after a
        // pause, the current screen is kept.
        if (mainMenu == null) {
            try {
                backg = Image.createImage("/backg.png");
            } catch (Exception e) {}
            mainMenu = new MenuCanvas(this);
            display.setCurrent(mainMenu);
        }
    }

    protected void pauseApp() {

    }

    protected void destroyApp(boolean unconditional) {
        display = null;
        mainMenu = null;
        mainGame = null;
        dollTable = null;
        scoreTable = null;
        about = null;
        resultCanvas = null;
        result = null;
        cursor = null;
        ok = null;
        cancel = null;
        backg = null;
    }

    public Image getCursorImage() {
        if (cursor == null) {
            try {
                cursor = Image.createImage("/cur.png");
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Handles OK on the instructions form: it returns to a running game, lifting the pause lock
     * its menu set, or else to the main menu.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (mainGame == null || mainGame.isFinished())
            display.setCurrent(mainMenu);
        else {
            display.setCurrent(mainGame);
            mainGame.unlock();
        }
    }

    public void showScreen(int screenId) {
        switch (screenId) {
            case 0: // start a new game
                // The game canvas is reused across games, and startLevel with true resets the
                // level, time and score.
                if (mainGame == null) mainGame = new GameCanvas(this);
                mainGame.startLevel(1, true);
                mainGame.repaint();
                display.setCurrent(mainGame);
                break;
            case 1: // doll collection
                if (dollTable == null) dollTable = new CollectionCanvas(this);
                dollTable.scrollToEnd();
                display.setCurrent(dollTable);
                break;
            case 2: // high score
                if (scoreTable == null) scoreTable = new HighScoreCanvas(this);
                display.setCurrent(scoreTable);
                break;
            case 3: // instructions
                if (about == null) {
                    about = new Form("Instruction");
                    about.append(" Try to catch as many doll as you can before time was up\n\n" +
                            "Press Right to start moving hand\n" +
                            "Press Down to catch\n" +
                            "Press UP to shake glass\n\n" +
                            "You can shake at most 3 times\nAnd each doll has a different effect from each other\n");
                    about.addCommand(ok);
                    about.setCommandListener(this);
                }
                display.setCurrent(about);
                break;
            case 4: // back to the running game or the menu
                if (mainGame == null || mainGame.isFinished())
                    display.setCurrent(mainMenu);
                else {
                    display.setCurrent(mainGame);
                    mainGame.unlock();
                }
                break;
            case 5: // quit
                // Releases the references and tells the platform the MIDlet has ended.
                destroyApp(true);
                notifyDestroyed();
        }
    }

    /**
     * Blocks the calling thread until the download ends and returns null on failure.
     */
    public byte[] fetchData(String address) throws IOException {
        // store the url
        url = address;
        // show the connect server form, and afterwards the screen it covers; setCurrent is
        // deferred, so a fetch right after another may still find the form current
        if (display.getCurrent() != connectForm) coveredScreen = display.getCurrent();
        display.setCurrent(getConnectForm());
        // create a thread to connect to the server
        HttpFetcher httpConnector = new HttpFetcher();
        // set the url to specify the web address
        httpConnector.setUrl(url);
        byte[] curDownload = null;
        // The monitor is taken before start, so the fetcher's notify cannot run until wait
        // releases it, and the wake-up is not lost.
        synchronized (httpConnector) {
            // start the thread
            httpConnector.start();
            try {
                // wait to notify to proceed, when the thread finish the
                // data fetching
                httpConnector.wait();
            } catch (Exception e) {
            }
        }

        // if it successful, return the data and clear the
        // system from the data
        if (httpConnector.isSuccess()) {
            curDownload = httpConnector.getData();
        } else
            curDownload = null;
        url = "";
        // Brings back the screen that was current before the waiting form appeared.
        display.setCurrent(coveredScreen);

        // either success or failed, return the data
        return curDownload;
    }

    public CollectionCanvas getDollTable() {
        if (dollTable == null) dollTable = new CollectionCanvas(this);
        return dollTable;
    }

    private Screen getConnectForm() {
        if (connectForm == null) {
            connectForm = new Form("Connect Server");
            connectForm.append("             Waiting...");
        }
        return connectForm;
    }

    public void showScore(int score) {
        if (resultCanvas == null) resultCanvas = new ResultCanvas(this);
        if (scoreTable == null) scoreTable = new HighScoreCanvas(this);

        // saveScore returns true for a new or equal best, which shows the high score screen;
        // otherwise the result screen shows this score.
        if (scoreTable.saveScore(score))
            display.setCurrent(scoreTable);
        else {
            resultCanvas.setScore(score);
            display.setCurrent(resultCanvas);
        }
    }
}
