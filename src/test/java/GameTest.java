/*
 * Tests the game rules inside a game started from the menu of a fresh Phone. Tests read and write
 * private fields of GameCanvas, Board and Hand by reflection. lock pauses the game loop so that
 * several fields can change without it acting in between. collect calls Board.collect directly,
 * skipping the claw, and returns the score a doll type adds. Waits are polling loops with a fixed
 * number of short sleeps.
 */
import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/** The game itself: claw, shakes, doll effects and levels, in a game started from the menu. */
public class GameTest {

    private static GameCanvas newGame(Phone phone) throws Exception {
        phone.press(Phone.SOFT_LEFT);
        return phone.waitFor(GameCanvas.class);
    }

    /** Stops the game loop from acting, so the test alone changes the state. */
    private static void lock(GameCanvas game, boolean locked) throws Exception {
        Phone.set(game, "locked", Boolean.valueOf(locked));
        // The pause gives the loop time to run with the new flag before the caller goes on.
        Thread.sleep(150);
    }

    private static int items(GameCanvas game) throws Exception {
        return ((Vector) Phone.get(Phone.get(game, "board"), "items")).size();
    }

    private static int collect(GameCanvas game, int type) throws Exception {
        Board board = (Board) Phone.get(game, "board");
        int score = Phone.getInt(game, "score");
        board.collect(new CatchDrop(board, new Doll(type, null)));
        return Phone.getInt(game, "score") - score;
    }

    @Test
    public void clawCarriesDollToChute() throws Exception {
        Phone phone = new Phone();
        GameCanvas game = newGame(phone);
        Board board = (Board) Phone.get(game, "board");
        Hand hand = game.getHand();
        lock(game, true);
        // With the loop locked, this doll is the board's only item, which is why it is taken at
        // index 0 and why the board is empty after the catch.
        board.addDoll(phone.midlet.getDollTable().getItem(0), true); // one doll of type 0
        CatchDrop doll = (CatchDrop) ((Vector) Phone.get(board, "items")).elementAt(0);
        lock(game, false);
        // Waits up to 4 seconds for the doll to fall to a y of 150 before the claw moves.
        for (int i = 0; i < 200 && Phone.getInt(doll, "posY") < 150; i++)
            Thread.sleep(20);

        phone.press(Phone.RIGHT);
        // the claw tips close round the doll when it drops 10 pixels left of it
        int target = Phone.getInt(doll, "posX") - 10;
        // Polls every 2 ms so that DOWN is pressed while curX still equals the target.
        for (int i = 0; i < 10000 && Phone.getInt(hand, "curX") != target; i++)
            Thread.sleep(2);
        phone.press(Phone.DOWN);
        for (int i = 0; i < 300 && board.getSelected() == null; i++)
            Thread.sleep(50);
        assertSame(doll, board.getSelected());

        // Gives the claw up to 30 seconds to carry the doll to the chute. Level 1 starts with 6
        // dolls left, so the catch leaves 5, scores 100 and empties the board.
        for (int i = 0; i < 600 && Phone.getInt(game, "dollsLeft") == 6; i++)
            Thread.sleep(50);
        assertEquals(5, Phone.getInt(game, "dollsLeft"));
        assertEquals(100, Phone.getInt(game, "score"));
        assertEquals(0, items(game));
        assertTrue(Phone.getInt(game, "currentTime") < 2600);
    }

    @Test
    public void threeShakesThenOneMorePerType6Doll() throws Exception {
        Phone phone = new Phone();
        GameCanvas game = newGame(phone);
        phone.press(Phone.UP, Phone.UP, Phone.UP);
        assertEquals(0, Phone.getInt(game, "shakesLeft"));
        // With bubble reset to 0, it still reads 0 after a fourth UP, which shows that press did
        // nothing.
        Phone.set(game, "bubble", Integer.valueOf(0));
        phone.press(Phone.UP);
        assertEquals(0, Phone.getInt(game, "shakesLeft"));
        assertEquals(0, Phone.getInt(game, "bubble"));

        // A type 6 doll adds one shake, and using that shake sets bubble above 0.
        collect(game, 6);
        assertEquals(1, Phone.getInt(game, "shakesLeft"));
        phone.press(Phone.UP);
        assertEquals(0, Phone.getInt(game, "shakesLeft"));
        assertTrue(Phone.getInt(game, "bubble") > 0);
    }

    @Test
    public void randomDollIndexIsNeverNegative() throws Exception {
        Phone phone = new Phone();
        Board board = (Board) Phone.get(newGame(phone), "board");
        // Integer.MIN_VALUE is the one int whose negation and Math.abs stay negative; the stub
        // checks that pickRandomDoll still returns a doll when nextInt() gives it.
        Phone.set(board, "pseudoRandomGenerator", new Random() {
            public int nextInt() {
                return Integer.MIN_VALUE;
            }
        });
        assertNotNull(board.pickRandomDoll());
    }

