package fr.belbelia.translationlib.translation.json.data;

import java.util.Objects;

/**
 * The 'language' object of a translation file: its code, optional display name and whether it is
 * the default language.
 */
public class Language {
    private final String languageCode;
    //@Nullable: the display name is optional in translation files
    private final String name;
    private final boolean isDefault;

    /**
     * @param languageCode the language code, e.g. "en"
     * @param name         the display name, or null
     * @param isDefault    whether this is the default language
     */
    public Language(String languageCode, String name, boolean isDefault) {
        // No check is made here: a null or empty code is stored as given.
        this.languageCode = languageCode;
        this.name = name;
        this.isDefault = isDefault;
    }

    /** The language code, e.g. "en". */
    public String getLanguageCode() {
        return languageCode;
    }

    /** The display name, or null when the file gives none. */
    public String getName() {
        return name;
    }

    /** Whether the file marks this language as the default one. */
    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Language that = (Language) o;
        // Name and default flag count too, so two entries for one code that differ in either are
        // not equal.
        return isDefault == that.isDefault && Objects.equals(languageCode, that.languageCode) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal languages always share a hash code.
        return Objects.hash(languageCode, name, isDefault);
    }

    @Override
    public String toString() {
        // A null name prints as 'null'.
        return "Language{" +
                "languageCode='" + languageCode + '\'' +
                ", name='" + name + '\'' +
                ", isDefault=" + isDefault +
                '}';
    }
}
