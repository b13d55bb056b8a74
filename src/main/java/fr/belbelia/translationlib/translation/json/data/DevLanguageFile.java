/*
 * Holds one language's developer-supplied translations, as read by DevLanguageFileSerializer.
 * Equality and hash code depend only on the language, so two files for the same language count as
 * equal in a set or map even when their translations differ.
 */
package fr.belbelia.translationlib.translation.json.data;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class DevLanguageFile {
    private final Language language;
    private final Set<DevTranslation> translations;

    public DevLanguageFile(Language language, Set<DevTranslation> translations) {
        this.language = language;
        this.translations = translations;
    }

    public Language getLanguage() {
        return language;
    }

    public Set<DevTranslation> getTranslations() {
        return translations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the language is compared and the translations set is ignored, which matches
        // hashCode below.
        if (o == null || getClass() != o.getClass()) return false;
        DevLanguageFile that = (DevLanguageFile) o;
        return language.equals(that.getLanguage());
    }

    @Override
    public int hashCode() {
        return Objects.hash(language);
    }

    @Override
    public String toString() {
        // The translation strings are collected into a set before joining, so their order in the
        // output is not fixed.
        return "DevLanguageFile{" +
                "language=" + language +
                ", translations=" + String.join(", ", translations.stream().map(DevTranslation::toString).collect(Collectors.toSet())) +
                '}';
    }
}