    @Test
    public void eachDollTypeHasItsPointsAndEffect() throws Exception {
        Phone phone = new Phone();
        GameCanvas game = newGame(phone);
        lock(game, true);
        Hand hand = game.getHand();

        // Each collect adds its type's points to the score. Type 0 gives 100 and takes dollsLeft
        // from 6 to 5, and type 1 gives 120 and sets bubble to 8.
        assertEquals(100, collect(game, 0));
        assertEquals(5, Phone.getInt(game, "dollsLeft"));
        Phone.set(game, "bubble", Integer.valueOf(0));
        assertEquals(120, collect(game, 1));
        assertEquals(8, Phone.getInt(game, "bubble"));
        int count = items(game);
        // Type 2 puts seven more items on the board and raises dollsLeft from 5 to 6.
        assertEquals(130, collect(game, 2));
        assertEquals(count + 7, items(game));
        assertEquals(6, Phone.getInt(game, "dollsLeft"));
        assertEquals(120, collect(game, 3));
        assertEquals(2, Phone.getInt(game, "bubCounter"));
        // Types 4 and 5 change the claw's stepDelay: it is 9 after type 4, then 7 after type 5.
        assertEquals(140, collect(game, 4));
        assertEquals(9, Phone.getInt(hand, "stepDelay")); // 5 at level 1, slower
        assertEquals(170, collect(game, 5));
        assertEquals(7, Phone.getInt(hand, "stepDelay"));
        assertEquals(110, collect(game, 6));
        assertEquals(4, Phone.getInt(game, "shakesLeft"));
        // Types 7, 8 and 9 change the clock: 2400 becomes 2600, 300 becomes 0 and 1000 becomes
        // 500, and type 9 also sets bubble to 8.
        Phone.set(game, "currentTime", Integer.valueOf(2400));
        assertEquals(90, collect(game, 7));
        assertEquals(2600, Phone.getInt(game, "currentTime"));
        Phone.set(game, "currentTime", Integer.valueOf(300));
        assertEquals(150, collect(game, 8));
        assertEquals(0, Phone.getInt(game, "currentTime"));
        Phone.set(game, "currentTime", Integer.valueOf(1000));
        Phone.set(game, "bubble", Integer.valueOf(0));
        assertEquals(220, collect(game, 9));
        assertEquals(500, Phone.getInt(game, "currentTime"));
        assertEquals(8, Phone.getInt(game, "bubble"));
        assertEquals(30, items(game));
        assertEquals(100, collect(game, 10)); // any other type
    }

    @Test
    public void levelsEndInHighScoreOrResult() throws Exception {
        Phone phone = new Phone();
        GameCanvas game = newGame(phone);
        lock(game, true);
        // Catching the only doll left ends level 1 once the loop runs again, and level 2 then
        // begins with 8 dolls left.
        Phone.set(game, "currentTime", Integer.valueOf(90));
        Phone.set(game, "dollsLeft", Integer.valueOf(1));
        collect(game, 0);
        lock(game, false);
        for (int i = 0; i < 100 && Phone.getInt(game, "currentLevel") == 1; i++)
            Thread.sleep(50);
        assertEquals(2, Phone.getInt(game, "currentLevel"));
        assertEquals(100 + 3, Phone.getInt(game, "score")); // 90 ticks left, one point per 30
        assertEquals(8, Phone.getInt(game, "dollsLeft"));

        lock(game, true); // the last doll of level 5 caught, no time left
        Phone.set(game, "currentLevel", Integer.valueOf(5));
        Phone.set(game, "dollsLeft", Integer.valueOf(0));
        Phone.set(game, "currentTime", Integer.valueOf(0));
        lock(game, false);
        // Ending level 5 finishes the game. Since the new record store holds no score, 103 is
        // shown and stored as the high score.
        assertNotNull(phone.waitFor(HighScoreCanvas.class));
        assertTrue(game.isFinished());
        assertEquals(103, new HighScoreCanvas(phone.midlet).loadScore());

        phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT); // Back to the menu, a new game
        phone.waitFor(MenuCanvas.class);
        // The menu reuses the same GameCanvas for the new game.
        assertSame(game, newGame(phone));
        // Taking 2600 off the clock ends the level with dolls left. The new game's score of 0 is
        // below the stored 103, so the result screen shows instead of the high score.
        game.addTime(-2600); // time runs out with dolls left
        ResultCanvas result = phone.waitFor(ResultCanvas.class);
        assertNotNull(result);
        assertEquals(0, Phone.getInt(result, "score"));
    }
}
