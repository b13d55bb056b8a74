/*
 * Holds one translated string, found by its code within a language file; its language is reached
 * through the nested path entity. The text is the only mutable field and takes part in equals and
 * hashCode, while the force-update version takes part in neither. Three CQEngine attributes let
 * collections be queried by file path, code or language code, each read by walking the nested
 * entities.
 */
package fr.belbelia.translationlib.translation.entity;

import com.googlecode.cqengine.attribute.Attribute;
import com.googlecode.cqengine.attribute.support.SimpleFunction;
import com.googlecode.cqengine.query.QueryFactory;

import java.util.Objects;

public class TranslationEntity {

    private final SourceFileRelativePathEntity sourceFileRelativePath;
    private final String code;
    private final String forceUpdateVersion;
    /**
     * Changing the text through setTranslation changes the hash code. An entity held in a
     * hash-based set or map must be taken out before the change and put back after, or later
     * lookups will miss it.
     */
    private String translation;

    public TranslationEntity(SourceFileRelativePathEntity sourceFileRelativePath, String code, String translation, String forceUpdateVersion) {
        this.sourceFileRelativePath = sourceFileRelativePath;
        this.code = code;
        this.translation = translation;
        this.forceUpdateVersion = forceUpdateVersion;
    }

    public SourceFileRelativePathEntity getSourceFileRelativePath() {
        return sourceFileRelativePath;
    }

    public String getCode() {
        return code;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    /**
     * Delegates to the path entity, so it throws NullPointerException when that entity is null.
     */
    public LanguageEntity getLanguage() {
        return sourceFileRelativePath.getLanguage();
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        TranslationEntity that = (TranslationEntity) o;
        return Objects.equals(sourceFileRelativePath, that.sourceFileRelativePath) && Objects.equals(code, that.code) && Objects.equals(translation, that.translation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceFileRelativePath, code, translation);
    }

    @Override
    public String toString() {
        return "TranslationEntity{" +
                "sourceFileRelativePath=" + sourceFileRelativePath +
                ", code='" + code + '\'' +
                ", translation='" + translation + '\'' +
                '}';
    }

    public static final Attribute<TranslationEntity, String> SOURCE_FILE_RELATIVE_PATH_ATTRIBUTE = QueryFactory.attribute(
            TranslationEntity.class, String.class, "sourceFileRelativePath", (SimpleFunction<TranslationEntity, String>) object -> object.getSourceFileRelativePath().getSourceFileRelativePath()
    );

    public static final Attribute<TranslationEntity, String> CODE_ATTRIBUTE = QueryFactory.attribute(
            TranslationEntity.class, String.class, "code", (SimpleFunction<TranslationEntity, String>) TranslationEntity::getCode
    );

    /**
     * Reads two levels down, from the path entity to its language and then to the code, so every
     * translation in one language matches a single code value.
     */
    public static final Attribute<TranslationEntity, String> LANGUAGE_CODE_ATTRIBUTE = QueryFactory.attribute(
            TranslationEntity.class, String.class, "languageCode", (SimpleFunction<TranslationEntity, String>) object -> object.getSourceFileRelativePath().getLanguage().getLanguageCode()
    );

}
