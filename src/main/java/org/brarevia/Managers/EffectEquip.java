/*
 * Watches consumed items and, when one is an effect item, stores that effect in the drinker's
 * primary or support slot through InfuseManager. To find the effect it compares the consumed stack
 * with DrainCommands.getEffectItem for every name in PRIMARIES and then SUPPORTS. If the target
 * slot is already filled, the drink is cancelled and the player is told which drain command
 * empties it.
 */
package org.brarevia.Managers;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.brarevia.Commands.DrainCommands;
import org.brarevia.Infuse;

/**
 * Equips an infuse when its effect potion is drunk: primaries into slot 1, supports into slot 2.
 */
public class EffectEquip implements Listener {

    /**
     * A name in PRIMARIES goes to slot 1 and one in SUPPORTS to slot 2, both here and in
     * /seteffect. The same names key the effect items and recipes.
     */
    public static final List<String> PRIMARIES = List.of("ender", "feather", "frost", "haste", "heart", "invis", "regen", "strength", "thunder");
    public static final List<String> SUPPORTS = List.of("emerald", "fire", "ocean", "speed");

    private final Infuse plugin;
    private final InfuseManager infuseManager;

    public EffectEquip(Infuse plugin, InfuseManager infuseManager) {
        this.plugin = plugin;
        this.infuseManager = infuseManager;
    }

    @EventHandler
    public void onDrink(PlayerItemConsumeEvent event) {
        // Custom model data is shared by some items, so the whole item is compared.
        String effect = null;
        for (String name : Stream.concat(PRIMARIES.stream(), SUPPORTS.stream()).toList()) {
            // The loop doesn't stop at a match, so if two items were similar the later name in the
            // joined order would win.
            if (DrainCommands.getEffectItem(name).isSimilar(event.getItem())) effect = name;
        }
        if (effect == null) return;

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        boolean primary = PRIMARIES.contains(effect);
        String current = primary ? infuseManager.getInfuse(uuid) : infuseManager.getSecondInfuse(uuid);

        if (current != null) {
            // Cancelling the consume event leaves the potion in the player's hand instead of using
            // it up.
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You already have an Effect equipped in slot " + (primary ? 1 : 2)
                    + ". Drain it first with " + (primary ? "/ldrain" : "/rdrain") + ".");
            return;
        }

        if (primary) {
            infuseManager.setInfuse(uuid, effect);
        } else {
            infuseManager.setSecondInfuse(uuid, effect);
        }
        player.sendMessage(ChatColor.GREEN + "You have equipped: " + effect);
    }
}
