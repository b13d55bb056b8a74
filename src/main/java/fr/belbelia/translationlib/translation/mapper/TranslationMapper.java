/*
 * Converts translations between their JSON forms (developer and user) and the stored
 * TranslationEntity, and assembles a UserLanguageFile from a path entity and a set of user
 * translations. Each entity points to a SourceFileRelativePathEntity that the caller resolves and
 * passes in; nothing is looked up here. The language section of a user file is built through
 * LanguageMapper.
 */
package fr.belbelia.translationlib.translation.mapper;

import fr.belbelia.translationlib.translation.entity.SourceFileRelativePathEntity;
import fr.belbelia.translationlib.translation.entity.TranslationEntity;
import fr.belbelia.translationlib.translation.json.data.DevTranslation;
import fr.belbelia.translationlib.translation.json.data.UserLanguageFile;
import fr.belbelia.translationlib.translation.json.data.UserTranslation;
import fr.belbelia.translationlib.utils.VersionComparator;

import java.util.Set;

public class TranslationMapper {

    private final VersionComparator versionComparator = new VersionComparator();

    private final LanguageMapper languageMapper;

    public TranslationMapper(LanguageMapper languageMapper) {
        this.languageMapper = languageMapper;
    }

    public TranslationEntity map(DevTranslation translation, SourceFileRelativePathEntity sourceFileRelativePathEntity) {
        return new TranslationEntity(sourceFileRelativePathEntity, translation.getCode(), translation.getTranslation(), translation.getForceUpdatePluginVersion());
    }

    public TranslationEntity map(UserTranslation userTranslation, SourceFileRelativePathEntity sourceFileRelativePathEntity) {
        // User translations carry no force-update plugin version, so that field of the entity is
        // stored as null.
        return new TranslationEntity(sourceFileRelativePathEntity, userTranslation.getCode(), userTranslation.getTranslation(), null);
    }

    /**
     * Only the code and text are copied back; the path entity and force-update version stay on the
     * entity.
     */
    public UserTranslation map(TranslationEntity translationEntity) {
        return new UserTranslation(translationEntity.getCode(), translationEntity.getTranslation());
    }

    /**
     * The plugin version and default flag come from the caller, and the language written to the
     * file is read from the path entity, not from the translations in the set.
     */
    public UserLanguageFile map(SourceFileRelativePathEntity sourceFileRelativePathEntity, Set<UserTranslation> userTranslations, String currentPluginVersion, boolean isLanguageDefault) {
        return new UserLanguageFile(
                currentPluginVersion,
                languageMapper.map(sourceFileRelativePathEntity.getLanguage(), isLanguageDefault),
                userTranslations
        );
    }
}
