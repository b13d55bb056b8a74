/*
 * Service over LanguageRepository that turns JSON Language objects into stored entities, reusing
 * the stored entity when its code is already known. Default-language handling and lookups by code
 * pass straight through to the repository.
 */
package fr.belbelia.translationlib.translation.service;

import fr.belbelia.translationlib.translation.entity.LanguageEntity;
import fr.belbelia.translationlib.translation.json.data.Language;
import fr.belbelia.translationlib.translation.mapper.LanguageMapper;
import fr.belbelia.translationlib.translation.repository.LanguageRepository;

import java.util.Optional;
import java.util.Set;

public class LanguageService {

    private final LanguageRepository languageRepository;

    private final LanguageMapper languageMapper;

    public LanguageService(LanguageRepository languageRepository, LanguageMapper languageMapper) {
        this.languageRepository = languageRepository;
        this.languageMapper = languageMapper;
    }

    public LanguageEntity getOrCreateLanguage(Language language) {
        LanguageEntity languageEntity;
        // Matching is by code only: if a language with this code is already stored, that entity
        // and its stored name are returned, and the name in the given Language is ignored.
        Optional<LanguageEntity> oLanguageEntity = languageRepository.findOneByCode(language.getLanguageCode());
        if (oLanguageEntity.isPresent()) {
            languageEntity = oLanguageEntity.get();
        } else {
            languageEntity = languageMapper.map(language);
            // The new entity is stored before being returned, so it can then be passed to
            // setDefaultLanguage.
            languageRepository.create(languageEntity);
        }
        return languageEntity;
    }

    public LanguageEntity getDefaultLanguage() {
        return languageRepository.getDefault();
    }

    /**
     * The entity must already be stored, for instance through getOrCreateLanguage, or the
     * repository throws IllegalStateException.
     */
    public void setDefaultLanguage(LanguageEntity languageEntity) {
        languageRepository.setDefaultLanguage(languageEntity);
    }

    public Optional<LanguageEntity> getLanguageFromCode(String code) {
        return languageRepository.findOneByCode(code);
    }

    public Set<LanguageEntity> findAll() {
        return languageRepository.findAll();
    }
}
