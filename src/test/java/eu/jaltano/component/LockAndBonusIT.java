package eu.jaltano.component;

import static eu.jaltano.component.EditorSession.START;
import static eu.jaltano.component.EditorSession.after;
import static eu.jaltano.component.EditorSession.place;
import static eu.jaltano.component.EditorSession.powers;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A lock at 3 64 3 (its wire at 2 64 3) with a key chest at 6 64 6, a lock at 3 64 9 with a key chest of number 2 at
 * 9 64 9 and a bonus at 12 64 12, keys dropped on quitting.
 */
class LockAndBonusIT {

    private static final String LOCK = "@alex click right block 3 63 3 UP";
    private static final String KEY_CHEST = "@alex click right block 6 63 6 UP";
    private static final String LOCK_2 = "@alex click right block 3 63 9 UP";
    private static final String KEY_CHEST_2 = "@alex click right block 9 63 9 UP";
    private static final String BONUS = "@alex click right block 12 63 12 UP";
    private static String out;

    @BeforeAll
    static void run(@TempDir Path dir) throws Exception {
        out = EditorSession.run(dir, Map.of("clear_keys_on_quit", "true"), START, place(3, 3, 3, 3), place(3, 3, 3, 9),
                place(3, 5, 12, 12), "setblock 2 64 3 REDSTONE_WIRE", addKeyChest(LOCK, 6, 6),
                addKeyChest(LOCK_2, 9, 9),
                // The key chest's bar opens the key number menu.
                KEY_CHEST_2, "@alex hotbar 0", "@alex click right air", "@alex invclick 1",
                "tick", "@alex hotbar 8", "@alex click right air", "@alex /jaltano editor", "tick 5",
                LOCK, KEY_CHEST, "@alex quit", "tick 5", "@alex join", "tick 30",
                LOCK, KEY_CHEST, LOCK_2, KEY_CHEST_2, KEY_CHEST, LOCK, "getblock 2 64 3", LOCK, BONUS, BONUS,
                // Won on leaving (time since activation), bob's and carl's bonus is confirmed, then deleted.
                "@alex /jaltano editor", "tick 5", "@alex hotbar 2", "@alex click right air", "@alex invclick 12",
                "tick 1", "@alex close",
                "@bob join", "@carl join", "@bob move 12 64 11", "@carl move 11 64 12", "tick 10",
                "@bob click right block 12 63 12 UP", "@carl click right block 12 63 12 UP", "tick 40",
                "@bob move 40 64 40", "@carl move 40 64 41", "tick 10", "/jaltano component delete 12 64 12",
                "@alex /jaltano stats server", "@alex /jaltano area delete", "@alex /jaltano stats server");
    }

    /**
     * @return lines where the lock's bar opens the key chest tool, aimed at the floor at x 64 z; Close twice goes back
     */
    private static List<String> addKeyChest(String lock, int x, int z) {
        return List.of(lock, "@alex hotbar 0", "@alex click right air", "@alex tp " + x + " 64 " + z,
                "@alex click right air", "@alex hotbar 8", "@alex click right air", "@alex click right air");
    }

    @Test
    void theKeyChestGivesTheKeyThatOpensTheLock() {
        assertTrue(out.contains("> " + KEY_CHEST + "\n@alex chat: Key obtained!"), out);
        assertTrue(out.contains("> " + KEY_CHEST + "\n@alex chat: You already have this key."), out);
        String opened = out.substring(out.lastIndexOf("> " + LOCK, out.indexOf("@alex chat: Lock opened!")));
        assertTrue(opened.startsWith("> " + LOCK + "\n@alex chat: Lock opened!"), out);
        assertEquals(List.of(15), powers(out, "2 64 3"), out);
        assertTrue(out.substring(out.lastIndexOf("> " + LOCK)).contains("This lock is already open."), out);
    }

    @Test
    void quittingDropsTheKeysWhenTheConfigSaysSo() {
        String rejoined = out.substring(out.indexOf("> @alex join", out.indexOf("> @alex quit")));
        assertTrue(after(rejoined, LOCK).contains("You have 0 key(s); 1 more needed to open this lock."), rejoined);
        assertTrue(after(rejoined, KEY_CHEST).contains("Key obtained!"), rejoined);
    }

    /** The first lock's key is not of the second lock's number; the second lock's key is not the first's. */
    @Test
    void aLockCountsTheKeyNumbersItStillNeeds() {
        String rejoined = out.substring(out.indexOf("> @alex join", out.indexOf("> @alex quit")));
        assertTrue(after(rejoined, LOCK_2).contains("You have 1 key(s); 1 more needed to open this lock."), rejoined);
        String again = rejoined.substring(rejoined.indexOf("> " + KEY_CHEST_2));
        assertTrue(after(again, KEY_CHEST).contains("You have every key the lock needs."), again);
    }

    /** Deleting a bonus takes it from the server's count once for each player who had it, also when recounted. */
    @Test
    void aDeletedBonusLeavesTheServerCount() {
        assertTrue(after(out, "@alex /jaltano stats server").contains("@alex chat: Bonuses found: 0/0"), out);
        String recounted = out.substring(out.lastIndexOf("> @alex /jaltano stats server"));
        assertTrue(recounted.contains("@alex chat: Bonuses found: 0/0"), recounted);
    }

    @Test
    void aBonusIsFoundOnce() {
        String bonus = out.substring(out.indexOf("> " + BONUS), out.lastIndexOf("> @alex /jaltano editor"));
        assertTrue(bonus.contains("@alex chat: Bonus found! (1/1)"), bonus);
        assertFalse(bonus.substring(bonus.indexOf("Bonus found!") + 1).contains("Bonus found!"), bonus);
    }
}
