// Stand-in for the Paper 1.21 API: an item's display name, lore, custom model data, flags and
// persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    public void addItemFlags(ItemFlag... added) {
        flags.addAll(List.of(added));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && other.getClass() == getClass() && Objects.equals(meta.displayName, displayName)
                && Objects.equals(meta.lore, lore) && Objects.equals(meta.customModelData, customModelData) && meta.flags.equals(flags)
                && meta.data.equals(data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData);
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.flags = EnumSet.copyOf(flags);
            copy.data = data.copy();
            copy.setLore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
