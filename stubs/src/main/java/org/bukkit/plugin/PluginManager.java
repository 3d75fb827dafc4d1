// Stand-in for the server API: registers listeners and calls their @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {
    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods count, unlike the server, which also registers non-public declared
        // ones.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null) {
                method.setAccessible(true);
                this.handlers.add(new Handler(plugin, listener, method, info));
            }
        }
        this.handlers.sort(Comparator.comparing(handler -> handler.info.priority()));
    }

    public void unregisterAll(Plugin plugin) {
        this.handlers.removeIf(handler -> handler.plugin == plugin);
    }

    /** Runs the handlers that take the event in priority order, minus those that skip it once cancelled. */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(this.handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)
                    || handler.info.ignoreCancelled() && event instanceof Cancellable cancellable
                    && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException exception) {
                // Unlike the server, which logs handler exceptions and continues, this throws.
                throw new IllegalStateException("Could not pass event to " + handler.method, exception);
            }
        }
    }

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {
    }
}
