/*
 * Holds fluent settings shared by condition builders: an id, a time interval that defaults to zero
 * and an ordered flag that defaults to true.
 */
package fr.belbelia.eventwrapperlib.data.condition.builder;

import java.util.UUID;

public abstract class EventConditionBuilder {

    private String id;
    private double interval;
    private boolean ordered;

    public EventConditionBuilder() {
        interval = 0;
        ordered = true;
    }

    public EventConditionBuilder id(String id) {
        this.id = id;
        return this;
    }

    public EventConditionBuilder within(double interval) {
        this.interval = interval;
        return this;
    }

    public EventConditionBuilder ordered(boolean ordered) {
        this.ordered = ordered;
        return this;
    }

    public void build() {
        // A missing id is filled with a random UUID string; an id set through id() is kept.
        if (id == null) id = UUID.randomUUID().toString();
    }
}
