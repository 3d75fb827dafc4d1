/*
 * Tests the plugin end to end on the stub server. loadPlugin builds it from plugin.yml, events go
 * through the plugin manager, and time passes only through the scheduler ticks that placed runs.
 * Most tests start from due: an Enderman beside 0 65 0 that carries dirt and holds a record, under
 * a chosen key, that fell due at time 0. The tests cover the scan at start-up, which changes get
 * recorded, blocked placements, loads, unloads and deaths, moving records off the legacy key,
 * disabling, and the help guide.
 */
package io.github.quadetec.reduceendermanworlddmg;

import static io.github.quadetec.reduceendermanworlddmg.BlockReturnsTest.recorded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

class ReduceEndermanWorldDamagePluginTest {
    private final Server server = new Server();
    private final World world = ExampleServer.world(this.server);
    private final Block origin = this.world.getBlockAt(0, 65, 0);

    private Enderman enderman() {
        // Cell 1 65 0 is next to the origin.
        return new Enderman(new Location(this.world, 1.5D, 65D, .5D));
    }

    /** An Enderman beside 0 65 0 that carries dirt, with a due record of it under key. */
    private Enderman due(NamespacedKey key) {
        Enderman enderman = this.enderman();
        enderman.setCarriedBlock(Bukkit.createBlockData("minecraft:dirt"));
        enderman.getPersistentDataContainer().set(key, PersistentDataType.STRING,
                new ReturnOrigin(this.world.getUID(), 0, 65, 0, "minecraft:dirt", 0L).encode());
        return enderman;
    }

    private boolean placed(Enderman enderman) {
        // Ten ticks give whatever task the plugin scheduled that many runs to walk and place.
        for (int tick = 0; tick < 10; tick++) {
            this.server.getScheduler().tick();
        }
        // Both must hold, so a placement that leaves the hand full does not pass.
        return this.origin.getBlockData().getAsString().equals("minecraft:dirt") && enderman.getCarriedBlock() == null;
    }

    /**
     * Returns the event so that a caller can check isCancelled after every listener has run.
     */
    private <T extends Event> T call(T event) {
        this.server.getPluginManager().callEvent(event);
        return event;
    }

    private EntityChangeBlockEvent change(Enderman enderman, String to) {
        return this.call(new EntityChangeBlockEvent(enderman, this.origin, Bukkit.createBlockData(to)));
    }

    @Test
    void startReturnsTheBlocksOfEndermenAlreadyLoaded() throws Exception {
        Enderman enderman = this.due(BlockReturns.ORIGIN);
        // The Enderman exists before the plugin loads, so only a scan at enable can find its
        // record.
        this.server.loadPlugin();
        assertTrue(this.placed(enderman));
        assertFalse(recorded(enderman));
    }

