// Stand-in for the server API: the few materials that the plugin, the example and the tests use.
package org.bukkit;

public enum Material {
    AIR, WATER, STONE, DIRT, GRASS_BLOCK, OAK_STAIRS;

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return this != AIR && this != WATER;
    }
}
