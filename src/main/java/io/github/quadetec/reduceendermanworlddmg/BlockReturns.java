/*
 * Makes endermen put a picked-up block back where it came from once a random delay has passed, or,
 * when a time window runs out, on a suitable spot near them. pickedUp writes the return record
 * into the enderman's persistent data and into the in-memory pending map, load rebuilds that map
 * entry from the persistent record, and tick, called repeatedly, walks the map to steer
 * pathfinding and attempt placements. Each placement first fires an EntityChangeBlockEvent through
 * the injected consumer and keeps it in placements while it is dispatched, so listeners can tell
 * it apart via ownPlacement. Time, delay, world lookup, block-data parsing, warnings and the
 * mob-griefing check are all injected as functions.
 */
package io.github.quadetec.reduceendermanworlddmg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Enderman;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

final class BlockReturns {
    /**
     * Key for the encoded return record; tracked and load also accept LEGACY_ORIGIN, and load
     * moves a record found there to this key.
     */
    static final NamespacedKey ORIGIN =
            new NamespacedKey("reduceendermanworlddmg", "origin");
    static final NamespacedKey LEGACY_ORIGIN =
            new NamespacedKey("reduceendermanblockdmg", "origin");
    /**
     * In clock milliseconds: how long the enderman may try to reach the origin before tick falls
     * back to placeNearby.
     */
    static final long RETURN_WINDOW_MS = 10_000L;
    /**
     * Measured from the eyes to a block centre; inReach compares squared distances, so 3.5 becomes
     * 12.25.
     */
    static final double REACH = 3.5D;

    /**
     * Offsets inside a block: its centre, then points 0.4 from the centre toward each of the six
     * faces; visible accepts the block at the first one in line of sight.
     */
    private static final double[][] SIGHT_POINTS =
            {{.5, .5, .5}, {.5, .9, .5}, {.5, .1, .5}, {.1, .5, .5}, {.9, .5, .5}, {.5, .5, .1}, {.5, .5, .9}};

    /**
     * Keyed by enderman UUID and holding only entities that are currently loaded; the persistent
     * record outlives entries removed by unload or clear.
     */
    private final Map<UUID, Pending> pending = new HashMap<>();
    /**
     * Holds the event place is dispatching, only for the duration of the dispatch.
     */
    private final Map<UUID, EntityChangeBlockEvent> placements = new HashMap<>();
    private final LongSupplier clock;
    private final LongSupplier delay;
    private final Consumer<EntityChangeBlockEvent> events;
    private final Function<UUID, World> worlds;
    private final Function<String, BlockData> blockData;
    private final Consumer<String> warning;
    private final Predicate<World> griefing;

    BlockReturns(LongSupplier clock,
                 LongSupplier delay,
                 Consumer<EntityChangeBlockEvent> events,
                 Function<UUID, World> worlds,
                 Function<String, BlockData> blockData,
                 Consumer<String> warning,
                 Predicate<World> griefing) {
        this.clock = clock;
        this.delay = delay;
        this.events = events;
        this.worlds = worlds;
        this.blockData = blockData;
        this.warning = warning;
        this.griefing = griefing;
    }

    /**
     * The due time is clock plus delay, e.g. clock 1,000,000 and delay 20,000 give 1,020,000. The
     * record is written to persistent data so load can restore it after the entity unloads.
     */
    void pickedUp(Enderman entity, Block block, BlockData original) {
        ReturnOrigin origin = new ReturnOrigin(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ(),
                original.getAsString(), this.clock.getAsLong() + this.delay.getAsLong());
        entity.getPersistentDataContainer().set(ORIGIN, PersistentDataType.STRING, origin.encode());
        this.pending.put(entity.getUniqueId(), new Pending(entity, origin, original.clone()));
    }

    boolean tracked(Enderman entity) {
        PersistentDataContainer data = entity.getPersistentDataContainer();
        return data.has(ORIGIN, PersistentDataType.STRING) || data.has(LEGACY_ORIGIN, PersistentDataType.STRING);
    }

    /**
     * Reference comparison: true only for the very event object place is dispatching, not for any
     * other event from the same enderman.
     */
    boolean ownPlacement(EntityChangeBlockEvent event) {
        return this.placements.get(event.getEntity().getUniqueId()) == event;
    }

    void load(Enderman entity) {
        PersistentDataContainer data = entity.getPersistentDataContainer();
        String encoded = data.get(ORIGIN, PersistentDataType.STRING);
        if (encoded == null) {
            encoded = data.get(LEGACY_ORIGIN, PersistentDataType.STRING);
            if (encoded == null) {
                return;
            }
            // Moves the record to ORIGIN so later reads and forget work with the current key.
            data.set(ORIGIN, PersistentDataType.STRING, encoded);
            data.remove(LEGACY_ORIGIN);
        }

        // If decoding the record or parsing its block data throws IllegalArgumentException, the
        // record is dropped while the carried block stays as it is.
        try {
            ReturnOrigin origin = ReturnOrigin.decode(encoded);
            this.pending.put(entity.getUniqueId(),
                    new Pending(entity, origin, this.blockData.apply(origin.blockData())));
        } catch (IllegalArgumentException exception) {
            this.warning.accept("Invalid return record for Enderman " + entity.getUniqueId()
                    + ": " + exception.getMessage() + ". Removing record; carried block is unchanged.");
            this.forget(entity);
        }
    }

