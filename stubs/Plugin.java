// Stand-in for the server's plugin API: a plain replacement written from msgMe's calls, not the real server.

/** What the server loads: it calls enable() and initialize() at start and disable() at the end. */
public abstract class Plugin {
    public abstract void enable();

    public abstract void disable();

    public abstract void initialize();
}
