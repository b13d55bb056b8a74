/*
 * Ties a language file's relative path to the language it belongs to. Equality and hashing combine
 * both fields, so the same path under two languages gives two distinct entities. The CQEngine
 * attribute reads the path alone, so a path query returns the entity for every language.
 */
package fr.belbelia.translationlib.translation.entity;

import com.googlecode.cqengine.attribute.Attribute;
import com.googlecode.cqengine.attribute.support.SimpleFunction;
import com.googlecode.cqengine.query.QueryFactory;

import java.util.Objects;

public class SourceFileRelativePathEntity {

    /**
     * For example, messages.json paired with fr and with en makes two unequal entities, yet an
     * equal-to query on messages.json matches both.
     */
    public static final Attribute<SourceFileRelativePathEntity, String> SOURCE_FILE_RELATIVE_PATH_ATTRIBUTE = QueryFactory.attribute(
            SourceFileRelativePathEntity.class, String.class, "sourceFileRelativePath", (SimpleFunction<SourceFileRelativePathEntity, String>) SourceFileRelativePathEntity::getSourceFileRelativePath
    );

    private final String sourceFileRelativePath;
    private final LanguageEntity language;

    public SourceFileRelativePathEntity(String sourceFileRelativePath, LanguageEntity languageEntity) {
        this.sourceFileRelativePath = sourceFileRelativePath;
        this.language = languageEntity;
    }

    public String getSourceFileRelativePath() {
        return sourceFileRelativePath;
    }

    public LanguageEntity getLanguage() {
        return language;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        SourceFileRelativePathEntity that = (SourceFileRelativePathEntity) o;
        // The language comparison goes through LanguageEntity.equals, which looks only at the
        // code.
        return Objects.equals(sourceFileRelativePath, that.sourceFileRelativePath) && Objects.equals(language, that.language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceFileRelativePath, language);
    }

    @Override
    public String toString() {
        return "SourceFileRelativePathEntity{" +
                "sourceFileRelativePath='" + sourceFileRelativePath + '\'' +
                ", language=" + language +
                '}';
    }
}
