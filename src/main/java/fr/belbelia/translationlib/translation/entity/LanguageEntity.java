/*
 * Value object for a language, identified only by its code. equals and hashCode ignore the display
 * name, so LanguageEntity("fr") and LanguageEntity("fr", "Français") are equal and collapse to one
 * element in a set. The static attribute exposes the code to CQEngine, so collections of languages
 * can be queried or indexed by it.
 */
package fr.belbelia.translationlib.translation.entity;

import com.googlecode.cqengine.attribute.Attribute;
import com.googlecode.cqengine.attribute.support.SimpleFunction;
import com.googlecode.cqengine.query.QueryFactory;

import java.util.Objects;

public class LanguageEntity {

    public static final Attribute<LanguageEntity, String> LANGUAGE_CODE_ATTRIBUTE = QueryFactory.attribute(
            LanguageEntity.class, String.class, "languageCode", (SimpleFunction<LanguageEntity, String>) LanguageEntity::getLanguageCode
    );

    private final String languageCode;
    //@Nullable: a language created from its code only has no name
    private final String name;

    /**
     * Builds a language with a null name for cases where only the code is known; it still equals
     * the named form with the same code.
     */
    public LanguageEntity(String languageCode) {
        this(languageCode, null);
    }

    public LanguageEntity(String languageCode, String name) {
        this.languageCode = languageCode;
        this.name = name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        LanguageEntity that = (LanguageEntity) o;
        return Objects.equals(languageCode, that.languageCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(languageCode);
    }

    @Override
    public String toString() {
        return "LanguageEntity{" +
                ", languageCode='" + languageCode + '\'' +
                '}';
    }
}
