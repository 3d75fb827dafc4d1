/*
 * Runs a demonstration in which the plugin is loaded into the stub server and two Endermen each
 * pick up the block beside them. One of them has its origin filled afterwards, and the scheduler
 * is then ticked every 50 ms until two placements are seen or 70 s pass. The class also listens at
 * MONITOR and counts, in placed, the block changes that are not cancelled and are not to air, and
 * that count is what ends the wait. At the end it prints the help text for three senders and
 * disables the plugin. The static helpers world, pickUp and set build the floor, imitate a pick-up
 * and write block data, and the tests reuse them.
 */
package io.github.quadetec.reduceendermanworlddmg;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.plugin.java.JavaPlugin;

/** Does the server's part, with the stand-in server API from stubs/. */
public final class ExampleServer implements Listener {
    /**
     * Raised by the placed handler; main stops waiting once it reaches 2.
     */
    private int placed;
    /**
     * Set when the example is constructed, so the printed times count from just after the plugin
     * has loaded.
     */
    private final long start = System.currentTimeMillis();

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        World world = world(server);
        Block originA = world.getBlockAt(0, 65, 0);
        Block originB = world.getBlockAt(10, 65, 0);
        set(originA, "minecraft:grass_block");
        set(originB, "minecraft:oak_stairs[facing=north,half=bottom]");
        JavaPlugin plugin = server.loadPlugin();
        System.out.println("Loaded and enabled " + plugin.getName() + " from plugin.yml");
        ExampleServer example = new ExampleServer();
        server.getPluginManager().registerEvents(example, plugin);

        // Each stands one block east of its origin: A at x 1.5 beside 0 65 0, and B at x 11.5
        // beside 10 65 0.
        Enderman a = new Enderman(new Location(world, 1.5D, 65D, .5D));
        Enderman b = new Enderman(new Location(world, 11.5D, 65D, .5D));
        System.out.println("A picked up " + originA.getBlockData().getAsString() + ": " + pickUp(server, a, originA));
        // A now carries a tracked block, and the plugin test expects a placement by a tracked
        // Enderman to be cancelled.
        EntityChangeBlockEvent elsewhere = new EntityChangeBlockEvent(a, world.getBlockAt(3, 65, 3), a.getCarriedBlock());
        server.getPluginManager().callEvent(elsewhere);
        System.out.println("A placing it at 3 65 3 instead was cancelled: " + elsewhere.isCancelled());
        System.out.println("B picked up " + originB.getBlockData().getAsString() + ": " + pickUp(server, b, originB));
        set(originB, "minecraft:stone");
        System.out.println("B's origin, 10 65 0, is now filled with stone. Waiting for the returns...");

        // The 70 s limit ends the loop even if fewer than two placements arrive, and the 50 ms
        // sleep matches the server's 20 ticks a second.
        while (example.placed < 2 && System.currentTimeMillis() - example.start < 70_000L) {
            server.getScheduler().tick();
            Thread.sleep(50L);
        }
        System.out.println("A carries " + a.getCarriedBlock() + ", B carries " + b.getCarriedBlock());

        Player player = new Player();
        // The gamerule permission is what unlocks the guide's admin sections.
        Player admin = new Player("minecraft.command.gamerule");
        HelpGuide guide = (HelpGuide) server.getHelpMap().getHelpTopic(plugin.getName());
        // The lambda is a CommandSender that has every permission, standing in for the console.
        System.out.println("\n/help " + plugin.getName() + " for the console:\n" + guide.getFullText(name -> true));
        System.out.println("\nfor a player:\n" + guide.getFullText(player));
        System.out.println("\nfor a player with minecraft.command.gamerule:\n" + guide.getFullText(admin));
        // The guide sends its links to a player on a later tick, so this tick is needed before the
        // message is read.
        server.getScheduler().tick();
        System.out.println("\nthe message that the player gets on the next tick:\n"
                + MiniMessage.miniMessage().serialize(player.getMessages().get(0)));

        // The stub's disablePlugin also cancels the plugin's tasks and unregisters its listeners.
        server.disablePlugin(plugin);
        System.out.println("\nDisabled: " + !plugin.isEnabled());
    }

    /** A new world with a stone floor at y 64 from -4 -4 to 14 4. */
    static World world(Server server) {
        World world = server.createWorld();
        // x from -4 to 14 covers both origins, 0 and 10, and the cells around them.
        for (int x = -4; x <= 14; x++) {
            for (int z = -4; z <= 4; z++) {
                set(world.getBlockAt(x, 64, z), "minecraft:stone");
            }
        }
        return world;
    }

    /** Picks up as the server does: fires the change to air and, unless it is cancelled, hands over the block. */
    static boolean pickUp(Server server, Enderman enderman, Block block) {
        // A change to air is how a pick-up is reported to listeners.
        EntityChangeBlockEvent event =
                new EntityChangeBlockEvent(enderman, block, Bukkit.createBlockData("minecraft:air"));
        server.getPluginManager().callEvent(event);
        // The block moves into the hand only if no listener cancelled, and the return value lets
        // callers see a veto.
        if (!event.isCancelled()) {
            enderman.setCarriedBlock(block.getBlockData());
            set(block, "minecraft:air");
        }
        return !event.isCancelled();
    }

    static void set(Block block, String data) {
        block.setBlockData(Bukkit.createBlockData(data), false);
    }

    /**
     * Because cancelled changes are ignored, a vetoed placement such as A's at 3 65 3 is not
     * counted.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void placed(EntityChangeBlockEvent event) {
        // getTo gives the new data; a change to air is a pick-up, so only placements are counted.
        if (!event.getTo().isAir()) {
            this.placed++;
            System.out.printf("After %.1f s an Enderman places %s at %d %d %d%n",
                    (System.currentTimeMillis() - this.start) / 1000D, event.getBlockData().getAsString(),
                    event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ());
        }
    }
}
