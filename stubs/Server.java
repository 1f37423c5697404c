// Stand-in for the server's plugin API: a plain replacement written from msgMe's calls, not the real server.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The players online, in join order; main is a console server that loads msgMe and runs typed lines. */
public class Server {
    private static final Logger log = Logger.getLogger("Minecraft");
    private final List<Player> players = new ArrayList<>();

    public List<Player> getPlayerList() {
        return players;
    }

    public Player getPlayer(String name) {
        for (Player player : players) {
            if (player.getName().equals(name)) {
                return player;
            }
        }
        return null;
    }

    /** Reads "join NAME [GROUP ...]", "quit NAME" and "NAME /command words..." lines until the input ends. */
    public static void main(String[] args) throws IOException {
        etc.instance = new etc();
        Plugin plugin = new msgMe();
        plugin.enable();
        plugin.initialize();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                etc.getServer().run(line.trim());
            } catch (RuntimeException e) {
                log.log(Level.SEVERE, "Exception on the line: " + line, e);
            }
        }
        plugin.disable();
    }

    private void run(String line) {
        String[] words = line.split(" ");
        if (words.length < 2) {
            System.out.println("Lines: join NAME [GROUP ...] | quit NAME | NAME /command words...");
        } else if (words[0].equals("join")) {
            Player player = new Player(words[1], Arrays.asList(words).subList(2, words.length));
            players.add(player);
            etc.getLoader().call(PluginLoader.Hook.LOGIN, player, null);
        } else {
            Player player = getPlayer(words[0].equals("quit") ? words[1] : words[0]);
            if (player == null) {
                System.out.println("No player online of that name.");
            } else if (words[0].equals("quit")) {
                etc.getLoader().call(PluginLoader.Hook.DISCONNECT, player, null);
                players.remove(player);
            } else {
                player.command(line.substring(words[0].length() + 1));
            }
        }
    }
}
