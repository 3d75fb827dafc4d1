// Stand-in for the server API: an Enderman, 0.6 wide and 2.9 tall, eyes 2.55 above its feet.
package org.bukkit.entity;

import com.destroystokyo.paper.entity.Pathfinder;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public final class Enderman extends Entity {
    private final Pathfinder pathfinder = new Pathfinder(this);
    private BlockData carriedBlock;
    private Entity target;
    private boolean ai = true;

    public Enderman(Location location) {
        super(location);
    }

    @Override
    public BoundingBox getBoundingBox() {
        Vector feet = this.getLocation().toVector();
        return new BoundingBox(feet.x() - .3D, feet.y(), feet.z() - .3D, feet.x() + .3D, feet.y() + 2.9D, feet.z() + .3D);
    }

    public BlockData getCarriedBlock() {
        return this.carriedBlock;
    }

    public void setCarriedBlock(BlockData carriedBlock) {
        this.carriedBlock = carriedBlock;
    }

    public Entity getTarget() {
        return this.target;
    }

    public void setTarget(Entity target) {
        this.target = target;
    }

    public boolean hasAI() {
        return this.ai;
    }

    public void setAI(boolean ai) {
        this.ai = ai;
    }

    public Location getEyeLocation() {
        return this.getLocation().add(0D, 2.55D, 0D);
    }

    /** False when a solid block lies on the straight line from the eyes to the point. */
    public boolean hasLineOfSight(Location point) {
        Location eyes = this.getEyeLocation();
        Vector line = point.toVector().subtract(eyes.toVector());
        // Samples the line every tenth of a block and stops at any solid material; the server
        // ray-traces block shapes, so partial blocks can differ.
        int steps = (int) Math.ceil(Math.sqrt(line.lengthSquared()) * 10D);
        for (int step = 1; step <= steps; step++) {
            Location at = eyes.add(line.multiply((double) step / steps));
            if (this.getWorld().getBlockAt(at.getBlockX(), at.getBlockY(), at.getBlockZ()).isSolid()) {
                return false;
            }
        }
        return true;
    }

    public Pathfinder getPathfinder() {
        return this.pathfinder;
    }
}
