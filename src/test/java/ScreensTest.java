/*
 * Tests the screens around the game by pressing keys on a fresh Phone, whose new in-memory record
 * store starts with no saved score. Menu rows are moved through with UP and DOWN, which wrap at
 * both ends, and chosen with SOFT_LEFT. Returning from the instructions form goes through
 * commandAction with a null command.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The screens around the game, run through the MIDlet as the player works them. */
public class ScreensTest {

    @Test
    public void startsOnMenuWhoseRowsWrap() throws Exception {
        Phone phone = new Phone();
        assertTrue(phone.screen() instanceof MenuCanvas);
        phone.press(Phone.UP, Phone.SOFT_LEFT); // up from the first row is the last: instructions
        assertEquals("Instruction", phone.waitFor(Form.class).getTitle());

        phone.midlet.commandAction(null, phone.screen());
        assertNotNull(phone.waitFor(MenuCanvas.class));
        // DOWN past the last row wraps round to the first row, which starts a game.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT); // back to the first
        assertNotNull(phone.waitFor(GameCanvas.class));
    }

    @Test
    public void instructionsOkGoesBackToPausedGame() throws Exception {
        Phone phone = new Phone();
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor(GameCanvas.class);
        // SOFT_LEFT opens the pause menu and three DOWNs reach Instructions. The game stays locked
        // while the form shows and is unlocked on return.
        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
        assertNotNull(phone.waitFor(Form.class));
        assertTrue((Boolean) Phone.get(phone.game(), "locked"));

        phone.midlet.commandAction(null, phone.screen());
        assertSame(phone.game(), phone.waitFor(GameCanvas.class));
        assertFalse((Boolean) Phone.get(phone.game(), "locked"));
    }

    @Test
    public void highScoreIsKeptAndCleared() throws Exception {
        Phone phone = new Phone();
        // With no saved score, 500 becomes the high score and is stored.
        phone.midlet.showScore(500);
        HighScoreCanvas shown = phone.waitFor(HighScoreCanvas.class);
        assertNotNull(shown);
        assertEquals(500, new HighScoreCanvas(phone.midlet).loadScore());

        phone.press(Phone.DOWN); // nothing until the menu is open
        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.SOFT_LEFT); // Clear Score
        assertEquals(0, new HighScoreCanvas(phone.midlet).loadScore());
        // Clearing stores 0 and keeps the high score screen shown.
        assertSame(shown, phone.screen());
        phone.press(Phone.SOFT_LEFT); // the cursor is back on Back
        assertNotNull(phone.waitFor(MenuCanvas.class));
    }

    @Test
    public void lowerScoreGoesToResultThenMenu() throws Exception {
        Phone phone = new Phone();
        // 100 is below the stored 300, so the result screen shows 100 and the store keeps 300.
        phone.midlet.showScore(300);
        phone.midlet.showScore(100);
        ResultCanvas result = phone.waitFor(ResultCanvas.class);
        assertEquals(100, Phone.getInt(result, "score"));
        assertEquals(300, new HighScoreCanvas(phone.midlet).loadScore());

        // The first SOFT_LEFT leaves the result screen shown, and the second goes to the menu.
        phone.press(Phone.SOFT_LEFT);
        assertSame(result, phone.screen());
        phone.press(Phone.SOFT_LEFT);
        assertNotNull(phone.waitFor(MenuCanvas.class));
    }

    @Test
    public void pauseMenuRows() throws Exception {
        Phone phone = new Phone();
        phone.press(Phone.SOFT_LEFT);
        GameCanvas game = phone.waitFor(GameCanvas.class);

        phone.press(Phone.SOFT_LEFT, Phone.UP, Phone.DOWN); // open, wrap to End game and back
        // menuCursor is 0 while the pause menu is open on its first row, and -1 once the menu is
        // closed.
        assertEquals(0, Phone.getInt(game, "menuCursor"));
        phone.press(Phone.SOFT_LEFT); // Back to game
        assertEquals(-1, Phone.getInt(game, "menuCursor"));

        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT); // Highscore
        assertNotNull(phone.waitFor(HighScoreCanvas.class));
        phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT); // its menu, Back
        assertSame(game, phone.waitFor(GameCanvas.class));
        assertFalse((Boolean) Phone.get(game, "locked"));

        // UP from the first row wraps to End game, which finishes the game and shows the high
        // score screen.
        phone.press(Phone.SOFT_LEFT, Phone.UP, Phone.SOFT_LEFT); // End game
        assertNotNull(phone.waitFor(HighScoreCanvas.class));
        assertTrue(game.isFinished());
    }

    @Test
    public void rightSoftKeyQuits() throws Exception {
        Phone phone = new Phone();
        // The right soft key quits: another MIDlet becomes current and backg is set to null.
        phone.press(Phone.SOFT_RIGHT);
        assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(Phone.get(phone.midlet, "backg"));
    }
}
