// Stand-in for the server API: an entity with an id, a place in a world and persistent data.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;

public abstract class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private boolean removed;

    protected Entity(Location location) {
        this.location = location;
        location.getWorld().getEntities().add(this);
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public World getWorld() {
        return this.location.getWorld();
    }

    public Location getLocation() {
        return this.location;
    }

    public abstract BoundingBox getBoundingBox();

    public PersistentDataContainer getPersistentDataContainer() {
        return this.data;
    }

    public void teleport(Location location) {
        this.getWorld().getEntities().remove(this);
        this.location = location;
        this.getWorld().getEntities().add(this);
    }

    public void remove() {
        this.getWorld().getEntities().remove(this);
        this.removed = true;
    }

    /**
     * True only after remove here; the server also counts an entity dead once its health runs out.
     */
    public boolean isDead() {
        return this.removed;
    }

    public boolean isValid() {
        return !this.removed;
    }
}
