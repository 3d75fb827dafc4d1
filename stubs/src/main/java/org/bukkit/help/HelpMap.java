// Stand-in for the server API: the /help topics by name.
package org.bukkit.help;

import java.util.HashMap;
import java.util.Map;

public final class HelpMap {
    private final Map<String, HelpTopic> topics = new HashMap<>();

    public void addTopic(HelpTopic topic) {
        // A topic with the same name replaces the old one, while the server keeps the first.
        this.topics.put(topic.getName(), topic);
    }

    public HelpTopic getHelpTopic(String name) {
        return this.topics.get(name);
    }
}
