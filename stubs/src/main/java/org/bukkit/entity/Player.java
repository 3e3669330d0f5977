// Stand-in for the Paper 1.21 API: a player, who keeps and prints the messages and action bars sent to them.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {

    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final List<String> actionBars = new ArrayList<>();
    private final Spigot spigot = new Spigot();
    private boolean op;
    private boolean sneaking;

    /** The UUID follows from the name, so a player keeps it across restarts, as offline servers do. */
    public Player(String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    /**
     * Every permission follows op here; Paper also checks defaults and attachments.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return true;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /**
     * Does nothing here; Paper sends the sound to the player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public void playSound(Entity entity, Sound sound, float volume, float pitch) {
    }

    public Spigot spigot() {
        return spigot;
    }

    /** Host side: every chat message sent to this player, with its colour codes. */
    public List<String> getMessages() {
        return messages;
    }

    /** Host side: every action bar sent to this player, as legacy text with its colour codes. */
    public List<String> getActionBars() {
        return actionBars;
    }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            actionBars.add(TextComponent.toLegacyText(components));
            System.out.println("[" + name + " action bar] " + TextComponent.toPlainText(components));
        }
    }
}
