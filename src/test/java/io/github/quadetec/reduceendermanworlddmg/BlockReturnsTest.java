/*
 * Tests BlockReturns by calling its pickedUp, load and tick methods directly, with no plugin or
 * scheduler, while each test moves the now field by hand. The second supplier returns 10 000,
 * which by pickUp's note makes a pick-up at time 0 due at 10 000. Each check runs five ticks
 * through returned and then reads the origin or the chosen spot. Warnings are collected in a list
 * so that bad records can be counted, and the griefing check reads the world's rule on every call
 * so that a test can switch it.
 */
package io.github.quadetec.reduceendermanworlddmg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameRules;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Enderman;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** BlockReturns joined as onEnable joins it, but with a clock that the test sets. */
class BlockReturnsTest {
    private final Server server = new Server();
    private final World world = ExampleServer.world(this.server);
    private final List<String> warnings = new ArrayList<>();
    /**
     * Starts at 0, so a pick-up made before any assignment is due at 10 000.
     */
    private long now;
    private final Block origin = this.world.getBlockAt(10, 65, 0);
    /**
     * Only Boolean.TRUE passes the last check, so a rule value that is missing or null counts as
     * griefing off.
     */
    private final BlockReturns returns = new BlockReturns(() -> this.now, () -> 10_000L,
            this.server.getPluginManager()::callEvent, this.server::getWorld, Bukkit::createBlockData, this.warnings::add,
            world -> Boolean.TRUE.equals(world.getGameRuleValue(GameRules.MOB_GRIEFING)));

    /** An Enderman at x that picks up the oak stairs at 10 65 0, due 10 s later. */
    private Enderman pickUp(double x) {
        Enderman enderman = new Enderman(new Location(this.world, x, 65D, .5D));
        ExampleServer.set(this.origin, "minecraft:oak_stairs[facing=east]");
        // pickedUp must run before the pick-up below, while the origin still holds the stairs,
        // because it is handed the origin's current data.
        this.returns.pickedUp(enderman, this.origin, this.origin.getBlockData());
        ExampleServer.pickUp(this.server, enderman, this.origin);
        return enderman;
    }

    static boolean recorded(Enderman enderman) {
        return enderman.getPersistentDataContainer().has(BlockReturns.ORIGIN, PersistentDataType.STRING);
    }

    private boolean returned(Block block) {
        // Five ticks give a walk and a placement that spread over several ticks room to finish.
        for (int tick = 0; tick < 5; tick++) {
            this.returns.tick();
        }
        return block.getBlockData().getAsString().equals("minecraft:oak_stairs[facing=east]");
    }

    @Test
    void returnsOnceDueUnlessHuntingFrozenGriefingOffOrElsewhere() {
        Enderman enderman = this.pickUp(2.5D);
        // One millisecond short of due.
        this.now = 9_999L;
        assertFalse(this.returned(this.origin));

        this.now = 10_000L;
        // Each blocker is set on its own and undone before the next, so each assertFalse tests one
        // cause.
        enderman.setTarget(enderman);
        assertFalse(this.returned(this.origin));
        enderman.setTarget(null);
        enderman.setAI(false);
        assertFalse(this.returned(this.origin));
        enderman.setAI(true);
        this.world.setGameRule(GameRules.MOB_GRIEFING, false);
        assertFalse(this.returned(this.origin));
        this.world.setGameRule(GameRules.MOB_GRIEFING, true);
        Location away = enderman.getLocation();
        // Same coordinates in a second world, so only the world differs from the origin's.
        enderman.teleport(new Location(this.server.createWorld(), 2.5D, 65D, .5D));
        assertFalse(this.returned(this.origin));
        enderman.teleport(away);

        // Out of reach: it walks to the origin, steps off it and places the block.
        assertTrue(this.returned(this.origin));
        // A finished return both empties the hand and removes the stored origin.
        assertNull(enderman.getCarriedBlock());
        assertFalse(recorded(enderman));
    }

    @Test
    void aFilledOriginGetsTheNearestFreeSpotOnSolidGroundOnceTheWindowRunsOut() {
        Enderman enderman = this.pickUp(11.5D);
        ExampleServer.set(this.origin, "minecraft:stone");
        // Of the cells beside the origin, 9 65 0 has no ground and 10 65 -1 holds another Enderman.
        ExampleServer.set(this.world.getBlockAt(9, 64, 0), "minecraft:air");
        // Its box spans x 10.2 to 10.8 and z -0.8 to -0.2, which lies inside cell 10 65 -1.
        new Enderman(new Location(this.world, 10.5D, 65D, -.5D));
        Block nearest = this.world.getBlockAt(10, 65, 1);
        this.now = 10_000L;
        // Due and the first tick both fall at 10 000, so the two checks below fall one millisecond
        // before and exactly at the end of RETURN_WINDOW_MS.
        this.returns.tick();
        this.now += BlockReturns.RETURN_WINDOW_MS - 1L;
        assertFalse(this.returned(nearest));

        this.now++;
        assertTrue(this.returned(nearest));
        assertNull(enderman.getCarriedBlock());
    }

    @Test
    void badOrGoneRecordsAreDroppedAndTheCarriedBlockStays() {
        this.now = 10_000L;
        // The first value has three fields, so decode rejects it. The second decodes but puts y at
        // 320, the stub world's getMaxHeight, and it is still expected to be dropped.
        for (String bad : new String[] {"10;65;0", new ReturnOrigin(this.world.getUID(), 10, 320, 0,
                "minecraft:oak_stairs[facing=east]", 0L).encode()}) {
            Enderman enderman = this.pickUp(11.5D);
            enderman.getPersistentDataContainer().set(BlockReturns.ORIGIN, PersistentDataType.STRING, bad);
            // Makes BlockReturns read the record that the line above overwrote.
            this.returns.load(enderman);
            this.returns.tick();
            assertFalse(recorded(enderman));
            assertEquals("minecraft:oak_stairs[facing=east]", enderman.getCarriedBlock().getAsString());
        }
        // One warning per bad record. The removed Enderman below comes after this count, so its
        // warnings are not checked.
        assertEquals(2, this.warnings.size(), this.warnings.toString());

        Enderman removed = this.pickUp(11.5D);
        removed.remove();
        this.returns.tick();
        assertFalse(recorded(removed));
    }

    @Test
    void returnOriginsDecodeWhatTheyEncodeAndRefuseAnythingElse() {
        ReturnOrigin origin = new ReturnOrigin(UUID.randomUUID(), -17, -64, 5,
                "minecraft:oak_stairs[facing=north,half=bottom]", 1_234L);
        assertEquals(origin, ReturnOrigin.decode(origin.encode()));

        String uuid = origin.world().toString();
        // In order: five fields, seven fields, a bad UUID, a word for y, a decimal due and empty
        // block data. NumberFormatException extends IllegalArgumentException, so assertThrows
        // catches every one of them.
        for (String malformed : new String[] {uuid + ";1;2;3;4", uuid + ";1;2;3;4;minecraft:stone;x",
                "nope;1;2;3;4;minecraft:stone", uuid + ";1;two;3;4;minecraft:stone", uuid + ";1;2;3;4.5;minecraft:stone",
                uuid + ";1;2;3;4;"}) {
            assertThrows(IllegalArgumentException.class, () -> ReturnOrigin.decode(malformed), malformed);
        }
    }
}
