// Stand-in for the server API: a point in a world that never changes.
package org.bukkit;

import org.bukkit.util.Vector;

public record Location(World getWorld, double x, double y, double z) {
    public int getBlockX() {
        return (int) Math.floor(this.x);
    }

    public int getBlockY() {
        return (int) Math.floor(this.y);
    }

    public int getBlockZ() {
        return (int) Math.floor(this.z);
    }

    /**
     * Returns a new Location; Bukkit's add changes this one and returns it.
     */
    public Location add(double x, double y, double z) {
        return new Location(this.getWorld(), this.x + x, this.y + y, this.z + z);
    }

    public Location add(Vector vector) {
        return this.add(vector.x(), vector.y(), vector.z());
    }

    public Location subtract(double x, double y, double z) {
        return this.add(-x, -y, -z);
    }

    @Override
    public Location clone() {
        return this;
    }

    public double distanceSquared(Location other) {
        return this.toVector().distanceSquared(other.toVector());
    }

    public Vector toVector() {
        return new Vector(this.x, this.y, this.z);
    }
}
