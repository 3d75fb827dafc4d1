// Stand-in for the server API: the faces of a block that the plugin steps across.
package org.bukkit.block;

public enum BlockFace {
    DOWN(-1);

    final int modY;

    BlockFace(int modY) {
        this.modY = modY;
    }
}
