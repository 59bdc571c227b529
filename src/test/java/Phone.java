import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts SewaCatcher in MicroEmulator's headless mode, with a new in-memory record store, and
 * presses keys on the screen it shows.
 */
class Phone {
    static final int UP = -1, DOWN = -2, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /**
     * Kept so the next Phone can stop this one's game loop.
     */
    private static Phone last;

    final SewaCatcher midlet;

    Phone() throws Exception {
        // the game loop of the phone before would go on running beside this one
        if (last != null && get(last.midlet, "mainGame") != null)
            set(get(last.midlet, "mainGame"), "finished", Boolean.TRUE);
        // The MIDlet that was current before, so the wait below knows when the new one has taken
        // over.
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "SewaCatcher"});
        // Waits up to ten seconds for the new MIDlet to be current and showing a screen.
        for (int i = 0; i < 200 && (MIDletBridge.getCurrentMIDlet() == before
                || Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null); i++)
            Thread.sleep(50);
        midlet = (SewaCatcher) MIDletBridge.getCurrentMIDlet();
        last = this;
    }

    /** The screen shown once the display has shown all that was set before. */
    Displayable screen() throws InterruptedException {
        CountDownLatch shown = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(shown::countDown);
        // After ten seconds await gives up without an exception, and whatever screen is current
        // then is returned.
        shown.await(10, TimeUnit.SECONDS);
        return Display.getDisplay(midlet).getCurrent();
    }

    void press(int... keys) throws Exception {
        for (int key : keys) {
            Displayable screen = screen();
            // getMethod finds only public methods, so each screen pressed must declare keyPressed
            // public; Canvas's own is protected.
            screen.getClass().getMethod("keyPressed", int.class).invoke(screen, key);
        }
    }

    /** Waits up to ten seconds for the given screen, which it returns, or null. */
    <T> T waitFor(Class<T> type) throws InterruptedException {
        Displayable screen = screen();
        for (int i = 0; i < 200 && !type.isInstance(screen); i++) {
            Thread.sleep(50);
            screen = screen();
        }
        return type.isInstance(screen) ? type.cast(screen) : null;
    }

    GameCanvas game() throws Exception {
        return (GameCanvas) get(midlet, "mainGame");
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static int getInt(Object owner, String name) throws Exception {
        return field(owner, name).getInt(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // getDeclaredField looks only at the runtime class itself, not at its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
