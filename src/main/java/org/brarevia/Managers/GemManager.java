/*
 * Builds each online player's action bar from their primary and support infuses. The centre shows
 * one glyph per infuse. A bold minutes:seconds timer sits beside a glyph when that infuse has an
 * active effect or is on cooldown. run reads the two infuse names from InfuseManager, asks
 * Cooldowns about slot 1 and slot 2, then looks up glyphs and colours in two static maps keyed by
 * the same names. stripAllColors is a separate helper that removes legacy colour codes from text.
 */
package org.brarevia.Managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.brarevia.Infuse;

/**
 * Each call to run makes a single pass over the online players, so the bar only changes as often
 * as this task is run by the scheduler.
 */
public class GemManager extends BukkitRunnable {

    private Infuse plugin;
    private InfuseManager infuses;

    public GemManager(Infuse plugin, InfuseManager infuses) {
        this.plugin = plugin;
        this.infuses = infuses;
    }

    /**
     * Removes hex, §x-chain and single § codes in one pass. The §x alternative removes the whole
     * chain, x included, so §x§F§F§0§0§0§0Hi becomes Hi. The single-code class alone would leave
     * the x, because x is not in it.
     */
    public String stripAllColors(String input) {
        if (input == null) return null;

        // Match §#RRGGBB, §x chains or single § codes
        Pattern pattern = Pattern.compile("(§#[0-9a-fA-F]{6})|(§x(§[0-9a-fA-F]){6})|(§[0-9a-fk-orA-FK-OR])");

        // Replace everything that matches with nothing
        return pattern.matcher(input).replaceAll("");
    }
    public void run(){
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID uuid = player.getUniqueId();
            // With no infuse in a slot, its glyph stays BASE_CHAR and its timer stays empty, so
            // the bar always shows two glyphs.
            String firstTime = "";
            String firstEmoji = BASE_CHAR;
            String secondTime = "";
            String secondEmoji = BASE_CHAR;

            // --- Primary Infuse ---
            String primary = infuses.getInfuse(uuid);
            if (primary != null) {
                ChatColor color = getColor(primary);
                // An active effect takes precedence over a cooldown and is drawn in the infuse's
                // colour. Slot 1 holds primary state in Cooldowns and slot 2 holds support state.
                if (Cooldowns.isEffectActive(uuid, primary, 1)) {
                    // Integer division truncates, so a value of 1999 becomes 1 and shows as 0:01.
                    long timeLeft = Cooldowns.getEffectTimeLeft(uuid, primary, 1) / 1000; // seconds
                    firstTime = formatTime(timeLeft, color, false);
                    firstEmoji = getEmoji(primary);
                } else if (Cooldowns.isOnCooldown(uuid, primary, 1)) {
                    long timeLeft = Cooldowns.getCooldownTimeLeft(uuid, primary, 1) / 1000; // seconds
                    // Cooldown timers are white whatever the infuse's colour.
                    firstTime = formatTime(timeLeft, ChatColor.WHITE, false);
                    firstEmoji = getEmoji(primary);
                } else {
                    // Neither active nor cooling down, so only the glyph is shown, with no timer.
                    firstEmoji = getEmoji(primary);
                }
            }

            // --- Support Infuse ---
            String support = infuses.getSecondInfuse(uuid);
            if (support != null) {
                ChatColor color = getColor(support);
                // Same precedence as the primary block, checked against slot 2. The resulting
                // timer goes on the right of the bar.
                if (Cooldowns.isEffectActive(uuid, support, 2)) {
                    long timeLeft = Cooldowns.getEffectTimeLeft(uuid, support, 2) / 1000;
                    secondTime = formatTime(timeLeft, color, true);
                    secondEmoji = getEmoji(support);
                } else if (Cooldowns.isOnCooldown(uuid, support, 2)) {
                    long timeLeft = Cooldowns.getCooldownTimeLeft(uuid, support, 2) / 1000;
                    secondTime = formatTime(timeLeft, ChatColor.WHITE, true);
                    secondEmoji = getEmoji(support);
                } else {
                    secondEmoji = getEmoji(support);
                }
            }

            // --- Build Action Bar ---
            StringBuilder actionBar = new StringBuilder();

            // The layout is [timer  ]glyph glyph[  timer]. For example, a primary cooling with 65
            // seconds left and no support gives white bold 1:05, two spaces, the primary glyph, a
            // space, then BASE_CHAR.
            if (!firstTime.isEmpty()) {
                actionBar.append(firstTime).append("  "); // only left side
            }

            // Both emojis always in the center
            actionBar.append(firstEmoji).append(" ");
            actionBar.append(secondEmoji);

            if (!secondTime.isEmpty()) {
                actionBar.append("  ").append(secondTime); // only right side
            }

            // TextComponent.fromLegacyText below turns the § codes in this string, including hex
            // colours, into component formatting.
            String finalMessage = actionBar.toString().trim();

            // Send to player
            player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(finalMessage)
            );
        }
    }


    // Map each infuse to its emoji
    private static final Map<String, String> emoji = new HashMap<>();

    static {
        // Keys must equal the infuse names InfuseManager stores. Any other name falls back to
        // BASE_CHAR through getEmoji.
        emoji.put("strength", "\uE002");
        emoji.put("heart", "\uE003");
        emoji.put("haste", "\uE004");
        emoji.put("invis", "\uE005");
        emoji.put("feather", "\uE006");
        emoji.put("frost", "\uE007");
        emoji.put("thunder", "\uE008");
        emoji.put("regen", "\uE009");
        emoji.put("ender", "\uE027");
        emoji.put("strengthspark", "\uE014");
        emoji.put("heartspark", "\uE015");
        emoji.put("hastespark", "\uE016");
        emoji.put("invisspark", "\uE017");
        emoji.put("featherspark", "\uE018");
        emoji.put("frostspark", "\uE019");
        emoji.put("thunderspark", "\uE020");
        emoji.put("regenspark", "\uE021");
        emoji.put("enderspark", "\uE026");

        emoji.put("ocean", "\uE010");
        emoji.put("fire", "\uE011");
        emoji.put("emerald", "\uE012");
        emoji.put("speed", "\uE013");
        emoji.put("oceanspark", "\uE022");
        emoji.put("firespark", "\uE023");
        emoji.put("emeraldspark", "\uE024");
        emoji.put("speedspark", "\uE025");
    }

    // Fallback character for unknown infuses
    private static final String BASE_CHAR = "\uE001";

    // Map each infuse to its color
    private static final Map<String, ChatColor> colour = new HashMap<>();
    static {
        // Base infuses map to white, so their active-effect timers look the same as cooldown
        // timers. Only the spark variants get a distinct hex colour.
        colour.put("feather", ChatColor.WHITE);
        colour.put("featherspark", ChatColor.of("#FEFDFE"));
        colour.put("speed", ChatColor.WHITE);
        colour.put("speedspark", ChatColor.of("#FFEE8C"));
        colour.put("emerald", ChatColor.WHITE);
        colour.put("emeraldspark", ChatColor.of("#88E788"));
        colour.put("haste", ChatColor.WHITE);
        colour.put("hastespark", ChatColor.of("#D98D32"));
        colour.put("strength", ChatColor.WHITE);
        colour.put("strengthspark", ChatColor.of("#B21920"));
        colour.put("heart", ChatColor.WHITE);
        colour.put("heartspark", ChatColor.of("#E504B8"));
        colour.put("invis", ChatColor.WHITE);
        colour.put("invisspark", ChatColor.of("#9F4AC1"));
        colour.put("ocean", ChatColor.WHITE);
        colour.put("oceanspark", ChatColor.of("#3F73CC"));
        colour.put("fire", ChatColor.WHITE);
        colour.put("firespark", ChatColor.of("#D5331E"));
        colour.put("regen", ChatColor.WHITE);
        colour.put("regenspark", ChatColor.of("#F9D3D6"));
        colour.put("frost", ChatColor.WHITE);
        colour.put("frostspark", ChatColor.of("#8EDFE7"));
        colour.put("thunder", ChatColor.WHITE);
        colour.put("thunderspark", ChatColor.of("#25695F"));
        colour.put("ender", ChatColor.WHITE);
        colour.put("enderspark", ChatColor.of("#961D89"));
    }

    /**
     * Unknown names return BASE_CHAR rather than null, so run can append the result directly.
     */
    String getEmoji(String key) {
        return emoji.getOrDefault(key, BASE_CHAR);
    }

    private String formatTime(long totalSeconds, ChatColor color, boolean rightAlign) {
        // Seconds are zero-padded but minutes are not capped, so 3725 seconds gives 62:05.
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        String timeString = minutes + ":" + String.format("%02d", seconds);

        // Bold time text in the given color
        if (rightAlign) {
            // RESET after the time stops the bold and the colour from carrying over into the
            // glyphs appended after it.
            return color.toString() + ChatColor.BOLD + timeString + ChatColor.RESET;
        } else {
            return color.toString() + ChatColor.BOLD + timeString + ChatColor.RESET;
        }
    }

    /**
     * Names missing from colour show their active-effect timer in gray.
     */
    ChatColor getColor(String key) {
        return colour.getOrDefault(key, ChatColor.GRAY);
    }

}
