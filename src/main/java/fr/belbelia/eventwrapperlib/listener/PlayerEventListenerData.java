/*
 * Restricts an EventListenerData to a set of players. The executor it returns runs the inherited
 * executor only when the event's player UUID is in that set, which addPlayer and removePlayer
 * edit. A set passed to a constructor is stored as given, and the other constructors start from an
 * empty HashSet.
 */
package fr.belbelia.eventwrapperlib.listener;

import fr.belbelia.eventwrapperlib.EventListenerView;
import fr.belbelia.eventwrapperlib.EventWrapperLib;
import fr.belbelia.eventwrapperlib.data.action.TriConsumer;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerEventListenerData extends EventListenerData {

    protected final Set<UUID> playersUUID;

    PlayerEventListenerData(List<ConditionActionPair<? extends Event>> conditionActionPairs, Class<? extends Event> eventClass, Set<UUID> playersUUID) {
        super(conditionActionPairs, eventClass);
        this.playersUUID = playersUUID;
    }

    PlayerEventListenerData(List<ConditionActionPair<? extends Event>> conditionActionPairs, Class<? extends Event> eventClass) {
        this(conditionActionPairs, eventClass, new HashSet<>());
    }

    PlayerEventListenerData(Class<? extends Event> eventClass, Set<UUID> playersUUID) {
        super(eventClass);
        this.playersUUID = playersUUID;
    }

    public PlayerEventListenerData(Class<? extends Event> eventClass) {
        this(eventClass, new HashSet<>());
    }


    @Override
    protected TriConsumer<JavaPlugin, Listener, Event> getExecutor(EventWrapperLib eventWrapperLib, EventListenerView listenerView) {
        return (plugin, listener, event) -> {
            // Assumes the listened class is a PlayerEvent; any other event reaching this executor
            // fails the cast with ClassCastException.
            PlayerEvent castedEvent = (PlayerEvent) event;
            // Events from players outside the set are ignored. For matching events, the parent
            // executor is built on each call with the library and view captured by this lambda.
            if (this.playersUUID.contains(castedEvent.getPlayer().getUniqueId()))
                super.getExecutor(eventWrapperLib, listenerView).accept(plugin, listener, event);
        };
    }

    void addPlayer(UUID playerUUID) {
        this.playersUUID.add(playerUUID);
    }

    void removePlayer(UUID playerUUID) {
        this.playersUUID.remove(playerUUID);
    }

    int size() {
        return this.playersUUID.size();
    }

    /**
     * A read-only view that still reflects later addPlayer and removePlayer calls.
     */
    public Set<UUID> getPlayersUUID() {
        return Collections.unmodifiableSet(this.playersUUID);
    }

}
