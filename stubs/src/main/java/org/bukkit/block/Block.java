// Stand-in for the server API: one block of a world, whose data the world holds.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public record Block(World getWorld, int getX, int getY, int getZ) {
    public Location getLocation() {
        return new Location(this.getWorld(), this.getX(), this.getY(), this.getZ());
    }

    public boolean isEmpty() {
        return this.getBlockData().getMaterial().isAir();
    }

    public boolean isSolid() {
        return this.getBlockData().getMaterial().isSolid();
    }

    public Block getRelative(BlockFace face) {
        return this.getWorld().getBlockAt(this.getX(), this.getY() + face.modY, this.getZ());
    }

    public boolean canPlace(BlockData data) {
        // Always true here; Bukkit checks whether the data may be placed at this spot.
        return true;
    }

    public BlockData getBlockData() {
        return this.getWorld().getBlockData(this.getX(), this.getY(), this.getZ());
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        this.getWorld().setBlockData(this.getX(), this.getY(), this.getZ(), data);
    }
}
