// Stand-in for the server API: a world of blocks, air where none was set, and of the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.util.BoundingBox;

public final class World {
    private static final BlockData AIR = Bukkit.createBlockData("minecraft:air");

    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();

    public UUID getUID() {
        return this.uid;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public BlockData getBlockData(int x, int y, int z) {
        return this.blocks.getOrDefault(List.of(x, y, z), AIR);
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        this.blocks.put(List.of(x, y, z), data);
    }

    /**
     * Always true here; the server answers by which chunks are loaded.
     */
    public boolean isChunkLoaded(int x, int z) {
        return true;
    }

    public int getMinHeight() {
        // Fixed here at the overworld's default bounds; the server takes them from the world's
        // dimension.
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public List<Entity> getEntities() {
        return this.entities;
    }

    public List<Entity> getNearbyEntities(BoundingBox box) {
        return this.entities.stream().filter(entity -> entity.getBoundingBox().overlaps(box)).toList();
    }

    public <T extends Entity> List<T> getEntitiesByClass(Class<T> type) {
        return this.entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return (T) this.rules.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void setGameRule(GameRule<T> rule, T value) {
        this.rules.put(rule, value);
    }
}
