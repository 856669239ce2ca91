/*
 * Drives the PickGame match screen through whole Jack-en-Poy matches under Robolectric, with the
 * test acting as the game server. It writes fields into one Pick/ent entry, then asserts on the
 * screen and on the fields the device writes back. setUp puts two users in the same match, entry()
 * writes the entry and open() routes a user through EnterPin into the match. Server moves go
 * through server(), which updates the entry and lets the main looper run so the device's listeners
 * and timers react before the asserts. The stat and tmstat values written move the match and its
 * rounds on, and req() reads back the Cashf/reqs records the device files when it settles a match.
 */
package com.melmenex.metto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Play a Jack-en-Poy match (PickGame); the test writes the game server's part as the server would. */
@RunWith(RobolectricTestRunner.class)
public class PickGameJobsTest {

    private static final String P1 = "+639171111111";
    private static final String P2 = "+639172222222";
    /**
     * The match id ends with the creator's phone, and the settlement records are found by tags
     * ending in the same phone, so PID and P1 must stay in step.
     */
    private static final String PID = "20261216090000" + P1;
    private static final String ENT = "Pick/ent/" + PID;
    private String p1, p2;

    @Before
    public void setUp() {
        // Each test starts from reset app state, so users and entries from an earlier test never
        // leak in.
        App.reset();
        // The host's part: Robolectric's MediaPlayer plays only sources it was told about.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Thirteen sounds are registered here, each 1000 ms long; the leaving test expects exactly
        // thirteen players, so a sound added to the screen needs its id added here as well.
        for (int id : new int[]{R.raw.beep2, R.raw.rock, R.raw.paper, R.raw.scissors, R.raw.music, R.raw.countdown,
                R.raw.nopt, R.raw.tie, R.raw.pt, R.raw.win, R.raw.lose, R.raw.timeup, R.raw.timer}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // Both users get spick "1" and pick set to PID; the returned ids are the keys used as
        // p1id, p2id and in the Users paths below. The balances 500 and 300 differ, so the cash
        // shown tells the two apart.
        p1 = App.user(P1, "spick", "1", "pick", PID, "bal", "500", "aka", "pedro");
        p2 = App.user(P2, "spick", "1", "pick", PID, "bal", "300", "aka", "maria");
    }

    /** The match entry as Pick writes a new Jack-en-Poy entry (25 children), with the given overrides. */
    private void entry(String... overrides) {
        // Defaults are a manual ("m") one-round match with bet 100, fee 10.00 and prize 190, which
        // fit 2 × 100 − 10 = 190. The last pair keys the creator's own id with "1".
        Map<String, Object> e = App.map("jepm", "n", "btname", "jep", "stat", "0", "type", "m", "rt", "1",
                "bet", "100", "fbet", "100", "prize", "190", "fee", "10.00", "tmr", "5000", "pid", PID, "p1", "pedro",
                "p1id", p1, "p1pt", "0", "p1c", "", "pt1", "0", "tmstat", "1", "p2", "", "p2id", "", "p2pt", "0",
                "p2c", "", "pt2", "0", "end", "0", "dur", "5 sec", p1, "1");
        // putAll runs after the defaults, so an override with the same key replaces the default.
        e.putAll(App.map(overrides));
        // The whole entry is written at once, so a second entry() call in a test replaces every
        // field, picks included.
        App.set(ENT, e);
    }

    /** The server's write to the entry; the device takes a few ms to handle it, as a phone does. */
    private static void server(String... kv) {
        // updateChildren changes only the named fields and leaves the rest of the entry as entry()
        // wrote it.
        App.ref(ENT).updateChildren(App.map(kv));
        // The posted 5 ms sleep runs on the main looper alongside the update's callbacks. Handling
        // the write therefore costs clock time, and timers started from it see a small gap rather
        // than none.
        new Handler(Looper.getMainLooper()).post(() -> SystemClock.sleep(5));
        App.idle();
    }

    /** Signs in and starts the app: `first` opens EnterPin, which routes a spick "1" user to the match. */
    private static Activity open(String phone) {
        App.signIn(phone);
        // EnterPin must be the first screen and the match the next one started; either check fails
        // the test if the routing for spick "1" changes.
        assertTrue(App.start() instanceof EnterPin);
        Activity game = App.next();
        assertTrue(game instanceof PickGame);
        return game;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String ent(String field) {
        return App.get(ENT + "/" + field);
    }

    /** The fields of the Cashf/reqs record whose rid holds tag (null when none). */
    @SuppressWarnings("unchecked")
    private static Map<String, String> req(String tag) {
        // A one-element array lets the anonymous listener hand out its result. When several
        // records match, the last one read wins; the result stays null when none match.
        final Map<String, String>[] out = new Map[1];
        App.ref("Cashf/reqs").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot r : snapshot.getChildren()) {
                    if (!r.child("rid").getValue(String.class).contains(tag)) continue;
                    out[0] = new HashMap<>();
                    for (String k : new String[]{"ci", "det", "tit", "type", "user", "userid", "stat"}) {
                        out[0].put(k, r.child(k).getValue(String.class));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        // The single-value listener fires only when queued work runs, so this idle is what fills
        // out[0] before it is returned.
        App.idle();
        return out[0];
    }

    @Test
    public void creatorPlaysManualMatchAndWins() {
        entry();
        App.set("Cashf/r1/" + p1, "p");
        Activity g = open(P1);
        // The creator opens a manual match still waiting for an opponent. Net is shown as prize
        // minus bet: 190 − 100 = 90.
        assertEquals("500.00", App.text(g, R.id.cash));
        assertTrue(shown(g, R.id.progressBar1));
        assertEquals("MANUAL", App.text(g, R.id.type));
        assertEquals("Php 100", App.text(g, R.id.bet));
        assertEquals("Php 190.00", App.text(g, R.id.prize));
        assertEquals("(Php 90.00)", App.text(g, R.id.net));
        assertEquals(" / 1", App.text(g, R.id.rt));
        assertTrue(shown(g, R.id.wt));
        assertEquals("cancel", App.text(g, R.id.btn));
        // Opening the match records "jep" as the user's act.
        assertEquals("jep", App.get("Users/" + p1 + "/act"));

        // The server seats the opponent and sets stat "1". From then on the creator can no longer
        // cancel, so the button is disabled.
        server("p2", "maria", "p2id", p2, "stat", "1");
        assertEquals("You have an opponent! Get ready!", App.text(g, R.id.smsg));
        assertEquals("Maria", App.text(g, R.id.op));
        assertFalse(shown(g, R.id.wt));
        assertFalse(g.findViewById(R.id.btn).isEnabled());
        // After 6 s with no further server write, the device itself has moved stat to "2" and
        // shows the ready countdown.
        App.idleFor(6000);
        assertEquals("2", ent("stat"));
        assertTrue(App.text(g, R.id.htmr).startsWith("Ready in"));

        App.idleFor(3000);
        // tmstat "2" opens the round for picks. The server then writes "3" and "4", and the
        // round's point is shown at "4".
        server("tmstat", "2");
        assertEquals("Pick now!", App.text(g, R.id.ptmsg));
        assertEquals("random pick", App.text(g, R.id.btn));
        // Picking rock writes "r" to p1c and hides the choice buttons; optmr shows until the
        // opponent's pick arrives.
        App.click(g, R.id.r);
        assertEquals("r", ent("p1c"));
        assertEquals("ROCK", App.text(g, R.id.tc));
        assertFalse(shown(g, R.id.r));
        assertTrue(shown(g, R.id.optmr));
        server("p2c", "s");
        assertFalse(shown(g, R.id.optmr));
        server("tmstat", "3");
        assertTrue(shown(g, R.id.pbh));
        // Rock against the opponent's scissors gives the creator the point, which the device
        // writes as pt1 "1" while pt2 stays "0".
        server("tmstat", "4");
        assertEquals("Your point!", App.text(g, R.id.ptmsg));
        assertTrue(shown(g, R.id.ocs));
        assertEquals("1", ent("pt1"));
        assertEquals("0", ent("pt2"));

        // With rt "1", a single point ends the match. The device writes stat "3", end "1" and fbet
        // "0", and files two Cashf/reqs records: the 190 prize to the creator and the 10.00 fee to
        // sysadmin.
        server("p1pt", "1");
        assertEquals("3", ent("stat"));
        assertEquals("1", ent("end"));
        assertEquals("0", ent("fbet"));
        Map<String, String> win = req("wpick" + P1);
        assertEquals("190", win.get("ci"));
        assertEquals("Win", win.get("type"));
        assertEquals(p1, win.get("userid"));
        Map<String, String> fee = req("fpick" + P1);
        assertEquals("10.00", fee.get("ci"));
        assertEquals("sysadmin", fee.get("user"));
        assertEquals("You won", App.text(g, R.id.ptmsg));
        assertEquals("Php 190.00", App.text(g, R.id.coinamt));
        assertEquals("1", App.text(g, R.id.pt));
    }

    @Test
    public void creatorCancelsWhileWaiting() {
        entry();
        Activity g = open(P1);
        assertEquals("Once opponent appears, you can no longer cancel the match.", App.text(g, R.id.smsg));
        // With no opponent yet the button cancels. Pressing it disables the button and writes stat
        // "1" and tap "1xpick" for the server to answer.
        App.click(g, R.id.btn);
        assertEquals("canceling...", App.text(g, R.id.btn));
        assertFalse(g.findViewById(R.id.btn).isEnabled());
        assertEquals("1", App.get("Users/" + p1 + "/stat"));
        assertEquals("1xpick", App.get("Users/" + p1 + "/tap"));
        // No server answer comes, so after 6 s the device has put stat and tap back to "0".
        App.idleFor(6000);
        assertEquals("0", App.get("Users/" + p1 + "/stat"));
        assertEquals("0", App.get("Users/" + p1 + "/tap"));
        final Map<String, String> cancel = new HashMap<>();
        // The loop keeps the fields of the last record read, so the asserts expect exactly one
        // cancel record. name "x" marks it as a cancel, and p1 ends with "xjep" plus the creator's
        // phone.
        App.ref("Pick/reqs").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot r : snapshot.getChildren()) {
                    for (String k : new String[]{"uid", "pid", "bet", "prize", "name", "btname", "p1"}) {
                        cancel.put(k, r.child(k).getValue(String.class));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        App.idle();
        assertEquals(p1, cancel.get("uid"));
        assertEquals(PID, cancel.get("pid"));
        assertEquals("100", cancel.get("bet"));
        assertEquals("190", cancel.get("prize"));
        assertEquals("x", cancel.get("name"));
        assertEquals("jep", cancel.get("btname"));
        assertTrue(cancel.get("p1").endsWith("xjep" + P1));
    }

    @Test
    public void joinerPlaysHybridRounds() {
        // The joiner opens a hybrid ("s") two-round match in which both players are already seated
        // at stat "1". START lets the joiner begin at once instead of waiting for the automatic
        // start.
        entry("type", "s", "rt", "2", "p2", "maria", "p2id", p2, "stat", "1");
        Activity g = open(P2);
        assertEquals("HYBRID", App.text(g, R.id.type));
        assertEquals("Pedro", App.text(g, R.id.op));
        assertEquals("START", App.text(g, R.id.btn));
        assertEquals("Tap START to start match. Otherwise match will automatically start after few seconds.",
                App.text(g, R.id.smsg));
        App.click(g, R.id.btn);
        assertEquals("2", ent("stat"));
        assertTrue(shown(g, R.id.htmr));

        // Round 1: neither picks in time; the round is replayed.
        App.idleFor(3000);
        server("tmstat", "2");
        assertEquals("Pick now!", App.text(g, R.id.ptmsg));
        assertEquals("Random both in ", App.text(g, R.id.rmsg));
        assertTrue(shown(g, R.id.rtmr));
        // Neither side picks within the 5000 ms round timer, so the round ends without a point.
        App.idleFor(5000);
        assertEquals("Time is up!", App.text(g, R.id.ptmsg));
        assertFalse(shown(g, R.id.r));
        server("tmstat", "3");
        server("tmstat", "4");
        // After a round with no picks the device writes tmstat back to "1", so the same round
        // starts again from its countdown.
        assertEquals("1", ent("tmstat"));
        assertTrue(App.text(g, R.id.htmr).startsWith("Ready in"));

        // Round 2: a random pick; the opponent picks nothing.
        App.idleFor(3000);
        server("tmstat", "2");
        // In an open round the button makes a random pick. Whatever letter lands in p2c must be r,
        // p or s and must match the label shown.
        App.click(g, R.id.btn);
        String mine = ent("p2c");
        assertTrue("rps".contains(mine) && mine.length() == 1);
        assertEquals(mine.equals("r") ? "ROCK" : mine.equals("p") ? "PAPER" : "SCISSORS", App.text(g, R.id.tc));
        assertEquals("Your point in ", App.text(g, R.id.rmsg));
        server("tmstat", "3");
        server("tmstat", "4");
        // The opponent never picked, so the joiner takes the point: pt2 becomes "1" and pt1 stays
        // "0".
        assertEquals("Your point!", App.text(g, R.id.ptmsg));
        assertEquals("0", ent("pt1"));
        assertEquals("1", ent("pt2"));

        // The opponent reaches the rounds first; its device settles the match.
        server("p1pt", "2", "p2pt", "1", "stat", "3");
        // The final points come from the server's write, p2pt "1" for the joiner and p1pt "2" for
        // the opponent.
        assertEquals("Opponent won", App.text(g, R.id.ptmsg));
        assertEquals("1", App.text(g, R.id.pt));
        assertEquals("2", App.text(g, R.id.opt));
    }

    @Test
    public void reopenedMidRoundAfterOpponentPicked() {
        // Each player's device restarts during a hybrid round in which the opponent has already picked.
        entry("type", "s", "p2", "maria", "p2id", p2, "stat", "2", "tmstat", "2", "p1c", "r");
        // The joiner reopens while p1c already holds "r". The screen shows that the opponent has
        // picked, and the joiner can still pick.
        Activity g = open(P2);
        assertEquals("Opponent picked!", App.text(g, R.id.opmsg));
        assertEquals("Opponent's point in ", App.text(g, R.id.rmsg));
        App.click(g, R.id.p);
        assertEquals("p", ent("p2c"));
        assertEquals("PAPER", App.text(g, R.id.tc));

        // entry() rewrites the whole entry, so now only p2c holds a pick and the creator is tested
        // the same way.
        entry("type", "s", "p2", "maria", "p2id", p2, "stat", "2", "tmstat", "2", "p2c", "r");
        g = open(P1);
        assertEquals("Opponent picked!", App.text(g, R.id.opmsg));
        App.click(g, R.id.s);
        assertEquals("s", ent("p1c"));
        assertEquals("SCISSORS", App.text(g, R.id.tc));
    }

    @Test
    public void autoModeShowsServerPicks() {
        entry("type", "a", "p2", "maria", "p2id", p2, "stat", "2");
        // In auto mode ("a") the player cannot pick: the button is disabled, and both picks arrive
        // from the server in p1c and p2c.
        Activity g = open(P1);
        assertEquals("AUTO", App.text(g, R.id.type));
        App.idleFor(3000);
        server("tmstat", "2");
        assertEquals("Auto-pick", App.text(g, R.id.ptmsg));
        assertFalse(g.findViewById(R.id.btn).isEnabled());
        App.idleFor(1000);
        assertEquals("Random both in ", App.text(g, R.id.rmsg));
        // Both picks are paper. The rtmr timer is hidden once the picks arrive, and round step "4"
        // shows a tie.
        server("p1c", "p", "p2c", "p", "tmstat", "3");
        assertFalse(shown(g, R.id.rtmr));
        App.idleFor(1000);
        server("tmstat", "4");
        assertEquals("Tie!", App.text(g, R.id.ptmsg));
        // Four seconds later the tie is still shown and pt1 is still "0", so the tie scored
        // nothing.
        App.idleFor(4000);
        assertEquals("Tie!", App.text(g, R.id.ptmsg));
        assertFalse(shown(g, R.id.rtmr));
        assertEquals("0", ent("pt1"));
    }

    @Test
    public void settlementByAgents() {
        // Both users are rewritten with agent fields and no bal. The entry already gives the
        // joiner one point with rt "1", so opening the screen alone settles the match.
        App.user(P1, "spick", "1", "pick", PID, "aka", "pedro", "agnt", "AG1", "agntf", "3");
        App.user(P2, "spick", "1", "pick", PID, "aka", "maria", "agnt", "AG2", "agntf", "1");
        App.set("Mstat/agntl", "0");
        entry("p2", "maria", "p2id", p2, "stat", "2", "p2pt", "1", "p1pt", "0");
        Activity g = open(P2);
        assertEquals("190", req("wpick" + P2).get("ci"));
        // The 10.00 fee is split 5.00 to each agent, under tags ending in 1 and 2. Each agent
        // record's tit is the alias of the player that agent serves.
        Map<String, String> a1 = req("fpick1" + P2);
        assertEquals("AG1", a1.get("userid"));
        assertEquals("pedro", a1.get("tit"));
        assertEquals("5.00", a1.get("ci"));
        assertEquals("Jack-en-poy", a1.get("type"));
        Map<String, String> a2 = req("fpick2" + P2);
        assertEquals("AG2", a2.get("userid"));
        assertEquals("maria", a2.get("tit"));
        assertEquals("5.00", a2.get("ci"));
        // Each agent count drops by one, 3 to 2 and 1 to 0. The player whose count reached 0 has
        // agnt cleared to an empty string.
        assertEquals("2", App.get("Users/" + p1 + "/agntf"));
        assertEquals("0", App.get("Users/" + p2 + "/agntf"));
        assertEquals("", App.get("Users/" + p2 + "/agnt"));
        assertEquals("3", ent("stat"));
        assertEquals("You won", App.text(g, R.id.ptmsg));
    }

    @Test
    public void notParticipantOrEntryGone() {
        // A third user is routed to the match but is neither p1id nor p2id in the entry.
        String p3 = App.user("+639173333333", "spick", "1", "pick", PID);
        entry();
        Activity g = open("+639173333333");
        assertEquals("Queuing...", App.text(g, R.id.smsg));
        assertFalse(g.findViewById(R.id.btn).isEnabled());
        // Once the server seats someone else, the third user is told the game is gone and act
        // becomes "main1".
        server("p2", "maria", "p2id", p2, "stat", "1");
        assertEquals("Game no longer available.", App.text(g, R.id.smsg));
        assertEquals("main1", App.get("Users/" + p3 + "/act"));
        // sidwin is set just before leaving, so its reset to "0" below must come from the button
        // press.
        App.set("Users/" + p3 + "/sidwin", "100");
        App.click(g, R.id.btn);
        assertTrue(App.next() instanceof EnterPin);
        for (String k : new String[]{"pick", "spick", "sidwin", "totwin"}) {
            assertEquals(k, "0", App.get("Users/" + p3 + "/" + k));
        }

        // An entry under 24 children is removed; the challenger who was rejected leaves.
        App.set(ENT, null);
        // After the whole entry is deleted, stat is its only child. The device removes such an
        // entry when the screen opens.
        App.set(ENT + "/stat", "0c");
        // The challenged user reopens after a rejection, with namcom "reject" and addcom holding
        // the creator's id.
        App.user(P2, "spick", "1", "pick", PID, "namcom", "reject", "addcom", p1);
        g = open(P2);
        assertEquals(0, App.count(ENT));
        assertEquals("Opponent REJECTED the challenge!", App.text(g, R.id.smsg));
        // Leaving resets the creator's spick and the four challenge fields of the challenged user
        // to "0".
        App.click(g, R.id.btn);
        assertEquals("0", App.get("Users/" + p1 + "/spick"));
        for (String k : new String[]{"pick", "spick", "namcom", "addcom"}) {
            assertEquals(k, "0", App.get("Users/" + p2 + "/" + k));
        }
    }

    @Test
    public void leavingTheMatchDropsItsListenersTimersAndSounds() {
        entry("type", "s", "p2", "maria", "p2id", p2, "stat", "1");
        App.signIn(P1);
        assertTrue(App.start() instanceof EnterPin);
        // Listener counts on these four paths are taken before the match screen exists. Once the
        // screen is destroyed they must be back to exactly these numbers.
        String[] paths = {"Users/" + p1 + "/device", "Users/" + p1 + "/bal", "Cashf", ENT};
        int[] before = new int[paths.length];
        for (int k = 0; k < paths.length; k++) before[k] = App.listeners(paths[k]);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // From here on, every MediaPlayer created is captured so its state can be checked after
        // the screen goes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PickGame> c = Robolectric.buildActivity(PickGame.class, i).setup();
        App.idle();
        // Thirteen players, one for each sound registered in setUp.
        assertEquals(13, players.size());
        // As on a device, a released player throws when played.
        for (ShadowMediaPlayer m : players) m.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // An open round starts rtmr, so there are live timers for the screen to stop when it goes.
        server("stat", "2", "tmstat", "2");
        assertTrue(shown(c.get(), R.id.rtmr));

        // The player leaves mid-round (back): the match screen goes.
        c.pause().stop().destroy();
        // Destroying the screen must remove every listener it added and leave every player in END.
        for (int k = 0; k < paths.length; k++) assertEquals(paths[k], before[k], App.listeners(paths[k]));
        for (ShadowMediaPlayer m : players) assertEquals(ShadowMediaPlayer.State.END, m.getState());
        App.idleFor(6000); // no timer plays a released sound

        // An auto match: a pick while the round is open starts the pick timer anew, and leaving stops it.
        entry("type", "a", "p2", "maria", "p2id", p2, "stat", "1");
        // Players from the first screen are dropped, so EMULATE is set only on the new screen's
        // players.
        players.clear();
        Activity g = open(P1);
        for (ShadowMediaPlayer m : players) m.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        server("stat", "2", "tmstat", "2");
        server("p1c", "r");
        App.destroy(g);
        // A timer left running after destroy would fire during this 6 s idle and play a released
        // player, which throws.
        App.idleFor(6000);
    }
}