    @Test
    void pickupRecordsOnlyAcceptedChangesToAirOrWaterByEmptyHandedEndermen() throws Exception {
        this.server.loadPlugin();
        // It already carries dirt, so its change to air must not start a record; its own record
        // sits under the legacy key, which recorded does not read.
        Enderman carrying = this.due(BlockReturns.LEGACY_ORIGIN);
        Enderman placing = this.enderman();
        Enderman flooding = this.enderman();
        Enderman vetoed = this.enderman();
        Enderman picking = this.enderman();
        this.server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void veto(EntityChangeBlockEvent event) {
                // Cancels changes by vetoed only.
                event.setCancelled(event.getEntity() == vetoed);
            }
        }, null);
        ExampleServer.set(this.origin, "minecraft:oak_stairs[facing=north]");
        this.change(carrying, "minecraft:air");
        this.change(placing, "minecraft:stone");
        // A change to water by an empty hand counts as a pick-up and is recorded below.
        this.change(flooding, "minecraft:water");
        // Cancelled by the veto listener, so the stairs stay in place for picking.
        assertFalse(ExampleServer.pickUp(this.server, vetoed, this.origin));
        assertTrue(ExampleServer.pickUp(this.server, picking, this.origin));

        assertFalse(recorded(carrying) || recorded(placing) || recorded(vetoed));
        assertTrue(recorded(flooding));
        ReturnOrigin stored = ReturnOrigin.decode(
                picking.getPersistentDataContainer().get(BlockReturns.ORIGIN, PersistentDataType.STRING));
        assertEquals(List.of(this.world.getUID(), 0, 65, 0, "minecraft:oak_stairs[facing=north]"),
                List.of(stored.world(), stored.x(), stored.y(), stored.z(), stored.blockData()));
        // Only the range from just over 9 s up to 45 s is checked, measured against the real
        // clock.
        long delay = stored.due() - System.currentTimeMillis();
        assertTrue(delay > 9_000L && delay <= 45_000L, "delay " + delay);
    }

    @Test
    void onlyTrackedEndermenAreStoppedFromPlacingBlocks() throws Exception {
        this.server.loadPlugin();
        Enderman tracked = this.due(BlockReturns.ORIGIN);

        // A tracked Enderman may still change a block to air but may not place one, while an
        // untracked one may place.
        assertTrue(this.change(tracked, "minecraft:dirt").isCancelled());
        assertFalse(this.change(tracked, "minecraft:air").isCancelled());
        assertFalse(this.change(this.enderman(), "minecraft:dirt").isCancelled());
    }

    @Test
    void recordsFollowLoadsUnloadsAndDeathsMoveFromTheOldKeyAndDisablingClears() throws Exception {
        JavaPlugin plugin = this.server.loadPlugin();
        // Made after loading, so no scan sees it, and nothing returns until a load event comes.
        Enderman enderman = this.due(BlockReturns.LEGACY_ORIGIN);
        assertFalse(this.placed(enderman));
        // The load event moves the record to ORIGIN and removes the legacy key.
        this.call(new EntitiesLoadEvent(List.of(enderman)));
        assertTrue(recorded(enderman));
        assertFalse(enderman.getPersistentDataContainer().has(BlockReturns.LEGACY_ORIGIN, PersistentDataType.STRING));
        // After unload the record stays on the entity, but ticks no longer return its block.
        this.call(new EntitiesUnloadEvent(List.of(enderman)));
        assertFalse(this.placed(enderman));
        assertTrue(recorded(enderman));

        this.call(new EntitiesLoadEvent(List.of(enderman)));
        assertTrue(this.placed(enderman));

        Enderman dying = this.due(BlockReturns.ORIGIN);
        this.call(new EntityDeathEvent(dying));
        assertFalse(recorded(dying));

        // Clears the dirt that the first Enderman placed, so placed can test kept.
        ExampleServer.set(this.origin, "minecraft:air");
        Enderman kept = this.due(BlockReturns.ORIGIN);
        this.call(new EntitiesLoadEvent(List.of(kept)));
        // Only onDisable runs, so the tick task stays.
        plugin.setEnabled(false);
        // The task keeps ticking, yet kept is not returned and its record remains, so disabling
        // clears what the plugin tracks while the entity keeps its record.
        assertFalse(this.placed(kept));
        assertTrue(recorded(kept));
    }

    @Test
    void helpShowsAdminSectionsByPermissionAndLinksPerSender() throws Exception {
        JavaPlugin plugin = this.server.loadPlugin();
        HelpGuide guide = (HelpGuide) this.server.getHelpMap().getHelpTopic(plugin.getName());
        Player player = new Player();
        Player admin = new Player("minecraft.command.gamerule");
        Player leaving = new Player();

        // A plain player sees no game rule text, while an admin gets the admin line but not the
        // "[admin" text.
        assertFalse(guide.textFor(player).contains("game rule"));
        assertTrue(guide.textFor(admin).contains("\u00a76Admins: \u00a7fReturns pause"));
        assertFalse(guide.textFor(admin).contains("[admin"));
        // With no permissions at all, the full text still ends with the issues link.
        assertTrue(guide.getFullText(name -> false).endsWith(HelpGuide.REPOSITORY + "/issues"));
        assertEquals(guide.textFor(player), guide.getFullText(player));
        // leaving asks for help and goes offline before the next tick, so the queued links must
        // not reach it.
        guide.getFullText(leaving);
        leaving.setOnline(false);
        assertTrue(player.getMessages().isEmpty());
        this.server.getScheduler().tick();
        // The links arrive only on the next tick, as exactly one message.
        assertEquals(List.of(guide.links()), player.getMessages());
        assertTrue(leaving.getMessages().isEmpty());

        this.server.disablePlugin(plugin);
        guide.getFullText(admin);
        this.server.getScheduler().tick();
        // Nothing arrives after disabling, because the stub cancels the plugin's tasks.
        assertTrue(admin.getMessages().isEmpty());
    }
}
