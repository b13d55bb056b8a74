// Stand-in for WorldEdit (com.sk89q.worldedit), which no registry here serves.
package com.sk89q.worldedit.util;

import java.util.EnumMap;
import java.util.Map;

/**
 * The state of each side effect; a side effect not given is off.
 */
public class SideEffectSet {

    private static final SideEffectSet DEFAULTS = new SideEffectSet(Map.of(
            SideEffect.NEIGHBORS, SideEffect.State.ON,
            SideEffect.UPDATE, SideEffect.State.ON));

    private final Map<SideEffect, SideEffect.State> states = new EnumMap<>(SideEffect.class);

    public SideEffectSet(Map<SideEffect, SideEffect.State> states) {
        this.states.putAll(states);
    }

    /**
     * @return WorldEdit's usual set: neighbours and updates on, events off
     */
    public static SideEffectSet defaults() {
        return DEFAULTS;
    }

    /**
     * @return the state of the side effect, OFF when not given
     */
    public SideEffect.State getState(SideEffect effect) {
        return states.getOrDefault(effect, SideEffect.State.OFF);
    }

    /**
     * @return whether the side effect is on or delayed
     */
    public boolean shouldApply(SideEffect effect) {
        return getState(effect) != SideEffect.State.OFF;
    }
}
