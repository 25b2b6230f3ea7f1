/*
 * Checks the activity's options menu, its accelerometer listener and the return of a game from a
 * saved instance state. Each test launches the activity through Robolectric, mostly by way of the
 * Game helper, which drives the game loop a set number of frames. The @After method resets
 * MainView.soundable and MsJumpBB.accel because both are static, outlive a test and would
 * otherwise change the next test's sound or steering.
 */
package psoft.MsJumpBB;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_PAUSE;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_TITLE;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 8-10: the options menu, tilt, and the game kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    @After
    public void reset() {
        MainView.soundable = true;
        MsJumpBB.accel = new float[] {0, 0, 0};
    }

    @Test
    public void optionsMenuSetsSoundAndHelpOpensThePage() {
        // setup() runs the whole launch through resume, so the options menu can be built and
        // opened.
        MsJumpBB activity = Robolectric.buildActivity(MsJumpBB.class).setup().get();
        activity.openOptionsMenu();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Items are found by id: 0 turns sound off, 1 turns it on and 2 opens help.
        assertEquals("SOUND OFF", menu.findItem(0).getTitle().toString());
        assertEquals("SOUND ON", menu.findItem(1).getTitle().toString());
        assertEquals("HELP", menu.findItem(2).getTitle().toString());

        // clickMenuItem sends the selection to the activity, so the static flag shows the
        // handler's effect at once.
        shadowOf(activity).clickMenuItem(0);
        assertFalse(MainView.soundable);
        shadowOf(activity).clickMenuItem(1);
        assertTrue(MainView.soundable);

        shadowOf(activity).clickMenuItem(2);
        // Help must start a view intent for its page and also finish the activity.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://games.example/android/pr/pr1.html", help.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAccelerometerIsFollowedWhileTheActivityIsResumed() {
        // The activity is only created here, so that an accelerometer can be added to the shadow
        // sensor manager before start and resume look for it.
        ActivityController<MsJumpBB> controller = Robolectric.buildActivity(MsJumpBB.class).create();
        MsJumpBB activity = controller.get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.start().resume();
        assertTrue(shadowOf(sensors).hasListener(activity));

        // An accelerometer event copies its three values into the static accel array.
        activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).build());
        assertArrayEquals(new float[] {1, 2, 3}, MsJumpBB.accel, 0f);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // A gyroscope event must leave accel as it was, so the handler has to filter on sensor
        // type.
        activity.onSensorChanged(SensorEventBuilder.newBuilder(gyroscope, new float[] {7, 8, 9}).build());
        assertArrayEquals(new float[] {1, 2, 3}, MsJumpBB.accel, 0f);

        // Pausing must unregister the listener that resume registered.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(activity));
    }

    @Test
    public void tiltSteersTheThrustAndBendsTheShots() {
        Game game = new Game();
        // The y tilt is set before start, so the first frame after the touch already reads it;
        // with the finger held down, vx[0] comes out as -9.
        MsJumpBB.accel[1] = 9;
        game.start();
        game.touch(MotionEvent.ACTION_DOWN, 240, 160);
        game.frames(1);
        assertEquals(-9, game.state().getIntArray("vx")[0]);

        // After the release, 18 frames on, the shot in slot 1 must fly straight up at vy -70 with
        // vx 0.
        game.touch(MotionEvent.ACTION_UP, 240, 160);
        game.frames(18);
        Bundle s = game.state();
        assertEquals(0, s.getIntArray("vx")[1]);
        assertEquals(-70, s.getIntArray("vy")[1]);
    }

    @Test
    public void aRestartBringsTheGameBackPaused() {
        Game game = new Game();
        game.start();
        // Thirty frames of play give a state worth saving; pause() runs before the save, so the
        // bundle holds the game as onPause leaves it.
        game.frames(30);
        Bundle saved = new Bundle();
        game.controller.pause().saveInstanceState(saved);
        Bundle before = game.state();

        // setup(saved) hands the bundle to a fresh activity's create and restore steps; Game then
        // gives the new thread its own surface.
        Game again = new Game(Robolectric.buildActivity(MsJumpBB.class).setup(saved));
        // A game saved in play comes back paused and shows the pause text.
        assertEquals(STATE_PAUSE, again.mode());
        assertEquals(again.activity.getString(R.string.mode_pause), again.status());
        Bundle after = again.state();
        // Each scalar field and array listed must match what the first game held before the
        // restart.
        for (String key : new String[] {"course", "stage", "xx", "yy", "rest", "mDifficulty"}) {
            assertEquals(key, before.getInt(key), after.getInt(key));
        }
        assertArrayEquals(before.getIntArray("ex"), after.getIntArray("ex"));
        assertArrayEquals(before.getIntArray("hp"), after.getIntArray("hp"));
        assertEquals(before.getString("hiscore"), after.getString("hiscore"));
    }

    @Test
    public void aRestartOnTheTitleStaysOnTheTitle() {
        // A launch that never leaves the title saves a bundle that restores to the title, not to
        // pause.
        ActivityController<MsJumpBB> controller = Robolectric.buildActivity(MsJumpBB.class).setup();
        Bundle saved = new Bundle();
        controller.pause().saveInstanceState(saved);
        Game again = new Game(Robolectric.buildActivity(MsJumpBB.class).setup(saved));
        assertEquals(STATE_TITLE, again.mode());
    }
}
