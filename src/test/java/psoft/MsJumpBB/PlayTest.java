/*
 * Drives a launched game with touches and counted frames, checking the title's course and sound
 * controls, scrolling and firing in play, pause, losing with continues, the boss win and course
 * change, the saved high score and sound gating. JUnit builds one PlayTest per test, so each test
 * gets a fresh Game from the field. Results come from saveState bundles, the status text and
 * private loop fields read or set by reflection. @After turns the static sound flag back on.
 */
package psoft.MsJumpBB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_LOSE;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_PAUSE;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_READY;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_RUNNING;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_TITLE;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_WIN;

import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2-6, 11 and 12: the title, play, pause, lose, boss and win, high score and sound. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private final Game game = new Game();

    @After
    public void soundBackOn() {
        MainView.soundable = true;
    }

    /**
     * A down and an up at different x on the middle row make a horizontal swipe.
     */
    private void swipe(int fromX, int toX) {
        game.touch(MotionEvent.ACTION_DOWN, fromX, 160);
        game.touch(MotionEvent.ACTION_UP, toX, 160);
    }

    private int course() {
        return game.state().getInt("course");
    }

    private String text(int id) {
        return game.activity.getString(id);
    }

    @Test
    public void titleChoosesStageAndSoundThenStarts() {
        game.frames(2);
        // A leftward swipe at course 0 must not go below 0.
        swipe(300, 200);
        assertEquals(0, course());
        // Four rightward swipes from 0 stop at 3, and one leftward swipe then gives 2.
        for (int i = 0; i < 4; i++) {
            swipe(200, 300);
        }
        assertEquals(3, course());
        swipe(300, 200);
        assertEquals(2, course());

        // The bottom-left tap toggles sound each time.
        game.tap(40, 300);
        assertFalse(MainView.soundable);
        game.tap(40, 300);
        assertTrue(MainView.soundable);

        // The centre tap goes to READY and names the course one higher: course 2 shows STAGE 3.
        game.tap(240, 160);
        assertEquals(STATE_READY, game.mode());
        assertEquals("STAGE 3", game.status());

        // On a larger screen, a tap on TAP START right of centre starts, and opens no shop.
        Game large = new Game();
        large.view.surfaceChanged(null, PixelFormat.RGBA_8888, 800, 480);
        large.tap(480, 360);
        assertEquals(STATE_READY, large.mode());
    }

    @Test
    public void playScrollsFallsFiresAndMeetsAWave() {
        // Two frames into play, slot 10 must hold the first wave's enemy of kind 4 with at least
        // 40 hp.
        game.start();
        assertEquals(STATE_RUNNING, game.mode());
        game.frames(2);
        int[] n = game.state().getIntArray("n");
        int[] hp = game.state().getIntArray("hp");
        assertEquals(4, n[10]);
        assertTrue(hp[10] >= 40);

        game.frames(120);
        Bundle s = game.state();
        // The expected xx is 800 plus 4 per frame over the 122 frames run so far; ey[0] of
        // 7*400-200 is 2600, the floor the player rests on with vy 0.
        assertEquals(800 + 4 * 122, s.getInt("xx"));
        assertEquals(7 * 400 - 200, s.getIntArray("ey")[0]);
        assertEquals(0, s.getIntArray("vy")[0]);
        boolean shot = false;
        // Slots 1 to 9 hold shots, so any of them with hp of 10 or more shows the player has
        // fired.
        for (int i = 1; i < 10; i++) {
            shot |= s.getIntArray("hp")[i] >= 10;
        }
        assertTrue(shot);
    }

    @Test
    public void pauseAndFocusLossStopPlayUntilATap() {
        game.start();
        // controller.pause() drives onPause, which must pause the loop and show the pause text.
        game.controller.pause();
        assertEquals(STATE_PAUSE, game.mode());
        assertEquals(text(R.string.mode_pause), game.status());
        game.tap(240, 160);
        assertEquals(STATE_RUNNING, game.mode());
        assertEquals("", game.status());

        // A loss of window focus pauses the game too.
        game.view.onWindowFocusChanged(false);
        assertEquals(STATE_PAUSE, game.mode());
    }

    /** Carries the player below the view, which loses the run. */
    private void fallOut() {
        // Sets the player 3300 below the view's top yy, restores the game as running and runs one
        // frame.
        Bundle b = game.state();
        b.getIntArray("ey")[0] = b.getInt("yy") + 3300;
        game.play(b);
        game.frames(1);
        assertEquals(STATE_LOSE, game.mode());
    }

    @Test
    public void loseContinuesWhileRestsLastThenGameOver() throws Exception {
        game.start();
        Bundle b = game.state();
        // xx 5000 leaves room for the continue's step back of 1000.
        b.putInt("xx", 5000);
        game.play(b);
        fallOut();
        int xx = game.state().getInt("xx");
        assertEquals(text(R.string.mode_lose), game.status());
        // A loss also saves the coin count to coin.dat.
        assertTrue(game.activity.getFileStreamPath("coin.dat").exists());

        // A tap after 60 frames is ignored, while one after a 61st frame continues into READY.
        game.frames(60);
        game.tap(240, 160);
        assertEquals(STATE_LOSE, game.mode());
        game.frames(1);
        game.tap(240, 160);
        assertEquals(STATE_READY, game.mode());
        // The continue uses up the one rest, leaving 0, and moves xx back by 1000.
        assertEquals(0, game.state().getInt("rest"));
        assertEquals(xx - 1000, game.state().getInt("xx"));

        // With no rest left, the next loss followed by a tap after 61 frames ends the game: the
        // title, score 0, rest back to 1 and course 0.
        game.tap(240, 160);
        game.set("score", 700);
        fallOut();
        game.frames(61);
        game.tap(240, 160);
        assertEquals(STATE_TITLE, game.mode());
        assertEquals(0, game.get("score"));
        assertEquals(1, game.state().getInt("rest"));
        assertEquals(0, course());
    }

    /** A course's final boss at its last health point, with a shot of the player's on it. */
    private void lastHit(int course, int boss, int score) {
        // Sets the scroll at the course's end (xx 28000 on course 0, 400 otherwise), puts the
        // player 1800 right of xx on the floor, the boss of the given kind in slot 16 with 40 hp
        // 800 further right, and a kind-30 shot with 10 hp on the boss in slot 1; three frames
        // must be enough to win.
        game.start();
        Bundle b = game.state();
        b.putInt("course", course);
        b.putInt("xx", course == 0 ? 28000 : 400);
        b.putInt("yy", 0);
        int x = b.getInt("xx") + 1800;
        Game.sprite(b, 0, 0, x, 2600, 0, 0, 100, 0);
        Game.sprite(b, 16, boss, x + 800, 2000, 0, 0, 40, 0);
        Game.sprite(b, 1, 30, x + 800, 2000, 0, 0, 10, 0);
        game.set("score", score);
        game.play(b);
        game.frames(3);
        assertEquals(STATE_WIN, game.mode());
        assertTrue(game.state().getBoolean("clear"));
    }

    @Test
    public void bossDeathWinsAndLeadsToTheNextCourse() {
        // A score of 900 beats the default 100, so the win shows HISCORE!.
        lastHit(0, 15, 900);
        assertEquals("HISCORE!", game.status());
        // A tap at once keeps the win screen; after 200 frames a tap moves on to course 1,
        // running, with clear reset.
        game.tap(240, 160);
        assertEquals(STATE_WIN, game.mode());
        game.frames(200);
        game.tap(240, 160);
        assertEquals(STATE_RUNNING, game.mode());
        assertEquals(1, course());
        assertFalse(game.state().getBoolean("clear"));
    }

    @Test
    public void lastCourseClearedReturnsToTitleOneLevelUp() {
        // Boss 18 on course 3 gives the all-clear; after 200 frames a tap returns to the title at
        // course 0 with mDifficulty 2.
        lastHit(3, 18, 0);
        assertEquals(text(R.string.mode_allclear), game.status());
        game.frames(200);
        game.tap(240, 160);
        assertEquals(STATE_TITLE, game.mode());
        assertEquals(0, course());
        assertEquals(2, game.state().getInt("mDifficulty"));
    }

    @Test
    public void aBeatenHiscoreIsKeptAndReadBack() throws Exception {
        // A loss at score 500 writes 500 to score.dat and updates the shown string.
        game.start();
        game.set("score", 500);
        fallOut();
        assertEquals("500", game.read("score.dat"));
        assertEquals("HISCORE 500", game.thread.str_hiscore);

        game.frames(61);
        // The first tap continues into READY and the second starts play; a loss at 300 then leaves
        // the stored 500 in place.
        game.tap(240, 160);
        game.tap(240, 160);
        game.set("score", 300);
        fallOut();
        assertEquals("500", game.read("score.dat"));
        assertEquals("HISCORE 500", game.thread.str_hiscore);

        // A new launch reads score.dat back into the high score string.
        Game next = new Game();
        assertEquals("HISCORE 500", next.thread.str_hiscore);
    }

    @Test
    public void soundsPlayOnlyWhileSoundIsOn() throws Exception {
        // soundPool is private, so it is read by reflection so the shadow's record of played
        // sounds can be checked.
        Field f = MainView.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        SoundPool pool = (SoundPool) f.get(game.view);
        // playSound(4) plays the coin sound while sound is on, and plays nothing once soundable is
        // false.
        game.view.playSound(4);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.coin));

        shadowOf(pool).clearPlayed();
        MainView.soundable = false;
        game.view.playSound(4);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.coin));
    }
}
