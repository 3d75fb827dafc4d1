// Stand-in for the server API: an axis-aligned box.
package org.bukkit.util;

import org.bukkit.block.Block;

public record BoundingBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public static BoundingBox of(Block block) {
        return new BoundingBox(block.getX(), block.getY(), block.getZ(),
                block.getX() + 1D, block.getY() + 1D, block.getZ() + 1D);
    }

    public BoundingBox expand(double x, double y, double z) {
        // Returns a new box, whereas the server's box is changed in place.
        return new BoundingBox(this.minX - x, this.minY - y, this.minZ - z, this.maxX + x, this.maxY + y, this.maxZ + z);
    }

    public boolean overlaps(BoundingBox other) {
        return this.minX < other.maxX && other.minX < this.maxX && this.minY < other.maxY && other.minY < this.maxY
                && this.minZ < other.maxZ && other.minZ < this.maxZ;
    }
}
