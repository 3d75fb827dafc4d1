/*
 * Plugin entry point that wires BlockReturns to the server: system clock, a random return delay,
 * event dispatch, world lookup, block-data parsing, the logger and the mob-griefing game rule. On
 * enable it restores records for endermen already loaded, runs tick on a repeating task and
 * registers the help topic. Listeners record pickups, cancel any other block placement by a
 * tracked enderman, and forget, load or unload return records as endermen die or their entities
 * load and unload.
 */
package io.github.quadetec.reduceendermanworlddmg;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.GameRules;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class ReduceEndermanWorldDamagePlugin extends JavaPlugin implements Listener {
    private BlockReturns returns;

    @Override
    public void onEnable() {
        // The delay upper bound is exclusive, so returns fall due 10,000 to 45,000 ms after
        // pickup.
        this.returns = new BlockReturns(
                System::currentTimeMillis,
                () -> ThreadLocalRandom.current().nextLong(10_000L, 45_001L),
                this.getServer().getPluginManager()::callEvent,
                this.getServer()::getWorld,
                Bukkit::createBlockData,
                this.getLogger()::warning,
                world -> Boolean.TRUE.equals(world.getGameRuleValue(GameRules.MOB_GRIEFING)));

        this.getServer().getPluginManager().registerEvents(this, this);
        // Covers endermen loaded before the listeners were registered, which the load handler
        // would not see.
        for (World world : this.getServer().getWorlds()) {
            for (Enderman entity : world.getEntitiesByClass(Enderman.class)) {
                this.returns.load(entity);
            }
        }
        // Every 5 server ticks, starting after 5.
        this.getServer().getScheduler().runTaskTimer(this, this.returns::tick, 5L, 5L);
        HelpGuide.register(this, "reduceendermanworlddmg");
    }

    /**
     * Runs late and skips cancelled events, cancelling any non-air change by a tracked enderman
     * except the event BlockReturns itself dispatches, which reaches this handler too.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void preventOtherPlacement(EntityChangeBlockEvent event) {
        if (event.getEntity() instanceof Enderman entity
                && this.returns.tracked(entity)
                && !event.getTo().isAir()
                && !this.returns.ownPlacement(event)) {
            event.setCancelled(true);
        }
    }

    /**
     * MONITOR with ignoreCancelled records only pickups no other plugin cancelled: the block turns
     * into air or water, was not empty, and the enderman is not already carrying something.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void pickup(EntityChangeBlockEvent event) {
        if (!(event.getEntity() instanceof Enderman entity)
                || (!event.getTo().isAir() && event.getTo() != Material.WATER)
                || event.getBlock().isEmpty()
                || entity.getCarriedBlock() != null) {
            return;
        }
        this.returns.pickedUp(entity, event.getBlock(), event.getBlock().getBlockData());
    }

    @EventHandler
    public void death(EntityDeathEvent event) {
        if (event.getEntity() instanceof Enderman entity) {
            this.returns.forget(entity);
        }
    }

    @EventHandler
    public void load(EntitiesLoadEvent event) {
        for (Entity entity : event.getEntities()) {
            if (entity instanceof Enderman enderman) {
                this.returns.load(enderman);
            }
        }
    }

    @EventHandler
    public void unload(EntitiesUnloadEvent event) {
        for (Entity entity : event.getEntities()) {
            if (entity instanceof Enderman enderman) {
                this.returns.unload(enderman);
            }
        }
    }

    /**
     * returns is null if onEnable failed before assigning it; clear keeps the persistent records
     * for the next enable.
     */
    @Override
    public void onDisable() {
        if (this.returns != null) {
            this.returns.clear();
        }
    }
}
