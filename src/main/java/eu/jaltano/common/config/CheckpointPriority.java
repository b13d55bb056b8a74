package eu.jaltano.common.config;

import org.bukkit.event.EventPriority;

/**
 * Priorities for checkpoint listeners.
 */
public enum CheckpointPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST;
    
    /**
     * Retrieve the checkpoint priority based on a string.
     * 
     * @param name The name of the priority.
     * @return The priority.
     */
    public static CheckpointPriority fromString(String name){
        // Case-insensitive. An unknown name throws IllegalArgumentException and a null name throws
        // NullPointerException; nothing falls back to a default.
        return CheckpointPriority.valueOf(name.toUpperCase());
    }
    
    /**
     * Retrieve the Event Priority as an Enum.
     * 
     * @return The priority.
     */
    public EventPriority getPriority(){
        // Works only while every constant has an EventPriority constant of the same name and
        // toString is not overridden.
        return EventPriority.valueOf(this.toString());
    }
}
