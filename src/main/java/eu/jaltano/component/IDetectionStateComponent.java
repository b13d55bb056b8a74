package eu.jaltano.component;

/**
 * Detection component that keeps its settings and state in a {@link DetectionState}. The
 * detection methods come from here: the condition is met while the count is in the range (or,
 * in {@link DetectionMode#DETECTION_SPECIFIC_ACTIVABLE_COMPONENT} mode, while the target is in the
 * wanted state), and the changed settings are stored.
 */
public interface IDetectionStateComponent extends IDetectionComponent {

    /**
     * @return the component's detection settings and state
     */
    DetectionState getDetectionState();

    @Override
    default boolean isActivated() {
        return getDetectionState().activated;
    }

    /**
     * A change of state redraws the component.
     */
    @Override
    default void setActivated(boolean activated) {
        DetectionState state = getDetectionState();
        // An unchanged value redraws nothing.
        if (state.activated != activated) {
            state.activated = activated;
            showOrUpdateComponent();
        }
    }

    @Override
    default boolean isConditionMet() {
        DetectionState state = getDetectionState();
        // In this mode the range is not used.
        if (state.detectionMode == DetectionMode.DETECTION_SPECIFIC_ACTIVABLE_COMPONENT) {
            // The count is 1 while the target is in the wanted state, 0 otherwise.
            return state.nbActivated > 0;
        }
        // Both ends are included: with min 2 and max 4, the counts 2, 3 and 4 meet the condition.
        // If min is above max, no count does.
        return state.min <= state.nbActivated && state.nbActivated <= state.max;
    }

    @Override
    default void setNbActivated(int nbActivated) {
        // Run-time state: neither stored nor redrawn.
        getDetectionState().nbActivated = nbActivated;
    }

    @Override
    default int getMax() {
        return getDetectionState().max;
    }

    @Override
    default void setMax(int max) {
        getDetectionState().max = max;
        // Not checked against min.
        dbUpdate();
    }

    @Override
    default int getMin() {
        return getDetectionState().min;
    }

    @Override
    default void setMin(int min) {
        getDetectionState().min = min;
        // Not checked against max.
        dbUpdate();
    }

    @Override
    default DetectionMode getDetectionMode() {
        return getDetectionState().detectionMode;
    }

    /**
     * Modes kept for areas or for laser senders are refused.
     */
    @Override
    default void changeMode(DetectionMode mode) {
        // Throws before anything changes, so both the state and storage keep the old mode.
        if (mode.isSpecificToAreas() || mode.isSpecificToLaserSender()) {
            throw new UnsupportedOperationException();
        }
        // This also covers the mode that compares against a target instead of a count.
        getDetectionState().detectionMode = mode;
        dbUpdate();
    }

    @Override
    default int getTargetActivableComponentId() {
        return getDetectionState().targetActivableComponentId;
    }

    @Override
    default void setTargetActivableComponentId(int targetActivableComponentId) {
        DetectionState state = getDetectionState();
        // An unchanged value writes nothing to storage.
        if (state.targetActivableComponentId == targetActivableComponentId) {
            return;
        }
        state.targetActivableComponentId = targetActivableComponentId;
        dbUpdate();
    }

    @Override
    default boolean isTargetActivableInverted() {
        return getDetectionState().targetActivableInverted;
    }

    @Override
    default void setTargetActivableInverted(boolean targetActivableInverted) {
        DetectionState state = getDetectionState();
        if (state.targetActivableInverted == targetActivableInverted) {
            return;
        }
        state.targetActivableInverted = targetActivableInverted;
        dbUpdate();
    }

    @Override
    default int getMinStateHoldTicks() {
        return getDetectionState().minStateHoldTicks;
    }

    @Override
    default void setMinStateHoldTicks(int minStateHoldTicks) {
        DetectionState state = getDetectionState();
        // Clamped to 0..MAX_DURATION_TICKS, so -5 becomes 0.
        int clamped = Math.max(0, Math.min(MAX_DURATION_TICKS, minStateHoldTicks));
        // Compared after clamping, so an out-of-range value whose clamped result matches the
        // stored one writes nothing.
        if (clamped == state.minStateHoldTicks) {
            return;
        }
        state.minStateHoldTicks = clamped;
        dbUpdate();
    }

    @Override
    default int getMinConditionMetTicks() {
        return getDetectionState().minConditionMetTicks;
    }

    @Override
    default void setMinConditionMetTicks(int minConditionMetTicks) {
        DetectionState state = getDetectionState();
        // Same clamp as for the hold duration: a negative value becomes 0.
        int clamped = Math.max(0, Math.min(MAX_DURATION_TICKS, minConditionMetTicks));
        if (clamped == state.minConditionMetTicks) {
            return;
        }
        state.minConditionMetTicks = clamped;
        dbUpdate();
    }

    /**
     * The detection settings (mode, range, target, durations) and state (count, activation) of a
     * component.
     */
    final class DetectionState {

        private DetectionMode detectionMode;
        private int min;
        private int max;
        /** -1 until the first count is received. */
        private int nbActivated = -1;
        private boolean activated = false;
        private int targetActivableComponentId = -1;
        private boolean targetActivableInverted = false;
        private int minStateHoldTicks = 0;
        private int minConditionMetTicks = 0;

        /**
         * @param detectionMode the detection mode
         * @param min           the lowest count that meets the condition
         * @param max           the highest count that meets the condition
         */
        public DetectionState(DetectionMode detectionMode, int min, int max) {
            this.detectionMode = detectionMode;
            this.min = min;
            this.max = max;
        }

        /**
         * @return true if the component is activated, whatever its mode
         */
        public boolean isActivated() {
            return activated;
        }

        /**
         * Sets the activation only: nothing is redrawn.
         *
         * @param activated the new activation
         */
        public void setActivated(boolean activated) {
            this.activated = activated;
        }

        /**
         * Forgets the count and turns the activation off, without redrawing: the state of a reset
         * area.
         */
        public void reset() {
            // The count becomes 0, not the initial -1, so right after a reset a range that
            // includes 0 is met.
            nbActivated = 0;
            activated = false;
        }

        /**
         * Sets the count only.
         *
         * @param nbActivated the new count
         */
        public void setNbActivated(int nbActivated) {
            this.nbActivated = nbActivated;
        }

        /**
         * Sets the lowest count only: nothing is stored.
         *
         * @param min the new lowest count
         */
        public void setMin(int min) {
            this.min = min;
        }

        /**
         * Sets the highest count only: nothing is stored.
         *
         * @param max the new highest count
         */
        public void setMax(int max) {
            this.max = max;
        }

        /**
         * Sets the mode only, unchecked: nothing is stored.
         *
         * @param detectionMode the new mode
         */
        public void setDetectionMode(DetectionMode detectionMode) {
            this.detectionMode = detectionMode;
        }
    }
}
