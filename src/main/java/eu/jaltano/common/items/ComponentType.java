package eu.jaltano.common.items;

/**
 * Enumeration representing the different types of components, providing
 * their translation codes for UI display.
 */
public enum ComponentType {

    LASER_SENDER("laser_sender"),
    LASER_RECEIVER("laser_receiver"),
    MIRROR_SUPPORT("mirror_support"),
    MIRROR_CHEST("mirror_chest"),
    REDSTONE_WINNER_BLOCK("redstone_winner_block"),
    DISAPPEARING_WINNER_BLOCK("disappearing_winner_block"),
    APPEARING_WINNER_BLOCK("appearing_winner_block"),
    BURNABLE_BLOCK("burnable_block"),
    PRISM("prism"),
    CONCENTRATOR("concentrator"),
    REFLECTING_SPHERE("reflecting_sphere"),
    FILTERING_SPHERE("filtering_sphere"),
    ATTRACTION_REPULSION_SPHERE("attraction_repulsion_sphere"),
    MUSIC_BLOCK("music_block"),
    REDSTONE_SENSOR("redstone_sensor"),
    LOCK("lock"),
    KEY_CHEST("key_chest"),
    ELEVATOR("elevator"),
    CALL_BUTTON("call_button"),
    BONUS("bonus"),
    LEADERBOARD("leaderboard"),
    LASER_SOLIDIFIER("laser_solidifier"),
    CUBE_DISTRIBUTOR("cube_distributor"),
    CUBE_CREATION_BUTTON("cube_creation_button"),
    CUBE_PRESSURE_PLATE("cube_pressure_plate"),
    EMANCIPATION_GRID("emancipation_grid");

    /**
     * Each key is prefix, code and suffix. For example, PRISM gives
     * componentinfo.component.prism.title and componentinfo.component.prism.usage.
     */
    private static final String TRANSLATION_CODE_PREFIX = "componentinfo.component.";

    private final String translationCode;

    /**
     * Keys depend only on this string and not on the constant name. Renaming a constant keeps its
     * translations, while changing the string changes both keys.
     */
    ComponentType(String translationCode) {
        this.translationCode = translationCode;
    }

    /**
     * Get the translation code for the title of this component.
     *
     * @return the translation code for the title
     */
    public String getTitleCode() {
        return TRANSLATION_CODE_PREFIX + translationCode + ".title";
    }

    /**
     * Get the translation code for the usage description of this component.
     *
     * @return the translation code for the usage description
     */
    public String getUsageCode() {
        return TRANSLATION_CODE_PREFIX + translationCode + ".usage";
    }

}
