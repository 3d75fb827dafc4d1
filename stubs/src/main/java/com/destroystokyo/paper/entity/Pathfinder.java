// Stand-in for the server API: moving an Enderman puts it at the spot at once.
package com.destroystokyo.paper.entity;

import org.bukkit.Location;
import org.bukkit.entity.Enderman;

public final class Pathfinder {
    private final Enderman entity;

    public Pathfinder(Enderman entity) {
        this.entity = entity;
    }

    public void moveTo(Location location, double speed) {
        // Teleports at once, unlike Paper, which walks it there over ticks.
        this.entity.teleport(location);
    }

    public void stopPathfinding() {
    }
}
