/*
 * Keeps all translation entities in a concurrent CQEngine collection and answers queries by
 * translation code, by language code, by both together, or by source path entity. Lookups by code
 * or by language return new sets copied out before the result set is closed. The combined lookup
 * expects at most one entity per code and language pair. anyMatchSourceFileRelativePath lets the
 * path service find path entities that nothing references.
 */
package fr.belbelia.translationlib.translation.repository;

import com.googlecode.cqengine.ConcurrentIndexedCollection;
import com.googlecode.cqengine.IndexedCollection;
import com.googlecode.cqengine.index.compound.CompoundIndex;
import com.googlecode.cqengine.index.hash.HashIndex;
import com.googlecode.cqengine.resultset.ResultSet;
import com.googlecode.cqengine.resultset.common.NoSuchObjectException;

import fr.belbelia.translationlib.translation.entity.SourceFileRelativePathEntity;
import fr.belbelia.translationlib.translation.entity.TranslationEntity;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.googlecode.cqengine.query.QueryFactory.and;
import static com.googlecode.cqengine.query.QueryFactory.equal;

public class TranslationRepository {

    private final IndexedCollection<TranslationEntity> translationEntities;

    public TranslationRepository() {
        translationEntities = new ConcurrentIndexedCollection<>();
        // Hash indexes on code and on language code serve the single-attribute queries in
        // findByCode and findByLanguage.
        translationEntities.addIndex(HashIndex.onAttribute(TranslationEntity.CODE_ATTRIBUTE));
        translationEntities.addIndex(HashIndex.onAttribute(TranslationEntity.LANGUAGE_CODE_ATTRIBUTE));
        // The compound index on language code and code covers the and-query in
        // findOneByCodeAndLanguageCode.
        translationEntities.addIndex(CompoundIndex.onAttributes(
                TranslationEntity.LANGUAGE_CODE_ATTRIBUTE, TranslationEntity.CODE_ATTRIBUTE
        ));
    }

    public Optional<TranslationEntity> findOneByCodeAndLanguageCode(String code, String languageCode) {
        try (ResultSet<TranslationEntity> translationDTOResultSet = translationEntities.retrieve(
                and(
                        equal(TranslationEntity.CODE_ATTRIBUTE, code),
                        equal(TranslationEntity.LANGUAGE_CODE_ATTRIBUTE, languageCode)
                )
        )) {
            // When no entity has this code in this language, uniqueResult throws
            // NoSuchObjectException, which is returned as an empty Optional.
            return Optional.of(translationDTOResultSet.uniqueResult());
        } catch (NoSuchObjectException e) {
            return Optional.empty();
        }
    }

    public Set<TranslationEntity> findByCode(String code) {
        try (ResultSet<TranslationEntity> translationDTOResultSet = translationEntities.retrieve(
                equal(TranslationEntity.CODE_ATTRIBUTE, code)
        )) {
            // Results are copied into a new set while the result set is still open; a code with no
            // translations yields an empty set.
            return translationDTOResultSet.stream().collect(Collectors.toSet());
        }
    }

    public Set<TranslationEntity> findByLanguage(String languageCode) {
        try (ResultSet<TranslationEntity> translationDTOResultSet = translationEntities.retrieve(
                equal(TranslationEntity.LANGUAGE_CODE_ATTRIBUTE, languageCode)
        )) {
            // Same pattern as findByCode: an unknown language code gives an empty set, not an
            // exception.
            return translationDTOResultSet.stream().collect(Collectors.toSet());
        }
    }

    public void create(TranslationEntity translationEntity) {
        translationEntities.add(translationEntity);
    }

    public void remove(TranslationEntity translationEntity) {
        translationEntities.remove(translationEntity);
    }

    public Stream<TranslationEntity> stream() {
        return translationEntities.stream();
    }

    public boolean anyMatchSourceFileRelativePath(SourceFileRelativePathEntity sourceFileRelativePathEntity) {
        // Scans every translation without using an index and compares path entities with equals;
        // stops at the first match.
        return translationEntities.stream().anyMatch(translationEntity -> translationEntity.getSourceFileRelativePath().equals(sourceFileRelativePathEntity));
    }
}
