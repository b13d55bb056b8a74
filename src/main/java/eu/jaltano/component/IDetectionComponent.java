package eu.jaltano.component;

/**
 * Interface pour les composants de détection
 */
public interface IDetectionComponent extends IActivableComponent {

    /** Durée maximale, en ticks. */
    static final int MAX_DURATION_TICKS = 999;

    /**
     * Returns the maximum amount of touching components needed to activate this
     * detector.
     *
     * @return the maximum amount of touching components needed to activate this
     * detector.
     */
    public int getMax();

    /**
     * Sets the maximum amount of touching components needed to activate this
     * detector.
     *
     * @param max maximum amount of touching components to set.
     */
    public void setMax(int max);

    /**
     * Returns the minimum amount of touching components needed to activate this
     * detector.
     *
     * @return the minimum amount of touching components needed to activate this
     * detector.
     */
    public int getMin();

    /**
     * Sets the minimum amount of touching components needed to activate this
     * detector.
     *
     * @param min minimum amount of touching components to set.
     */
    public void setMin(int min);

    /**
     * @return true if the detector is in active state, false otherwise.
     */
    @Override
    public boolean isActivated();

    /**
     * Sets the number of active neighbor components.
     * @param nbActivated the number of detected and active neighbor components.
     */
    public void setNbActivated(int nbActivated);

    /**
     * @return the detector's current detection mode.
     */
    public DetectionMode getDetectionMode();

    /**
     * Changes the detection mode of this detector.
     *
     * @param mode detection mode to set.
     */
    public void changeMode(DetectionMode mode);

    // ==================== Timer-specific methods (default no-op) ====================

    /**
     * Returns the ID of the target component to activate/deactivate.
     * @return the target component ID, or -1 if none.
     */
    default public int getTargetActivableComponentId() {
        // -1 means no target. Detectors without timer behaviour report none.
        return -1;
    }

    /**
     * Sets the ID of the target component to activate/deactivate.
     * @param targetActivableComponentId the target component ID.
     */
    default public void setTargetActivableComponentId(int targetActivableComponentId) {
        // default no-op
    }

    /**
     * Returns whether the target should be deactivated when the timer is activated (inverted logic).
     * @return true if the target is deactivated when the timer is active.
     */
    default public boolean isTargetActivableInverted() {
        // False means the target follows the detector's state directly.
        return false;
    }

    /**
     * Sets whether the target should be deactivated when the timer is activated (inverted logic).
     * @param targetActivableInverted true to deactivate the target when the timer is active.
     */
    default public void setTargetActivableInverted(boolean targetActivableInverted) {
        // default no-op
    }

    /**
     * Returns the minimum number of ticks the state must be held before it can be
     * considered as activated. Returns 0 by default.
     */
    default public int getMinStateHoldTicks() {
        // 0 means no hold delay. The default setter ignores its argument, so this stays 0 unless
        // both methods are overridden.
        return 0;
    }

    /**
     * Sets the minimum number of ticks the state must be held before it can be
     * considered as activated. No-op by default.
     */
    default public void setMinStateHoldTicks(int minStateHoldTicks) {
        // default no-op
    }

    /**
     * Returns the minimum number of ticks the condition must stay continuously
     * satisfied before the detector is allowed to activate. Returns 0 by default.
     */
    default public int getMinConditionMetTicks() {
        // 0 means the detector may activate as soon as the condition holds. The default setter is
        // a no-op, so getter and setter only round-trip when both are overridden.
        return 0;
    }

    /**
     * Sets the minimum number of ticks the condition must stay continuously satisfied
     * before the detector is allowed to activate. No-op by default.
     */
    default public void setMinConditionMetTicks(int minConditionMetTicks) {
        // default no-op
    }

    /**
     * Returns whether the configured condition is currently met.
     */
    public boolean isConditionMet();

    /**
     * Sets the internal activation state directly.
     *
     * @param activated desired activation state
     */
    public void setActivated(boolean activated);
}
