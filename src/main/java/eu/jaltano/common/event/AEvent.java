package eu.jaltano.common.event;

import org.bukkit.event.Event;

/**
 * Lasers enigma MUST HAVE event API
 */
public abstract class AEvent extends Event {

}
