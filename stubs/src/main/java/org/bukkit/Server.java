// Stand-in for the server API: the worlds and services, and loading a plugin as a server does.
package org.bukkit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.help.HelpMap;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    private final List<World> worlds = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final HelpMap helpMap = new HelpMap();

    public World createWorld() {
        World world = new World();
        this.worlds.add(world);
        return world;
    }

    public World getWorld(UUID uid) {
        return this.worlds.stream().filter(world -> world.getUID().equals(uid)).findFirst().orElse(null);
    }

    public List<World> getWorlds() {
        return this.worlds;
    }

    public PluginManager getPluginManager() {
        return this.pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return this.scheduler;
    }

    public HelpMap getHelpMap() {
        return this.helpMap;
    }

    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream input = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(input);
        }
        // Reads only main from plugin.yml; depend, softdepend and load order go unread, unlike on
        // a server.
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description);
        plugin.setEnabled(true);
        return plugin;
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        this.scheduler.cancelTasks(plugin);
        this.pluginManager.unregisterAll(plugin);
    }
}
