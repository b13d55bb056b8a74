// Stand-in for BetonQuest (org.betonquest.betonquest), which no registry here serves.
package org.betonquest.betonquest.api.quest.event;

/**
 * Builds quest events run for a player. Nothing in the stand-in builds them.
 */
public interface EventFactory {
}
