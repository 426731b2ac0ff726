// Stand-in for NeoForge: posted on every server tick.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    /** Posted at the end of a tick. */
    public static class Post extends ServerTickEvent {
    }
}
