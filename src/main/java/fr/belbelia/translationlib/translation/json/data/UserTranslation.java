package fr.belbelia.translationlib.translation.json.data;

import java.util.Objects;

/**
 * One translation of a user file: a code and its text.
 */
public class UserTranslation {
    private final String code;
    private final String translation;

    /**
     * @param code        the translation code
     * @param translation the text
     */
    public UserTranslation(String code, String translation) {
        // Stored as given, without checks.
        this.code = code;
        this.translation = translation;
    }

    /** The translation code. */
    public String getCode() {
        return code;
    }

    /** The text. */
    public String getTranslation() {
        return translation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserTranslation that = (UserTranslation) o;
        // Two different texts for one code are not equal, so both stay in a set.
        return Objects.equals(code, that.code) && Objects.equals(translation, that.translation);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals.
        return Objects.hash(code, translation);
    }

    @Override
    public String toString() {
        return "UserTranslation{" +
                "code='" + code + '\'' +
                ", translation='" + translation + '\'' +
                '}';
    }
}