    /**
     * Keeps the persistent record, so a later load resumes the return.
     */
    void unload(Enderman entity) {
        this.pending.remove(entity.getUniqueId());
    }

    void forget(Enderman entity) {
        this.pending.remove(entity.getUniqueId());
        entity.getPersistentDataContainer().remove(ORIGIN);
        entity.getPersistentDataContainer().remove(LEGACY_ORIGIN);
    }

    /**
     * Iterates over a copy because forget, unload and place remove entries from pending during the
     * loop.
     */
    void tick() {
        for (Pending item : new ArrayList<>(this.pending.values())) {
            Enderman entity = item.entity;
            // A dead enderman loses its record, an unloaded one only its map entry, and one no
            // longer carrying the same material loses the record too.
            if (entity.isDead()) {
                this.forget(entity);
            } else if (!entity.isValid()) {
                this.unload(entity);
            } else if (!carrying(item)) {
                this.forget(entity);
            } else {
                long now = this.clock.getAsLong();
                // While any of these holds, windowEnds is not started and nothing moves.
                if (now < item.origin.due() || entity.getTarget() != null || !entity.hasAI()) {
                    // Not yet, hunting, or frozen.
                } else {
                    World world = this.worlds.apply(item.origin.world());
                    // The origin's world, looked up by UUID, must be the very world the enderman
                    // is in.
                    if (world == null || world != entity.getWorld() || !this.griefing.test(world)) {
                        // Unloaded or different world, or disabled mob-griefing; stay paused.
                    } else {
                        // Block to chunk coordinates by arithmetic shift, e.g. x = -17 gives chunk
                        // -2; the height check runs only when that chunk is loaded.
                        boolean chunkLoaded = world.isChunkLoaded(item.origin.x() >> 4, item.origin.z() >> 4);
                        if (chunkLoaded && (item.origin.y() < world.getMinHeight() || item.origin.y() >= world.getMaxHeight())) {
                            this.warning.accept("Enderman return location is outside world height: " + entity.getUniqueId());
                            this.forget(entity);
                            continue;
                        }

                        // Zero means unset: the window starts on the first tick where every check
                        // above passes and is not reset by later pauses, e.g. first eligible at
                        // 50,000 gives windowEnds 60,000.
                        if (item.windowEnds == 0L) {
                            item.windowEnds = now + RETURN_WINDOW_MS;
                        }

                        // Before expiry returnTo may walk toward the origin; after it, the origin
                        // is still tried without walking, then placeNearby.
                        boolean expired = now >= item.windowEnds;
                        if (chunkLoaded) {
                            Block original = world.getBlockAt(item.origin.x(), item.origin.y(), item.origin.z());
                            if (this.returnTo(item, world, original, !expired)) {
                                continue;
                            }
                        }

                        // Also reached when the origin chunk is unloaded, so an expired return
                        // never waits on that chunk.
                        if (expired) {
                            this.placeNearby(item, world);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the block was placed. An occupied origin returns false without
     * walking, so the enderman waits until the window expires. Pathfinding aims at the block's
     * bottom centre, 0.5 below its centre.
     */
    private boolean returnTo(Pending item, World world, Block original, boolean walk) {
        Enderman entity = item.entity;
        if (!original.isEmpty()) {
            return false;
        }

        Location target = original.getLocation().add(.5D, .5D, .5D);
        if (!inReach(entity, target)) {
            if (walk) {
                entity.getPathfinder().moveTo(target.clone().subtract(0D, .5D, 0D), 1D);
            }
            return false;
        }
        // The enderman stands in the spot it must fill, so it is sent to step away first.
        if (overlaps(entity, original)) {
            if (walk) {
                stepAway(entity, target);
            }
            return false;
        }
        if (!visible(entity, original)) {
            if (walk) {
                entity.getPathfinder().moveTo(target.clone().subtract(0D, .5D, 0D), 1D);
            }
            return false;
        }

        entity.getPathfinder().stopPathfinding();
        return place(item, world, original);
    }

    /**
     * Candidates form a 5 by 4 by 5 box around the enderman's block (dy from -1 to 2), at most 100
     * blocks, skipping rows outside world height.
     */
    private void placeNearby(Pending item, World world) {
        Enderman entity = item.entity;
        Location center = entity.getLocation();
        Vector origin =
                new Vector(item.origin.x() + .5D, item.origin.y() + .5D, item.origin.z() + .5D);
        List<Block> blocks = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    int y = center.getBlockY() + dy;
                    if (y < world.getMinHeight() || y >= world.getMaxHeight()) {
                        continue;
                    }
                    Block block = world.getBlockAt(center.getBlockX() + dx, y, center.getBlockZ() + dz);
                    if (block != null) {
                        blocks.add(block);
                    }
                }
            }
        }

        // Sorted by squared distance between each candidate's centre and the origin's centre, so
        // the spot nearest the origin is tried first.
        blocks.sort(Comparator.comparingDouble(block -> block.getLocation().toVector()
                .add(new Vector(.5D, .5D, .5D)).distanceSquared(origin)));
        for (Block block : blocks) {
            if (this.placeable(item, block)) {
                entity.getPathfinder().stopPathfinding();
                // A failed place moves on to the next candidate; the first success ends the
                // search.
                if (this.place(item, world, block)) {
                    return;
                }
            }
        }
    }

    /**
     * Requires an empty block with a solid block below, one the data can be placed in, within
     * reach, not overlapped by the enderman, free of entities and visible.
     */
    private boolean placeable(Pending item, Block block) {
        Enderman entity = item.entity;
        if (!block.isEmpty() || !block.getRelative(BlockFace.DOWN).isSolid() || !block.canPlace(item.data)) {
            return false;
        }
        if (!inReach(entity, block.getLocation().add(.5D, .5D, .5D)) || overlaps(entity, block)) {
            return false;
        }
        if (!block.getWorld().getNearbyEntities(BoundingBox.of(block)).isEmpty()) {
            return false;
        }
        return visible(entity, block);
    }

    private boolean place(Pending item, World world, Block target) {
        Enderman entity = item.entity;
        EntityChangeBlockEvent event = new EntityChangeBlockEvent(entity, target, item.data);
        // The finally block removes the entry even if a listener throws, so ownPlacement cannot
        // match a stale event.
        this.placements.put(entity.getUniqueId(), event);
        try {
            this.events.accept(event);
        } finally {
            this.placements.remove(entity.getUniqueId());
        }

        // Rechecked after dispatch because handlers run in between and may cancel, fill the block,
        // move or kill the enderman, or change the game rule.
        if (event.isCancelled() || !target.isEmpty() || entity.isDead() || !entity.isValid() || entity.getWorld() != world
                || !inReach(entity, target.getLocation().add(.5D, .5D, .5D)) || !carrying(item)
                || !this.griefing.test(world)) {
            return false;
        }

        // Placed with physics applied; the carried block is cleared and the record forgotten only
        // on success.
        target.setBlockData(item.data, true);
        entity.setCarriedBlock(null);
        this.forget(entity);
        return true;
    }

    /**
     * Compares material only, so a carried block whose state differs still counts as the same.
     */
    private static boolean carrying(Pending item) {
        BlockData carried = item.entity.getCarriedBlock();
        return carried != null && carried.getMaterial() == item.data.getMaterial();
    }

    private static boolean inReach(Enderman entity, Location point) {
        Location eyes = entity.getEyeLocation();
        return eyes.distanceSquared(point) <= REACH * REACH;
    }

    private static boolean overlaps(Enderman entity, Block target) {
        // The block's box is shrunk by 0.3 on each horizontal side, leaving a 0.4-wide column, so
        // brushing the block's edge is not an overlap.
        return entity.getBoundingBox().overlaps(BoundingBox.of(target).expand(-.3D, 0D, -.3D));
    }

    private static boolean visible(Enderman entity, Block target) {
        Location corner = target.getLocation();
        for (double[] point : SIGHT_POINTS) {
            Location sample = corner.clone().add(point[0], point[1], point[2]);
            if (entity.hasLineOfSight(sample)) {
                return true;
            }
        }
        return false;
    }

    private static void stepAway(Enderman entity, Location target) {
        // Horizontal direction from the target centre to the enderman; when it is nearly zero
        // (enderman directly above or below), +x is used instead.
        Vector away = entity.getLocation().toVector().subtract(target.toVector()).setY(0);
        if (away.lengthSquared() < 1.0E-4D) {
            away = new Vector(1, 0, 0);
        }
        // Two blocks out from the target centre along that direction, at foot height.
        Location spot = target.clone().add(away.normalize().multiply(2)).subtract(0D, .5D, 0D);
        entity.getPathfinder().moveTo(spot, 1D);
    }

    /**
     * Clears memory only; the persistent records stay for load to restore.
     */
    void clear() {
        this.pending.clear();
        this.placements.clear();
    }

    private static final class Pending {
        final Enderman entity;
        final ReturnOrigin origin;
        final BlockData data;
        /**
         * Zero until tick starts the return window.
         */
        long windowEnds;

        Pending(Enderman entity, ReturnOrigin origin, BlockData data) {
            this.entity = entity;
            this.origin = origin;
            this.data = data;
        }
    }
}
