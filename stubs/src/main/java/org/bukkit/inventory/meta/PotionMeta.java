// Stand-in for the Paper 1.21 API: the meta of a potion, with its colour.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.Color;

public class PotionMeta extends ItemMeta {

    private Color color;

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(((PotionMeta) other).color, color);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public PotionMeta clone() {
        return (PotionMeta) super.clone();
    }
}
