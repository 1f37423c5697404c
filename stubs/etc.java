// Stand-in for the server's plugin API: a plain replacement written from msgMe's calls, not the real server.

import java.util.LinkedHashMap;
import java.util.Map;

/** The running server's shared parts; Server.main starts a new one. */
public class etc {
    static etc instance;

    final PluginLoader loader = new PluginLoader();
    final Server server = new Server();
    /** Help entries, command to description, listed by a typed /help that no plugin handles. */
    final Map<String, String> commands = new LinkedHashMap<>();

    public static etc getInstance() {
        return instance;
    }

    public static PluginLoader getLoader() {
        return instance.loader;
    }

    public static Server getServer() {
        return instance.server;
    }

    public void addCommand(String command, String description) {
        commands.put(command, description);
    }
}
