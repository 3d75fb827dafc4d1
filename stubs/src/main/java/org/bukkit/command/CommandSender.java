// Stand-in for the server API: who sends a command, and what it may do.
package org.bukkit.command;

public interface CommandSender {
    boolean hasPermission(String name);
}
