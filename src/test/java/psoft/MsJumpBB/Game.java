package psoft.MsJumpBB;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * MsJumpBB as Robolectric launches it, with the host's part that Robolectric leaves out: a 480x320
 * surface handed to the game loop, which a test runs for a given number of frames.
 */
final class Game {
    final ActivityController<MsJumpBB> controller;
    final MsJumpBB activity;
    final MainView view;
    final MainView.LunarThread thread;
    /**
     * Built as a field, before the constructor body, so set() below can already hand it to the
     * loop.
     */
    private final Surface surface = new Surface();

    Game() {
        this(Robolectric.buildActivity(MsJumpBB.class).setup());
    }

    Game(ActivityController<MsJumpBB> controller) {
        this.controller = controller;
        activity = controller.get();
        view = activity.findViewById(R.id.main_layout);
        thread = view.getThread();
        set("mSurfaceHolder", surface);
        // The tests aim their taps at 480x320, so 240,160 is the centre.
        view.surfaceChanged(surface, PixelFormat.RGBA_8888, 480, 320);
    }

    /** A device's surface: each frame draws on a 480x320 bitmap; the loop stops after the last. */
    private final class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
        final Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        int left;

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Each frame gets a new Canvas on the same bitmap.
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // left counts frames still to post; at 0 the loop is told to stop, so run() returns
            // after n frames. With n of 0 or less it stops after the first.
            if (--left <= 0) {
                thread.setRunning(false);
            }
        }
    }

    void frames(int n) {
        surface.left = n;
        thread.setRunning(true);
        // run() is called on the test thread rather than started, so the frames are over and their
        // effects seen when frames() returns.
        thread.run();
    }

    void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The event goes straight to the view's handler, with down time and event time both now.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    int mode() {
        return thread.mMode;
    }

    String status() {
        // Runs what is pending on the main looper, so status text posted there is shown before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(R.id.text)).getText().toString();
    }

    /** The game's state as saveState writes it. */
    Bundle state() {
        // Relies on saveState returning the bundle it fills.
        return thread.saveState(new Bundle());
    }

    /** A file the game saved, as text. */
    String read(String name) throws IOException {
        return new String(Files.readAllBytes(activity.getFileStreamPath(name).toPath()));
    }

    /** Writes sprite i into a saved state, for restoreState or play. */
    static void sprite(Bundle b, int i, int n, int x, int y, int vx, int vy, int hp, int bc) {
        // b must come from state(), so the arrays exist, and i must lie within them.
        b.getIntArray("n")[i] = n;
        b.getIntArray("ex")[i] = x;
        b.getIntArray("ey")[i] = y;
        b.getIntArray("vx")[i] = vx;
        b.getIntArray("vy")[i] = vy;
        b.getIntArray("hp")[i] = hp;
        b.getIntArray("bc")[i] = bc;
    }

    /** From the title: a tap gives STAGE n (READY), a second tap starts the play. */
    void start() {
        tap(240, 160);
        tap(240, 160);
    }

    /** Restores a game in play, which comes back paused, and resumes it with a tap. */
    void play(Bundle b) {
        // Marked running, restoreState takes the path of a game in play and comes back paused; the
        // tap resumes it.
        b.putInt("mMode", MainView.LunarThread.STATE_RUNNING);
        thread.restoreState(b);
        tap(240, 160);
    }

    /** Calls one of the game loop's own private steps. */
    void call(String method) {
        try {
            // No parameter types are given, so only methods without arguments can be called.
            java.lang.reflect.Method m = MainView.LunarThread.class.getDeclaredMethod(method);
            m.setAccessible(true);
            m.invoke(thread);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing member fails the test instead of being passed over.
            throw new AssertionError(e);
        }
    }

    /** Reads a field of the game loop that neither saveState nor the screen gives. */
    Object get(String name) {
        try {
            return field(name).get(thread);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    void set(String name, Object value) {
        try {
            field(name).set(thread, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) {
        try {
            // Only LunarThread's own fields are searched, not inherited ones.
            Field f = MainView.LunarThread.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
