/*
 * Builds exact game states in saved bundles and checks the loop's rules against them: how far a
 * continue rewinds on each course, how courses follow and wrap, which wave an empty field brings,
 * where each course's final boss comes, and what touches and shots do to hit points. @Before
 * starts play so that saveState returns full sprite arrays to edit. Tests either restore a bundle
 * and call a private step by reflection, or play it for a frame or more.
 */
package psoft.MsJumpBB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_LOSE;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_RUNNING;

import android.os.Bundle;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that play rests on: continues, courses, waves, bosses and hits. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Game game = new Game();

    @Before
    public void start() {
        game.start();
    }

    /** The game on the given course and scroll: the player on the floor, the field empty. */
    private Bundle at(int course, int xx, int yy) {
        // Starting from the current state keeps every key restoreState reads; the fill clears hp
        // in slots 1 to 27, which empties the field, and the player gets 100 hp at 1800 right of
        // xx and 2600 below yy.
        Bundle b = game.state();
        b.putInt("course", course);
        b.putInt("xx", xx);
        b.putInt("yy", yy);
        Arrays.fill(b.getIntArray("hp"), 1, 28, 0);
        Game.sprite(b, 0, 0, xx + 1800, yy + 2600, 0, 0, 100, 0);
        return b;
    }

    private int[] continued(int course, int xx, int yy) {
        Bundle b = at(course, xx, yy);
        // Stage 5 shows whether a continue keeps the stage or resets it.
        b.putInt("stage", 5);
        // restoreState then doContinue applies the rewind without running a frame.
        game.thread.restoreState(b);
        game.call("doContinue");
        Bundle s = game.state();
        return new int[] {s.getInt("xx"), s.getInt("yy"), s.getInt("stage")};
    }

    @Test
    public void continueRewindsTheCourseWithinItsBounds() {
        // Course 0 moves xx back by 1000 but not below 800: 1200 gives 800 and 5000 gives 4000,
        // keeping stage 5.
        assertEquals(800, continued(0, 1200, 0)[0]);
        assertEquals(4000, continued(0, 5000, 0)[0]);
        // Course 1 moves yy back instead: 500 gives 0 and 3000 gives 2000.
        assertEquals(0, continued(1, 28000, 500)[1]);
        assertEquals(2000, continued(1, 28000, 3000)[1]);
        // On course 2, xx 25800 gives 26004, while xx 1000 gives 1500 with the stage back to 0.
        assertEquals(26004, continued(2, 25800, 7200)[0]);
        int[] c2 = continued(2, 1000, 7200);
        assertEquals(1500, c2[0]);
        assertEquals(0, c2[2]);
        // On course 3, yy 7000 gives 7200, while yy 1000 gives 1500 with the stage back to 0.
        assertEquals(7200, continued(3, 400, 7000)[1]);
        int[] c3 = continued(3, 400, 1000);
        assertEquals(1500, c3[1]);
        assertEquals(0, c3[2]);
        assertEquals(5, continued(0, 5000, 0)[2]);
    }

    @Test
    public void coursesFollowEachOtherAndWrapAfterTheLast() {
        // Course 0 at xx 28000 moves on to course 1 with scroll steps VXX 0 and VYY 2.
        game.thread.restoreState(at(0, 28000, 0));
        game.call("setCourse");
        Bundle s = game.state();
        assertEquals(1, s.getInt("course"));
        assertEquals(0, s.getInt("VXX"));
        assertEquals(2, s.getInt("VYY"));

        // From course 3 with clear set and an enemy in slot 12, setCourse wraps to course 0 with
        // VXX 4 and VYY 0, and clears both the flag and that enemy.
        Bundle b = at(3, 400, 0);
        b.putBoolean("clear", true);
        Game.sprite(b, 12, 4, 1000, 1000, 0, 0, 50, 0);
        game.thread.restoreState(b);
        game.call("setCourse");
        s = game.state();
        assertEquals(0, s.getInt("course"));
        assertEquals(4, s.getInt("VXX"));
        assertEquals(0, s.getInt("VYY"));
        assertFalse(s.getBoolean("clear"));
        assertEquals(0, s.getIntArray("hp")[12]);
    }

    /** Plays one frame on an empty field at the start of course 0 from the given stage. */
    private Bundle wave(int stage) {
        // xx 800 is course 0's start; one frame on the empty field brings the stage's wave and
        // advances the stage.
        Bundle b = at(0, 800, 0);
        b.putInt("stage", stage);
        game.play(b);
        game.frames(1);
        return game.state();
    }

    /** Counts the enemies of kind n in play, or all of them for n -1. */
    private int enemies(Bundle s, int n) {
        int count = 0;
        // Only slots 10 to 15 are counted, so a boss in 16 or an item in 17 is left out.
        for (int i = 10; i < 16; i++) {
            if (s.getIntArray("hp")[i] > 0 && (n < 0 || s.getIntArray("n")[i] == n)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void anEmptyFieldBringsTheStagesWaveThenTheNextStage() {
        // Stage 0 brings one enemy of kind 4, stage 2 three of kind 3 and stage 9 two of kind 0;
        // stage 10 brings none and sets the stage to 1.
        Bundle s = wave(0);
        assertEquals(1, enemies(s, 4));
        assertEquals(1, s.getInt("stage"));
        s = wave(2);
        assertEquals(3, enemies(s, 3));
        assertEquals(3, s.getInt("stage"));
        s = wave(9);
        assertEquals(2, enemies(s, 0));
        assertEquals(10, s.getInt("stage"));
        s = wave(10);
        assertEquals(0, enemies(s, -1));
        assertEquals(1, s.getInt("stage"));
    }

    private Bundle boss(int course, int xx, int yy) {
        game.play(at(course, xx, yy));
        game.frames(1);
        return game.state();
    }

    @Test
    public void eachCourseEndBringsItsFinalBoss() {
        // Course 0's end brings boss kind 15 in slot 16 with a stage past 9; course 1 at
        // 28000,7200 brings 16, and course 3 at 400,0 brings 18.
        Bundle s = boss(0, 28000, 0);
        assertEquals(15, s.getIntArray("n")[16]);
        assertTrue(s.getInt("stage") > 9);
        assertEquals(16, boss(1, 28000, 7200).getIntArray("n")[16]);
        assertEquals(18, boss(3, 400, 0).getIntArray("n")[16]);
    }

    @Test
    public void periodicBossesOnCourseTwoDoNotClearIt() {
        Bundle b = at(2, 20000, 7200);
        // cnt 498 lets one frame on course 2 reach a periodic boss of kind 15.
        b.putInt("cnt", 498);
        game.play(b);
        game.frames(1);
        Bundle s = game.state();
        assertEquals(15, s.getIntArray("n")[16]);

        // With the boss at 39 hp, two more frames neither clear the course nor stop the run.
        s.getIntArray("hp")[16] = 39;
        game.play(s);
        game.frames(2);
        assertFalse(game.state().getBoolean("clear"));
        assertEquals(STATE_RUNNING, game.mode());
    }

    /** The player stands at x 2600 on the floor of course 0; one enemy of kind 21 stands at ex. */
    private Bundle contact(int ex, int enemyHp, int playerHp, int playerVy) {
        // The player keeps at()'s floor height of 2600, with x moved to 2600 and the given hp and
        // vy; the enemy goes in slot 10.
        Bundle b = at(0, 800, 0);
        Game.sprite(b, 0, 0, 2600, 2600, 0, playerVy, playerHp, 0);
        Game.sprite(b, 10, 21, ex, 2600, 0, 0, enemyHp, 0);
        return b;
    }

    @Test
    public void anEnemysTouchCostsTwentyHpThenGivesABreak() {
        // A level touch takes the player from 100 to 80 hp and the enemy from 50 to 48, and pushes
        // the player right of 2600.
        game.play(contact(2600, 50, 100, 0));
        game.frames(2);
        Bundle s = game.state();
        assertEquals(80, s.getIntArray("hp")[0]);
        assertEquals(48, s.getIntArray("hp")[10]);
        assertTrue(s.getIntArray("ex")[0] > 2600);
    }

    @Test
    public void aStompOrPowerTurnsTheTouchAgainstTheEnemy() {
        // Coming down with vy 100 costs the enemy 3 hp.
        game.play(contact(2600, 50, 100, 100));
        game.frames(1);
        assertEquals(47, game.state().getIntArray("hp")[10]);

        // With power 100 the player keeps all 100 hp, the enemy is pushed to ey 2660 and the score
        // rises from 0 to 50.
        Bundle b = contact(2600, 50, 100, 0);
        b.putInt("power", 100);
        game.set("score", 0);
        game.play(b);
        game.frames(1);
        Bundle s = game.state();
        assertEquals(100, s.getIntArray("hp")[0]);
        assertEquals(2660, s.getIntArray("ey")[10]);
        assertEquals(50, game.get("score"));
    }

    @Test
    public void atLessThanTwentyHpATouchEndsTheRun() {
        // At 10 hp a touch drops the player to 0, and within 30 more frames the run is lost.
        game.play(contact(2600, 50, 10, 0));
        game.frames(1);
        assertEquals(0, game.state().getIntArray("hp")[0]);
        game.frames(30);
        assertEquals(STATE_LOSE, game.mode());
    }

    @Test
    public void shotsHitHarderOnLaterShipsAndTheLastPointDropsACoin() {
        game.set("mNum", 12);
        // The enemy at 4100 is clear of the player at 2600, so only the shot placed on it touches
        // it.
        Bundle b = contact(4100, 50, 100, 0);
        Game.sprite(b, 1, 30, 4100, 2600, 0, 0, 10, 0);
        game.play(b);
        game.frames(1);
        Bundle s = game.state();
        // With mNum 12 the shot takes 2 hp and is used up.
        assertEquals(48, s.getIntArray("hp")[10]);
        assertEquals(0, s.getIntArray("hp")[1]);

        // Against an enemy at 40 hp the same shot leaves 38 and drops a coin, kind 10, in slot 17.
        b = contact(4100, 40, 100, 0);
        Game.sprite(b, 1, 30, 4100, 2600, 0, 0, 10, 0);
        game.play(b);
        game.frames(1);
        s = game.state();
        assertEquals(10, s.getIntArray("n")[17]);
        assertEquals(38, s.getIntArray("hp")[10]);
    }
}
