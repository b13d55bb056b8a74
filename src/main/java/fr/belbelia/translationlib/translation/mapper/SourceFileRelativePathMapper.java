/*
 * Converts between a relative path string plus its language and the stored
 * SourceFileRelativePathEntity; mapping back returns the path string alone and drops the language.
 */
package fr.belbelia.translationlib.translation.mapper;

import fr.belbelia.translationlib.translation.entity.LanguageEntity;
import fr.belbelia.translationlib.translation.entity.SourceFileRelativePathEntity;

public class SourceFileRelativePathMapper {

    public SourceFileRelativePathEntity map(String sourceFileRelativePath, LanguageEntity languageEntity) {
        return new SourceFileRelativePathEntity(sourceFileRelativePath, languageEntity);
    }

    public String map(SourceFileRelativePathEntity sourceFileRelativePathEntity) {
        return sourceFileRelativePathEntity.getSourceFileRelativePath();
    }
}
