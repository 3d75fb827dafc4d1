/*
 * Registers a help topic for the plugin whose text comes from help.txt in the jar, with line
 * endings normalized and '&' color codes translated. Text wrapped in [admin:permission] and
 * [/admin] markers is kept only for senders holding that permission, and the markers themselves
 * are always removed. Players get the filtered text plus a clickable link line sent by a scheduled
 * task, while other senders get the links appended as plain text.
 */
package io.github.quadetec.reduceendermanworlddmg;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.help.HelpTopic;
import org.bukkit.plugin.Plugin;

final class HelpGuide extends HelpTopic {
    static final String REPOSITORY = "https://code.example/server-plugins";

    /**
     * Group 1 is the permission and group 2 the body; (?s) lets the body span lines, the optional
     * line breaks after each marker are removed with it so hidden blocks leave no blank line, and
     * the lazy match closes at the nearest [/admin], so blocks cannot nest.
     */
    private static final Pattern ADMIN_BLOCK =
            Pattern.compile("(?s)\\[admin:([^\\]]+)]\\R?(.*?)\\[/admin]\\R?");

    private final Plugin plugin;
    private final String guideUrl;
    private final String text;

    private HelpGuide(Plugin plugin, String folder, String text) {
        this.plugin = plugin;
        this.guideUrl = REPOSITORY + "/tree/main/" + folder;
        this.text = text;
        // The topic is named after the plugin; a null plugin description becomes an empty short
        // text.
        this.name = plugin.getName();
        this.shortText = Objects.requireNonNullElse(plugin.getPluginMeta().getDescription(), "");
        this.fullText = text;
    }

    static HelpGuide register(Plugin plugin, String folder) {
        HelpGuide guide = new HelpGuide(plugin, folder, load(plugin));
        plugin.getServer().getHelpMap().addTopic(guide);
        return guide;
    }

    /**
     * A missing resource or read failure becomes IllegalStateException, so register fails on a bad
     * jar.
     */
    private static String load(Plugin plugin) {
        try (InputStream input = plugin.getResource("help.txt")) {
            if (input == null) {
                throw new IllegalStateException("Missing help.txt in plugin jar");
            }

            String text = new String(input.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("\r\n", "\n")
                    .strip();
            return ChatColor.translateAlternateColorCodes('&', text);
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read help.txt", exception);
        }
    }

    String guideUrl() {
        return this.guideUrl;
    }

    @Override
    public boolean canSee(CommandSender sender) {
        // With no amended permission set, every sender can see the topic.
        return this.amendedPermission == null || sender.hasPermission(this.amendedPermission);
    }

    @Override
    public String getFullText(CommandSender sender) {
        String visible = this.textFor(sender);
        if (sender instanceof Player player) {
            if (this.plugin.isEnabled()) {
                // The link line goes out as a separate component message from a scheduled task,
                // skipped when the plugin is disabled or the player has left by then.
                this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
                    if (player.isOnline()) {
                        player.sendMessage(this.links());
                    }
                });
            }
            return visible;
        }

        return visible
                + '\n' + ChatColor.GOLD + "Full guide: " + ChatColor.WHITE + this.guideUrl
                + '\n' + ChatColor.GOLD + "Report an issue: " + ChatColor.WHITE + REPOSITORY + "/issues";
    }

    /**
     * Example: "[admin:a.b]\nSecret\n[/admin]\nEnd" gives "End" for a sender without a.b and
     * "Secret\nEnd" for one with it.
     */
    String textFor(CommandSender sender) {
        Matcher matcher = ADMIN_BLOCK.matcher(this.text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String body = sender.hasPermission(matcher.group(1).strip())
                    ? Matcher.quoteReplacement(matcher.group(2))
                    : "";
            matcher.appendReplacement(result, body);
        }
        matcher.appendTail(result);
        return result.toString().strip();
    }

    Component links() {
        return Component.text(this.plugin.getName() + ": ", NamedTextColor.GOLD)
                .append(link("[Full guide on GitHub]", this.guideUrl, NamedTextColor.AQUA))
                .append(Component.text(" "))
                .append(link("[Report an issue]", REPOSITORY + "/issues", NamedTextColor.YELLOW));
    }

    /**
     * Underlined, opens the URL on click and shows it on hover.
     */
    private static Component link(String text, String url, NamedTextColor color) {
        return Component.text(text, color)
                .decorate(TextDecoration.UNDERLINED)
                .clickEvent(ClickEvent.openUrl(url))
                .hoverEvent(Component.text(url));
    }
}
