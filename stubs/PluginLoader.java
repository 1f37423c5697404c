// Stand-in for the server's plugin API: a plain replacement written from msgMe's calls, not the real server.

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Keeps the listeners that plugins register and hands them the players' joins, commands and quits. */
public class PluginLoader {
    public enum Hook { COMMAND, LOGIN, DISCONNECT }

    private final Map<Hook, List<PluginListener>> listeners = new EnumMap<>(Hook.class);

    public void addListener(Hook hook, PluginListener listener, Plugin plugin, PluginListener.Priority priority) {
        listeners.computeIfAbsent(hook, h -> new ArrayList<>()).add(listener);
    }

    /** The host's part: runs the listeners of the hook; true when one of them handled the command. */
    boolean call(Hook hook, Player player, String[] command) {
        for (PluginListener listener : listeners.getOrDefault(hook, List.of())) {
            if (hook == Hook.LOGIN) {
                listener.onLogin(player);
            } else if (hook == Hook.DISCONNECT) {
                listener.onDisconnect(player);
            } else if (listener.onCommand(player, command)) {
                return true;
            }
        }
        return false;
    }
}
