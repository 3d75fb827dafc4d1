// Stand-in for the server API: one topic of /help.
package org.bukkit.help;

import org.bukkit.command.CommandSender;

public abstract class HelpTopic {
    protected String name;
    protected String shortText;
    protected String fullText;
    protected String amendedPermission;

    public String getName() {
        return this.name;
    }

    public abstract boolean canSee(CommandSender sender);

    public abstract String getFullText(CommandSender sender);
}
