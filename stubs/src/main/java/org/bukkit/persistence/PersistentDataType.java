// Stand-in for the server API: the type of a value in persistent data.
package org.bukkit.persistence;

public record PersistentDataType<Z>(Class<Z> type) {
    public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
}
