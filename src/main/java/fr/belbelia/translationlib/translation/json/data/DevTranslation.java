package fr.belbelia.translationlib.translation.json.data;

import java.util.Objects;

/**
 * One translation of a developer file. The force-update plugin version, when set, makes this text
 * replace a user's text saved by an older plugin version.
 */
public class DevTranslation {
    private final String code;
    private final String translation;
    //@Nullable: no force update
    private final String forceUpdatePluginVersion;

    /**
     * @param code                     the translation code
     * @param translation              the text
     * @param forceUpdatePluginVersion the plugin version from which this text replaces user texts, or null
     */
    public DevTranslation(String code, String translation, String forceUpdatePluginVersion) {
        this.code = code;
        this.translation = translation;
        // Stored as given: a null version turns force update off, and the version text is not
        // checked here.
        this.forceUpdatePluginVersion = forceUpdatePluginVersion;
    }

    /** The translation code. */
    public String getCode() {
        return code;
    }

    /** The text. */
    public String getTranslation() {
        return translation;
    }

    /** The plugin version from which this text replaces user texts, or null. */
    public String getForceUpdatePluginVersion() {
        return forceUpdatePluginVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match, so an instance of a subclass never equals a DevTranslation.
        if (o == null || getClass() != o.getClass()) return false;
        DevTranslation that = (DevTranslation) o;
        // All fields count, so only exact copies collapse in a set; two texts for one code stay
        // apart and are reported as duplicates when loaded.
        return Objects.equals(code, that.code) && Objects.equals(translation, that.translation)
                && Objects.equals(forceUpdatePluginVersion, that.forceUpdatePluginVersion);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal translations always share a hash
        // code.
        return Objects.hash(code, translation, forceUpdatePluginVersion);
    }

    @Override
    public String toString() {
        // Prints the text in full; a null force-update version shows as 'null'.
        return "DevTranslation{" +
                "code='" + code + '\'' +
                ", translation='" + translation + '\'' +
                ", forceUpdatePluginVersion='" + forceUpdatePluginVersion + '\'' +
                '}';
    }
}
