/*
 * Tests the shop of a 480x320 game through taps: opening it from the title, choosing and scrolling
 * rows, buying, the refusal messages, closing, and the greeting when the player touches the shop
 * item in play. Coins are seeded by writing coin.dat before a launch. Results come from the loop's
 * private msg, coin, mNum, iS and cursol fields and from the files the shop writes.
 */
package psoft.MsJumpBB;

import static org.junit.Assert.assertEquals;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_RUNNING;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_SHOP;
import static psoft.MsJumpBB.MainView.LunarThread.STATE_TITLE;

import android.content.Context;
import android.os.Bundle;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the MS SHOP, opened from the title or by the shop item in play. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private static void write(String name, String text) throws Exception {
        // openFileOutput writes to the app's private files folder, where Game.read and the launch
        // look for coin.dat.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes());
        }
    }

    /** A new launch with these coins, its shop opened from the title. */
    private static Game shop(int coins) throws Exception {
        write("coin.dat", Integer.toString(coins));
        Game game = new Game();
        game.frames(1);
        // A tap at 450,300 on the title opens the shop, with a frame run on each side of it.
        game.tap(450, 300);
        game.frames(1);
        assertEquals(STATE_SHOP, game.mode());
        return game;
    }

    private static void row(Game game, int r) {
        // Rows are 40 pixels high, and the tap hits the middle of row r: row 2 is at y 100.
        game.tap(240, r * 40 + 20);
    }

    private static void scrollDown(Game game, int times) {
        for (int i = 0; i < times; i++) {
            // Each bottom-left tap scrolls one row down.
            game.tap(40, 300);
        }
    }

    /** The buy button asks first; the same button then confirms. */
    private static String buy(Game game) {
        // The first tap on the buy button only asks; the second confirms and leaves the outcome in
        // msg.
        game.tap(450, 300);
        assertEquals("Do you buy this?", game.get("msg"));
        game.tap(450, 300);
        return (String) game.get("msg");
    }

    @Test
    public void buyingAShipSpendsCoinsAndKeepsItForTheNextLaunch() throws Exception {
        // With 500 coins, row 2 costs 150: 350 remain, mNum becomes 2, and both values are written
        // to files; a tap at 450,60 then returns to the title.
        Game game = shop(500);
        row(game, 2);
        assertEquals("You got a new MS.", buy(game));
        assertEquals(350, game.get("coin"));
        assertEquals(2, game.get("mNum"));
        assertEquals("350", game.read("coin.dat"));
        assertEquals("2", game.read("mnum.dat"));
        game.tap(450, 60);
        assertEquals(STATE_TITLE, game.mode());

        // A new launch reads coin and mNum back from those files.
        Game next = new Game();
        assertEquals(350, next.get("coin"));
        assertEquals(2, next.get("mNum"));
    }

    @Test
    public void aPurchaseIsRefusedForTheOwnedShipTheFreeLimitAndTooFewCoins() throws Exception {
        Game game = shop(4999);
        // The cursor starts on row 0, the ship already owned with mNum 0.
        assertEquals("It has already.", buy(game));

        // Ten scrolls down and row 6 reach a ship the free version refuses, and coins and mNum
        // stay as they were.
        scrollDown(game, 10);
        row(game, 6);
        assertEquals("There is a limit for the free version.", buy(game));
        assertEquals(4999, game.get("coin"));
        assertEquals(0, game.get("mNum"));

        // 100 coins are too few for row 5.
        game = shop(100);
        row(game, 5);
        assertEquals("Not have enough money.", buy(game));
        assertEquals(100, game.get("coin"));
    }

    @Test
    public void theShopScrollsWithinItsRowsAndPicksTheTappedOne() throws Exception {
        Game game = shop(0);
        // Scrolling up at the top keeps iS at 0; fourteen scrolls down stop at 13, and one up
        // gives 12.
        game.tap(40, 60);
        assertEquals(0, game.get("iS"));
        scrollDown(game, 14);
        assertEquals(13, game.get("iS"));
        game.tap(40, 60);
        assertEquals(12, game.get("iS"));
        // cursol is the tapped row on screen: row 3 gives 3, while y 310, below row 6, still gives
        // 6.
        row(game, 3);
        assertEquals(3, game.get("cursol"));
        game.tap(240, 310);
        assertEquals(6, game.get("cursol"));
    }

    @Test
    public void theShopItemGreetsAndATapClosesOnlyTheGreeting() {
        Game game = new Game();
        game.start();
        Bundle b = game.state();
        int[] ex = b.getIntArray("ex");
        int[] ey = b.getIntArray("ey");
        // The shop item, kind 29 with bc 77, goes in slot 17 at the player's position, so one
        // frame's touch opens the shop with the greeting.
        Game.sprite(b, 17, 29, ex[0], ey[0], 0, 0, 40, 77);
        game.play(b);
        game.frames(1);
        assertEquals(STATE_SHOP, game.mode());
        assertEquals("Well Come MS SHOP !", game.get("msg"));

        // A tap mid-screen clears only the greeting: the shop stays open with msg empty and cursol
        // 0.
        game.tap(240, 220);
        game.frames(1);
        assertEquals(STATE_SHOP, game.mode());
        assertEquals("", game.get("msg"));
        assertEquals(0, game.get("cursol"));

        // Closing a shop that was opened from play returns to running.
        game.tap(450, 60);
        assertEquals(STATE_RUNNING, game.mode());
    }
}
