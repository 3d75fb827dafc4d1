// Stand-in for the server API: a key made of a namespace and a name, equal by both.
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
}
