/*
 * Checks that enabling the plug-in writes player_effects.yml under its Infuse data folder and
 * gives each of ten listed commands an executor. It also checks that a player equipped with haste
 * has the HASTE potion effect again after a restart.
 */
package org.brarevia;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class StartupTest extends PluginTest {

    @Test
    void enableCreatesTheDataAndWiresEveryCommand() {
        assertTrue(new File(plugins, "Infuse/player_effects.yml").isFile());
        for (String name : new String[] {"infuses", "lspark", "rspark", "ldrain", "rdrain", "cooldown", "seteffect", "cleareffect", "trust", "untrust"}) {
            assertNotNull(plugin.getCommand(name).getExecutor(), name);
        }
    }

    @Test
    void anInfuseSurvivesARestart() throws Exception {
        Player alex = equip("Alex", "haste");
        restart();
        // One tick runs the due scheduler tasks before the check.
        server.tick(1);
        assertTrue(alex.hasPotionEffect(PotionEffectType.HASTE));
    }
}
