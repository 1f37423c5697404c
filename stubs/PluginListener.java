// Stand-in for the server's plugin API: a plain replacement written from msgMe's calls, not the real server.

/** Receives the hooks it was registered for; the defaults do nothing. */
public class PluginListener {
    public enum Priority { MEDIUM }

    /** Returns true when the command was handled. */
    public boolean onCommand(Player player, String[] split) {
        return false;
    }

    public void onLogin(Player player) {
    }

    public void onDisconnect(Player player) {
    }
}
