/*
 * Launches the activity and checks its first screen: the banner view from the layout, the title
 * mode, an empty but visible status text and a high score string of 100 when no score file exists
 * yet.
 */
package psoft.MsJumpBB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import jp.co.nobot.libAdMaker.libAdMaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: Robolectric launches MsJumpBB, which opens on the title. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsTheTitle() {
        Game game = new Game(Robolectric.buildActivity(MsJumpBB.class).setup());
        assertTrue(game.activity.findViewById(R.id.admakerview) instanceof libAdMaker);
        assertEquals(MainView.LunarThread.STATE_TITLE, game.mode());
        // status() idles the main looper first, so text that was posted to the view has landed.
        assertEquals("", game.status());
        assertEquals(View.VISIBLE, game.activity.findViewById(R.id.text).getVisibility());
        assertEquals("HISCORE 100", game.thread.str_hiscore);
    }
}
