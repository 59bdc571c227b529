/*
 * Checks the doll collection against a local HTTP server that answers from the stubs/dollserver
 * catalogue. Before each test the server starts on a free port and the JVM proxy properties point
 * at it, and after each test it stops. Each test drives a fresh Phone and reads or sets private
 * game fields by reflection. reachLevel5 forces the end of level 4 so that level 5 starts, and two
 * tests look there for dolls on the board.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The downloaded doll and the collection, with the doll server stand-in on a free port and the
 * game's fixed URLs sent there through the proxy setting.
 */
public class CollectionTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and getAddress() then reports the one it chose.
        server = new DollServer(new File("stubs/dollserver")).start(0);
        // These properties are set again before every test, so the dead port that
        // serverDownLeavesShowCaseAndLevel5Working sets does not carry into later tests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Starts a game and ends level 4, so level 5 starts; the board's items. */
    private static Vector reachLevel5(Phone phone) throws Exception {
        phone.press(Phone.SOFT_LEFT);
        GameCanvas game = phone.waitFor(GameCanvas.class);
        Phone.set(game, "locked", Boolean.TRUE); // level 4 ends
        Phone.set(game, "currentLevel", Integer.valueOf(4));
        Phone.set(game, "dollsLeft", Integer.valueOf(0));
        Phone.set(game, "currentTime", Integer.valueOf(0));
        Phone.set(game, "locked", Boolean.FALSE);
        // Polls every 50 ms, for up to 10 seconds, until the game loop has moved to level 5 and
        // unlocked itself.
        for (int i = 0; i < 200 && (Phone.getInt(game, "currentLevel") != 5 || (Boolean) Phone.get(game, "locked")); i++)
            Thread.sleep(50);
        assertSame(game, phone.waitFor(GameCanvas.class));
        return (Vector) Phone.get(Phone.get(game, "board"), "items");
    }

    @Test
    public void level5DollIsCaughtAndSavedOnce() throws Exception {
        Phone phone = new Phone();
        Vector items = reachLevel5(phone);
        CollectionCanvas dolls = phone.midlet.getDollTable();
        // getNewDoll holds the doll fetched from the server, and it is 101 because that is the
        // first one handed out.
        Doll downloaded = dolls.getNewDoll();
        assertEquals(101, downloaded.number);
        Board board = (Board) Phone.get(phone.game(), "board");
        CatchDrop onBoard = null;
        for (int i = 0; i < items.size(); i++) {
            if (((CatchDrop) items.elementAt(i)).getSprite() == downloaded)
                onBoard = (CatchDrop) items.elementAt(i);
        }
        assertNotNull(onBoard);

        board.collect(onBoard);
        // Collecting the same doll again in a new CatchDrop must not add a second entry, so the
        // count stays at 8: the seven held after a clear, plus 101.
        board.collect(new CatchDrop(board, downloaded)); // the same doll picked for the board again
        assertEquals(8, dolls.getItemCount());
        // A new CollectionCanvas reads the record store, so these checks show that 101 was stored
        // with its icon.
        CollectionCanvas restarted = new CollectionCanvas(phone.midlet);
        assertEquals(8, restarted.getItemCount());
        assertEquals(101, restarted.getItem(7).number);
        assertEquals(22, restarted.getItem(7).icon.getWidth());

        Doll owned = null; // the server hands out 102, 103, 104, then 101 again
        // 101 was handed out once already, so the server gives 102, 103 and 104 next, and the
        // fourth request brings 101 back.
        for (int i = 0; i < 4 && (owned == null || owned.number != 101); i++)
            owned = restarted.downloadDoll();
        // For a number already held, downloadDoll returns the owned entry itself, and saving it
        // again leaves the stored count at 8.
        assertSame(restarted.getItem(7), owned);
        restarted.saveDoll();
        assertEquals(8, new CollectionCanvas(phone.midlet).getItemCount());
    }

    @Test
    public void serverDownLeavesShowCaseAndLevel5Working() throws Exception {
        // Nothing listens on port 1, so every request to the doll server fails.
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        Phone phone = new Phone();
        phone.press(Phone.DOWN, Phone.SOFT_LEFT); // Show case from the menu
        assertSame(phone.midlet.getDollTable(), phone.waitFor(CollectionCanvas.class));
        phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT); // Back
        Vector items = reachLevel5(phone);
        for (int i = 0; i < items.size(); i++)
            assertNotNull(((CatchDrop) items.elementAt(i)).getSprite());
    }

    @Test
    public void showCaseNamesDollsInViewAndClears() throws Exception {
        Phone phone = new Phone();
        CollectionCanvas dolls = phone.midlet.getDollTable();
        dolls.downloadDoll();
        dolls.saveDoll();
        phone.press(Phone.SOFT_LEFT);
        GameCanvas game = phone.waitFor(GameCanvas.class);
        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.SOFT_LEFT); // Show case
        assertSame(dolls, phone.waitFor(CollectionCanvas.class));
        // Opening the show case fills these arrays from the server's name reply: slot 8 holds the
        // saved doll and slot 7 stays null.
        String[] names = (String[]) Phone.get(dolls, "names");
        assertEquals("Sewa", names[8]); // the newest doll, in slot 9
        assertEquals("15cm", ((String[]) Phone.get(dolls, "heights"))[8]);
        assertEquals("120g", ((String[]) Phone.get(dolls, "weights"))[8]);
        assertEquals("5", ((String[]) Phone.get(dolls, "levels"))[8]);
        assertNull(names[7]);

        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.SOFT_LEFT); // Clear record
        // Clear record drops the downloaded doll both on screen and in the record store, bringing
        // the count back to seven.
        assertEquals(7, dolls.getItemCount());
        assertEquals(7, new CollectionCanvas(phone.midlet).getItemCount());
        assertSame(dolls, phone.screen());
        phone.press(Phone.SOFT_LEFT); // Back
        assertSame(game, phone.waitFor(GameCanvas.class));
        assertFalse((Boolean) Phone.get(game, "locked"));
    }
}
