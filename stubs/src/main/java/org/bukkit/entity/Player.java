// Stand-in for the server API: a player as a command sender, keeping the messages it got.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public final class Player implements CommandSender {
    private final Set<String> permissions;
    private final List<Component> messages = new ArrayList<>();
    private boolean online = true;

    public Player(String... permissions) {
        this.permissions = Set.of(permissions);
    }

    @Override
    public boolean hasPermission(String name) {
        // Unlike the server, ignores permission defaults and op status.
        return this.permissions.contains(name);
    }

    public boolean isOnline() {
        return this.online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Only stored, unlike the server.
     */
    public void sendMessage(Component message) {
        this.messages.add(message);
    }

    public List<Component> getMessages() {
        return this.messages;
    }
}
