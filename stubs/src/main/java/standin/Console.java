// Stand-in host: a console that boots the stand-in server, enables the plug-in from its
// descriptor and reads typed lines. Not part of the plug-in.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.enablePlugin(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                run(server, line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        server.disablePlugin();
    }

    /** Runs one line: join, op, tick, a command, or a player's click, drink, hit or status. */
    static void run(Server server, String line) {
        if (line.isEmpty()) {
            return;
        }
        String[] words = line.split("\\s+");
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line);
            return;
        }
        switch (words[0]) {
            case "join" -> server.join(words[1]);
            case "op" -> player(words[1]).setOp(true);
            case "tick" -> server.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            default -> {
                Player player = player(words[0]);
                String verb = words.length > 1 ? words[1] : "";
                if (verb.startsWith("/")) {
                    server.dispatchCommand(player, line.substring(words[0].length()));
                } else if (verb.equals("click")) {
                    server.click(player, Integer.parseInt(words[2]));
                } else if (verb.equals("drink")) {
                    server.drink(player);
                } else if (verb.equals("hit")) {
                    player(words[2]).damage(player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getBaseValue(), player);
                } else if (verb.equals("status")) {
                    status(player);
                } else {
                    System.out.println("Unknown verb: " + verb);
                }
            }
        }
    }

    private static Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private static void status(Player player) {
        StringBuilder items = new StringBuilder();
        for (int slot = 0; slot < player.getInventory().getSize(); slot++) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item != null && item.getAmount() > 0) {
                items.append(items.length() == 0 ? "" : ", ").append(item);
            }
        }
        System.out.println("[" + player.getName() + " status] health " + player.getHealth() + "/"
                + player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue()
                + ", attack base " + player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getBaseValue()
                + ", effects " + player.getActivePotionEffects() + ", items [" + items + "]");
    }
}
