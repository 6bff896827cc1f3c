/*
 * Checks buying in the in-play shop. shop sets the money, clears the deduction, opens the shop
 * (state 7), moves to a slot and opens the confirm step with count 1. said checks the message text
 * and closes it, charged reads what was deducted, and leave returns to play. Each test begins and
 * ends in state 4.
 */
package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The shop that the right soft key opens in play: shoes 300, life 100, bomb 80, cake 50. */
public class ShopTest {
    @Before
    public void inPlay() throws Exception {
        Level.inPlay();
        assertEquals(4, Level.state());
    }

    /** Opens the shop with this much money, moves to the slot and asks to buy it (count 1). */
    private static Object shop(int money, int slot) throws Exception {
        set("GameMain", "money", money);
        set(Level.screen(), "deductedScore", 0);
        press(SOFT_RIGHT);
        assertEquals(7, Level.state());
        for (int i = 0; i < slot; i++) {
            press(DOWN);
        }
        // Item ids are 23 plus the slot: shoes 23, life 24, bomb 25, cake 26.
        assertEquals(23 + slot, get(get(Level.screen(), "currentItem"), "id"));
        press(FIRE);
        assertTrue((Boolean) get(Level.screen(), "confirmMode"));
        assertEquals(1, get(Level.screen(), "count"));
        return Level.player();
    }

    private static void said(String text) throws Exception {
        assertTrue((Boolean) get("GameScreen", "messageShowing"));
        assertArrayEquals(new String[] {text}, (String[]) get(get("GameScreen", "messageBox"), "texts"));
        press(SOFT_LEFT);
    }

    private static int charged() throws Exception {
        return (Integer) get(Level.screen(), "deductedScore");
    }

    private static void leave() throws Exception {
        press(SOFT_RIGHT);
        // One SOFT_RIGHT may only leave the confirm step. If the shop is still open, state 7, a
        // second one closes it.
        if (Level.state() == 7) {
            press(SOFT_RIGHT);
        }
        assertEquals(4, Level.state());
    }

    @Test
    public void buyingALifeAddsItAndChargesItsPrice() throws Exception {
        Object soldier = shop(100, 1);
        int lives = (Integer) get(soldier, "lives");
        press(FIRE);
        said("购买成功!");
        assertEquals(lives + 1, get(soldier, "lives"));
        assertEquals(100, charged());
        // A score of 0 from 100 money with 100 deducted shows that the charge is taken from the
        // score.
        assertEquals(0, call(Level.screen(), "getScore"));
        assertFalse((Boolean) get(Level.screen(), "confirmMode"));
        leave();
    }

    @Test
    public void countStaysBetweenOneAndWhatTheMoneyPaysAndScalesTheBuy() throws Exception {
        Object soldier = shop(200, 3);
        int lives = (Integer) get(soldier, "lives");
        int progress = (Integer) get(soldier, "progress");
        // UP at count 1 stays at 1, the lower bound.
        press(UP);
        assertEquals(1, get(Level.screen(), "count"));
        // With 200 money and cakes at 50, four can be paid for, so four DOWNs from 1 stop at 4.
        press(DOWN, DOWN, DOWN, DOWN);
        assertEquals(4, get(Level.screen(), "count"));
        // UP brings the count down to 3, and FIRE buys 3 cakes for 150.
        press(UP, FIRE);
        said("购买成功!");
        assertEquals(150, charged());
        // Each cake adds 5 progress, and every 10 progress becomes a life: 15 added to a progress
        // of 7 gives 22, which is 2 lives and 2 left over.
        assertEquals(lives + (progress + 15) / 10, get(soldier, "lives"));
        assertEquals((progress + 15) % 10, get(soldier, "progress"));
        leave();
    }

    @Test
    public void aZeroCountIsRefusedAndChargesNothing() throws Exception {
        Object soldier = shop(100, 2);
        int shots = (Integer) get(soldier, "shots");
        set(Level.screen(), "count", 0);
        press(FIRE);
        said("购买数量不能为零!");
        assertEquals(shots, get(soldier, "shots"));
        assertEquals(0, charged());
        leave();
    }

    @Test
    public void shoesSpeedUpTheSoldierAndSellOnlyOnce() throws Exception {
        Object soldier = shop(1000, 0);
        press(DOWN);
        // Shoes stay at count 1 even with 1000 money.
        assertEquals(1, get(Level.screen(), "count"));
        press(FIRE);
        said("购买成功!");
        assertTrue((Boolean) get("GameMain", "introShown"));
        assertEquals(8, get(soldier, "speed"));
        // Trying to buy the shoes a second time is refused, and the charge stays at the first 300.
        press(FIRE, FIRE);
        said("你已经购买了该物品!");
        assertEquals(300, charged());
        leave();
    }

    @Test
    public void tooLittleMoneyIsRefusedAndOffersTheCoinNoteOnceTheFullGameIsBought() throws Exception {
        // 99 is one coin short of a life's price, 100.
        Object soldier = shop(99, 1);
        int lives = (Integer) get(soldier, "lives");
        press(FIRE);
        set("GameMain", "completed", true);
        said("金币数量不足!");
        assertEquals(lives, get(soldier, "lives"));
        assertEquals(0, charged());
        assertEquals(13, Level.state());
        assertEquals(1, get(Level.screen(), "lastMenuIndex"));
        set("GameMain", "completed", false);
        // SOFT_RIGHT on the note goes back to the shop.
        press(SOFT_RIGHT);
        assertEquals(7, Level.state());
        leave();
    }
}
