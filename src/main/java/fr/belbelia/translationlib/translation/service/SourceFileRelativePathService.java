/*
 * Manages source file path entities, each bound to a single language.
 * getOrCreateSourceFileRelativePath reuses the entity already stored for a path or creates one,
 * and refuses to reuse a path under a different language. The combined method first resolves or
 * creates the language through LanguageService and then does the same for the path.
 * removeIfNoTranslation drops path entities that no translation in TranslationRepository refers to
 * at the moment of the call, so it is meant to run after translations have been removed.
 */
package fr.belbelia.translationlib.translation.service;

import fr.belbelia.translationlib.translation.entity.LanguageEntity;
import fr.belbelia.translationlib.translation.entity.SourceFileRelativePathEntity;
import fr.belbelia.translationlib.translation.json.data.Language;
import fr.belbelia.translationlib.translation.mapper.SourceFileRelativePathMapper;
import fr.belbelia.translationlib.translation.repository.SourceFileRelativePathRepository;
import fr.belbelia.translationlib.translation.repository.TranslationRepository;

import java.util.Optional;

public class SourceFileRelativePathService {

    private final SourceFileRelativePathRepository sourceFileRelativePathRepository;

    private final TranslationRepository translationRepository;

    private final SourceFileRelativePathMapper sourceFileRelativePathMapper;
    private final LanguageService languageService;

    public SourceFileRelativePathService(
            SourceFileRelativePathRepository sourceFileRelativePathRepository,
            TranslationRepository translationRepository,
            SourceFileRelativePathMapper sourceFileRelativePathMapper,
            LanguageService languageService
    ) {
        this.sourceFileRelativePathRepository = sourceFileRelativePathRepository;
        this.translationRepository = translationRepository;
        this.sourceFileRelativePathMapper = sourceFileRelativePathMapper;
        this.languageService = languageService;
    }

    public SourceFileRelativePathEntity getOrCreateSourceFileRelativePath(String sourceFileRelativePath, LanguageEntity languageEntity) {
        SourceFileRelativePathEntity sourceFileRelativePathEntity;
        Optional<SourceFileRelativePathEntity> oSourceFileRelativePathEntity = sourceFileRelativePathRepository.findOneBySourceFileRelativePath(sourceFileRelativePath);
        if (oSourceFileRelativePathEntity.isPresent()) {
            sourceFileRelativePathEntity = oSourceFileRelativePathEntity.get();
            // Languages are compared with equals: a path first registered under fr and requested
            // again under en throws here instead of returning the stored entity.
            if (!sourceFileRelativePathEntity.getLanguage().equals(languageEntity))
                throw new IllegalArgumentException(String.format(
                        "Source file (%s) relative path already exists with different language (previous language: %s, new language: %s)",
                        sourceFileRelativePath,
                        sourceFileRelativePathEntity.getLanguage(),
                        languageEntity
                ));
        } else {
            sourceFileRelativePathEntity = sourceFileRelativePathMapper.map(sourceFileRelativePath, languageEntity);
            // Stored right away, so a later call with the same path finds this entity and checks
            // its language.
            sourceFileRelativePathRepository.create(sourceFileRelativePathEntity);
        }
        return sourceFileRelativePathEntity;
    }

    public SourceFileRelativePathEntity getOrCreateSourceFileRelativePathAndLanguage(
            String sourceFileRelativePath,
            Language language
    ) {
        // The language is stored before the path is checked, so it stays in the repository even
        // when the path call then throws for a language mismatch.
        LanguageEntity languageEntity = languageService.getOrCreateLanguage(language);
        return getOrCreateSourceFileRelativePath(sourceFileRelativePath, languageEntity);
    }

    public void removeIfNoTranslation() {
        // The predicate scans all translations once per path entity, so the cost grows with the
        // number of paths times the number of translations.
        sourceFileRelativePathRepository.removeIf(sourceFileRelativePathEntity ->
                !translationRepository.anyMatchSourceFileRelativePath(sourceFileRelativePathEntity)
        );
    }
}
