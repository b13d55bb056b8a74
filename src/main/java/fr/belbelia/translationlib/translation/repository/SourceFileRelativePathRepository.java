/*
 * Stores source file path entities in a concurrent CQEngine collection indexed uniquely by
 * relative path, and offers lookup by path, insertion and removal by predicate.
 * SourceFileRelativePathService calls removeIf to drop path entities that no translation refers to
 * any more.
 */
package fr.belbelia.translationlib.translation.repository;

import com.googlecode.cqengine.ConcurrentIndexedCollection;
import com.googlecode.cqengine.IndexedCollection;
import com.googlecode.cqengine.index.unique.UniqueIndex;
import com.googlecode.cqengine.resultset.ResultSet;
import com.googlecode.cqengine.resultset.common.NoSuchObjectException;

import fr.belbelia.translationlib.translation.entity.SourceFileRelativePathEntity;

import java.util.Optional;
import java.util.function.Predicate;

import static com.googlecode.cqengine.query.QueryFactory.equal;

public class SourceFileRelativePathRepository {

    private final IndexedCollection<SourceFileRelativePathEntity> sourceFileRelativePathEntities;

    public SourceFileRelativePathRepository() {
        sourceFileRelativePathEntities = new ConcurrentIndexedCollection<>();
        // The unique index on the path string backs findOneBySourceFileRelativePath, which expects
        // at most one entity per path.
        sourceFileRelativePathEntities.addIndex(UniqueIndex.onAttribute(SourceFileRelativePathEntity.SOURCE_FILE_RELATIVE_PATH_ATTRIBUTE));
    }

    public Optional<SourceFileRelativePathEntity> findOneBySourceFileRelativePath(String sourceFileRelativePath) {
        try (ResultSet<SourceFileRelativePathEntity> sourceFileRelativePathDTOResultSet = sourceFileRelativePathEntities.retrieve(
                equal(SourceFileRelativePathEntity.SOURCE_FILE_RELATIVE_PATH_ATTRIBUTE, sourceFileRelativePath)
        )) {
            // An unknown path makes uniqueResult throw NoSuchObjectException, which becomes an
            // empty Optional; the result set is closed either way.
            return Optional.of(sourceFileRelativePathDTOResultSet.uniqueResult());
        } catch (NoSuchObjectException e) {
            return Optional.empty();
        }
    }

    public void create(SourceFileRelativePathEntity sourceFileRelativePathEntity) {
        sourceFileRelativePathEntities.add(sourceFileRelativePathEntity);
    }

    public void removeIf(Predicate<SourceFileRelativePathEntity> filter) {
        // The predicate is tested against each stored entity, and every entity for which it
        // returns true is removed.
        sourceFileRelativePathEntities.removeIf(filter);
    }
}
