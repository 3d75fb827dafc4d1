// Stand-in for the server API: the game rules that the plugin reads.
package org.bukkit;

public final class GameRules {
    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>(true);

    private GameRules() {
    }
}
