// Stand-in for the server API: a game rule and its default value.
package org.bukkit;

public record GameRule<T>(T defaultValue) {
}
