/*
 * Builds and sends every online player's action bar each time run is called, by looking up both
 * infuse slots, asking Cooldowns whether an effect or a cooldown is running for slot 1 or slot 2,
 * and taking emojis and colors from GemManager. The primary slot's timer goes to the left of the
 * two emojis and the secondary slot's timer to the right. Nothing is kept between calls, so every
 * call rebuilds the bar from current state.
 */
package org.brarevia.Managers;

import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.brarevia.Infuse;

public class ActionBarManager extends BukkitRunnable {

    private Infuse plugin;
    private InfuseManager infuses;
    private GemManager gemManager;

    public ActionBarManager(Infuse plugin, InfuseManager infuses, GemManager gemManager) {
        this.plugin = plugin;
        this.infuses = infuses;
        this.gemManager = gemManager;
    }


    @Override
    public void run() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();

            String firstTime = "";
            // This is the same fallback glyph GemManager.getEmoji returns for unknown keys, so an
            // empty slot looks the same as an unrecognised infuse.
            String firstEmoji = "\uE001";
            String secondTime = "";
            String secondEmoji = "\uE001";

            // PRIMARY Ability
            String primary = infuses.getInfuse(uuid);
            if (primary != null) {
                ChatColor color = gemManager.getColor(primary);
                // A running effect is checked before a cooldown and shows its timer in the
                // infuse's own color, while a cooldown timer is white. Milliseconds are divided by
                // 1000 and truncated, so 65999 ms shows as 1:05.
                if (Cooldowns.isEffectActive(uuid, primary, 1)) {
                    long timeLeft = Cooldowns.getEffectTimeLeft(uuid, primary, 1) / 1000;
                    firstTime = formatTime(timeLeft, color, false);
                    firstEmoji = gemManager.getEmoji(primary);
                } else if (Cooldowns.isOnCooldown(uuid, primary, 1)) {
                    long timeLeft = Cooldowns.getCooldownTimeLeft(uuid, primary, 1) / 1000;
                    firstTime = formatTime(timeLeft, ChatColor.WHITE, false);
                    firstEmoji = gemManager.getEmoji(primary);
                } else {
                    // When neither an effect nor a cooldown is running, only the emoji is set and
                    // firstTime stays empty, so no left timer is added below.
                    firstEmoji = gemManager.getEmoji(primary);
                }
            }

            // SECONDARY Ability
            String support = infuses.getSecondInfuse(uuid);
            if (support != null) {
                ChatColor color = gemManager.getColor(support);
                // This uses the same precedence as the primary slot, but the Cooldowns lookups use
                // slot number 2.
                if (Cooldowns.isEffectActive(uuid, support, 2)) {
                    long timeLeft = Cooldowns.getEffectTimeLeft(uuid, support, 2) / 1000;
                    secondTime = formatTime(timeLeft, color, true);
                    secondEmoji = gemManager.getEmoji(support);
                } else if (Cooldowns.isOnCooldown(uuid, support, 2)) {
                    long timeLeft = Cooldowns.getCooldownTimeLeft(uuid, support, 2) / 1000;
                    secondTime = formatTime(timeLeft, ChatColor.WHITE, true);
                    secondEmoji = gemManager.getEmoji(support);
                } else {
                    secondEmoji = gemManager.getEmoji(support);
                }
            }

            // Structure
            StringBuilder actionBar = new StringBuilder();

            // Left outside
            if (!firstTime.isEmpty()) {
                // The two-space gap is added only when a timer exists, so an idle bar is just the
                // two emojis separated by one space.
                actionBar.append(firstTime).append("  ");
            }

            // Emojis in the middle
            actionBar.append(firstEmoji).append(" ");
            actionBar.append(secondEmoji);

            // Right outside
            if (!secondTime.isEmpty()) {
                actionBar.append("  ").append(secondTime);
            }

            String finalMessage = actionBar.toString().trim();
            // fromLegacyText turns the color and bold codes embedded by ChatColor into chat
            // components.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(finalMessage));
        }
    }

    // Formats seconds as bold m:ss in the given color
    private String formatTime(long totalSeconds, ChatColor color, boolean rightAlign) {
        // For example, 125 seconds gives 2 minutes and 5 seconds, which %02d pads to 2:05. Minutes
        // are neither padded nor capped, so 3600 gives 60:00.
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        String timeString = minutes + ":" + String.format("%02d", seconds);

        if (rightAlign) {
            // The empty string makes this string concatenation of the two ChatColor values. RESET
            // ends the bold and color so the spaces and emoji after the timer are not styled.
            return color + "" + ChatColor.BOLD + timeString + ChatColor.RESET;
        }
        return color + "" + ChatColor.BOLD + timeString + ChatColor.RESET;
    }
}
