/*
 * Gives paged access to a build's race results. resolveRun picks a run, either by explicit index
 * or the latest one, and maps the stored row into a Run. countResults and loadPage then take that
 * Run and read its leaderboard in zero-based pages of PAGE_SIZE rows.
 */
package eu.jaltano.multilevelrace.service;

import eu.jaltano.multilevelrace.Build;
import eu.jaltano.multilevelrace.Run;
import eu.jaltano.multilevelrace.RunStatus;
import eu.jaltano.multilevelrace.entity.RaceRunEntity;
import eu.jaltano.multilevelrace.repository.RaceResultRepository;
import eu.jaltano.multilevelrace.repository.RaceRunRepository;

import java.util.List;
import java.util.Optional;

/**
 * Pagination logic for RaceResults consultation; this service exposes paging primitives.
 */
public final class ResultsService {

    /**
     * Rows per page; loadPage uses it both as the limit and to compute the offset.
     */
    public static final int PAGE_SIZE = 10;

    private static ResultsService INSTANCE;

    private ResultsService() {
    }

    public static ResultsService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ResultsService();
        }
        return INSTANCE;
    }

    /**
     * Resolve the requested run: explicit index if provided, else the latest run.
     */
    public Optional<Run> resolveRun(Build build, Integer requestedRunIndex) {
        // A null index selects the latest run; an index with no matching run gives an empty
        // Optional.
        Optional<RaceRunEntity> oEntity = requestedRunIndex != null
                ? RaceRunRepository.findByBuildIdAndRunIndex(build.getId(), requestedRunIndex)
                : RaceRunRepository.findLatestByBuildId(build.getId());
        return oEntity.map(this::toRun);
    }

    public boolean buildHasAnyRun(Build build) {
        return RaceRunRepository.hasAnyRun(build.getId());
    }

    public int countResults(Run run) {
        // Counts distinct groups, which is the unit each page holds; 23 groups give 3 pages of 10.
        return RaceResultRepository.countDistinctGroupsByRunId(run.getId());
    }

    public List<RaceResultRepository.LeaderboardRow> loadPage(Run run, int pageIndex) {
        // Pages are zero-based: page 0 starts at offset 0 and page 2 at offset 20.
        int offset = pageIndex * PAGE_SIZE;
        return RaceResultRepository.findLeaderboardForRun(run.getId(), offset, PAGE_SIZE);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Internals
    // ──────────────────────────────────────────────────────────────────────
    private Run toRun(RaceRunEntity entity) {
        // RunStatus.valueOf throws IllegalArgumentException when the stored status is not an exact
        // constant name.
        return new Run(
                entity.getId(),
                entity.getBuildId(),
                entity.getRunIndex(),
                RunStatus.valueOf(entity.getStatus()),
                entity.getStartedAtMs(),
                entity.getEndedAtMs());
    }
}
