// Stand-in for the server API: a block's material with its full data string.
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material getMaterial, String getAsString) {
    @Override
    public BlockData clone() {
        // Returns itself, unlike Bukkit, which copies; this record cannot change.
        return this;
    }
}
