// Stand-in for the server API: values kept on an entity by key, as a server saves them with it.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) {
        this.values.put(key, value);
    }

    public <Z> Z get(NamespacedKey key, PersistentDataType<Z> type) {
        // A value of another type throws ClassCastException here, where Bukkit throws
        // IllegalArgumentException.
        return type.type().cast(this.values.get(key));
    }

    public boolean has(NamespacedKey key, PersistentDataType<?> type) {
        return type.type().isInstance(this.values.get(key));
    }

    public void remove(NamespacedKey key) {
        this.values.remove(key);
    }
}
