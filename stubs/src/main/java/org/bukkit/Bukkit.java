// Stand-in for the server API: parses block data strings.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public final class Bukkit {
    private Bukkit() {
    }

    public static BlockData createBlockData(String data) {
        if (!data.matches("minecraft:[a-z_]+(\\[[^\\]]*])?")) {
            throw new IllegalArgumentException("Could not parse block data: " + data);
        }
        // getAsString echoes the input; the server lists every state.
        return new BlockData(Material.valueOf(data.replaceAll("minecraft:|\\[.*", "").toUpperCase(Locale.ROOT)), data);
    }
}
