/*
 * Holds one language's translations as stored in a user's file, together with the plugin version
 * recorded in that file. As with the developer file, equality and hash code use only the language.
 * toTranslationMap flattens the translations into a lookup from code to text for callers that
 * resolve messages.
 */
package fr.belbelia.translationlib.translation.json.data;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class UserLanguageFile {
    private final String currentPluginVersion;
    private final Language language;
    private final Set<UserTranslation> translations;

    public UserLanguageFile(String currentPluginVersion, Language language, Set<UserTranslation> translations) {
        this.currentPluginVersion = currentPluginVersion;
        this.language = language;
        this.translations = translations;
    }

    public String getCurrentPluginVersion() {
        return currentPluginVersion;
    }

    public Language getLanguage() {
        return language;
    }

    public Set<UserTranslation> getTranslations() {
        return translations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserLanguageFile that = (UserLanguageFile) o;
        return language.equals(that.getLanguage());
    }

    @Override
    public int hashCode() {
        return Objects.hash(language);
    }

    /**
     * Collectors.toMap throws IllegalStateException if two translations share a code and
     * NullPointerException on a null translation text, so codes must be unique and every text
     * non-null.
     */
    public Map<String, String> toTranslationMap() {
        return translations.stream().collect(Collectors.toMap(UserTranslation::getCode, UserTranslation::getTranslation));
    }

    @Override
    public String toString() {
        // The translations are joined from a set, so their order in this string is not fixed.
        return "UserLanguageFile{" +
                "currentPluginVersion='" + currentPluginVersion + '\'' +
                ", language=" + language +
                ", translations=" + String.join(", ", translations.stream().map(UserTranslation::toString).collect(Collectors.toSet())) +
                '}';
    }
}
