// Stand-in for the server's plugin API: a plain replacement written from msgMe's calls, not the real server.

import java.util.List;

/** An online player; what they are sent is printed on standard output. */
public class Player {
    private final String name;
    private final List<String> groups;

    Player(String name, List<String> groups) {
        this.name = name;
        this.groups = groups;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public String getColor() {
        return "§f";
    }

    public boolean isAdmin() {
        return isInGroup("admins");
    }

    public boolean isInGroup(String group) {
        return groups.contains(group);
    }

    /** Runs the text as if the player had typed it. */
    public void command(String text) {
        String[] split = text.split(" ");
        if (etc.getLoader().call(PluginLoader.Hook.COMMAND, this, split)) {
            return;
        }
        if (split[0].equalsIgnoreCase("/help")) {
            etc.getInstance().commands.forEach((command, description) -> sendMessage(command + description));
        } else {
            sendMessage("Unknown command: " + split[0]);
        }
    }
}
