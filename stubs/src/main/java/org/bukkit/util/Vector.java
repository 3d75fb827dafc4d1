// Stand-in for the server API: a vector of three doubles that never changes.
package org.bukkit.util;

public record Vector(double x, double y, double z) {
    /**
     * New vectors are returned; the server's methods change the vector in place.
     */
    public Vector add(Vector other) {
        return new Vector(this.x + other.x, this.y + other.y, this.z + other.z);
    }

    public Vector subtract(Vector other) {
        return this.add(other.multiply(-1D));
    }

    public Vector multiply(double factor) {
        return new Vector(this.x * factor, this.y * factor, this.z * factor);
    }

    public Vector setY(double y) {
        return new Vector(this.x, y, this.z);
    }

    public double lengthSquared() {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }

    public Vector normalize() {
        return this.multiply(1D / Math.sqrt(this.lengthSquared()));
    }

    public double distanceSquared(Vector other) {
        return this.subtract(other).lengthSquared();
    }
}
