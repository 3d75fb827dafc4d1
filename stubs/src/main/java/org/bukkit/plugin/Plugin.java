// Stand-in for the server API: a plugin, set up by Server.loadPlugin.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;

public abstract class Plugin {
    private Server server;
    private Map<String, Object> description;
    private boolean enabled;

    public final void init(Server server, Map<String, Object> description) {
        this.server = server;
        this.description = description;
    }

    public String getName() {
        return (String) this.description.get("name");
    }

    public PluginMeta getPluginMeta() {
        return () -> (String) this.description.get("description");
    }

    public Server getServer() {
        return this.server;
    }

    public Logger getLogger() {
        return Logger.getLogger(this.getName());
    }

    public InputStream getResource(String filename) {
        return this.getClass().getClassLoader().getResourceAsStream(filename);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        // Unlike the server, calls onEnable or onDisable even when the state does not change.
        this.enabled = enabled;
        if (enabled) {
            this.onEnable();
        } else {
            this.onDisable();
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
