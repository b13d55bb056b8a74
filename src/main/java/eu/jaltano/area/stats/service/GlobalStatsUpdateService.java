/*
 * Keeps the area-player, area, player-global, server-global and puzzle stat rows in step with
 * gameplay and editing events: entering, leaving or winning an area, creating or deleting areas,
 * adding or removing components, and confirming bonuses. Each handler loads a row through a
 * find-or-create helper, changes counters in memory and writes the row back. Player-global changes
 * are followed by an event carrying a copy of the row taken before the change. The recalculate
 * methods rebuild rows from source tables instead of applying deltas. Per-type component counts
 * are kept as a small JSON object string that is parsed and rewritten on every change.
 */
package eu.jaltano.area.stats.service;

import eu.jaltano.area.repository.AreaRepository;
import eu.jaltano.area.service.component.ComponentCounterUpdateService;
import eu.jaltano.area.stats.entity.AreaGlobalStatsEntity;
import eu.jaltano.area.stats.entity.AreaPlayerStatsEntity;
import eu.jaltano.area.stats.entity.PlayerGlobalStatsEntity;
import eu.jaltano.area.stats.entity.ServerGlobalStatsEntity;
import eu.jaltano.area.stats.entity.ServerGlobalStatsPuzzleEntity;
import eu.jaltano.area.stats.event.PlayerGlobalStatsUpdateReason;
import eu.jaltano.area.stats.event.PlayerGlobalStatsUpdatedEvent;
import eu.jaltano.area.stats.repository.AreaGlobalStatsRepository;
import eu.jaltano.area.stats.repository.AreaPlayerStatsRepository;
import eu.jaltano.area.stats.repository.PlayerGlobalStatsRepository;
import eu.jaltano.area.stats.repository.ServerGlobalStatsPuzzleRepository;
import eu.jaltano.area.stats.repository.ServerGlobalStatsRepository;
import eu.jaltano.common.items.ComponentType;
import eu.jaltano.component.bonus.repository.BonusObtainedRepository;
import eu.jaltano.component.repository.ComponentRepository;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;

/**
 * Maintains the per-area, per-area-player, player-global, server-global and puzzle aggregated tables.
 *
 * Methods that modify a player's global stats fire a {@link PlayerGlobalStatsUpdatedEvent} after updating,
 * with an explicit {@link PlayerGlobalStatsUpdateReason}.
 */
public class GlobalStatsUpdateService {

    /**
     * Holds the single instance, created lazily by the first getInstance call.
     */
    private static GlobalStatsUpdateService INSTANCE;

    private GlobalStatsUpdateService() {
    }

    public static GlobalStatsUpdateService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GlobalStatsUpdateService();
        }
        return INSTANCE;
    }

    /**
     * Records one entry at four levels: the area-player entry count, the area aggregate, the
     * player-global row and the server-global row. The area-player counter is incremented first,
     * so the re-read below already sees this entry.
     */
    public void onPlayerEnteredArea(final int areaId, final UUID playerUUID) {
        AreaPlayerStatsRepository.incrementEntry(areaId, playerUUID);

        final AreaGlobalStatsEntity areaAgg = findOrCreateAreaGlobalStats(areaId);
        // After the increment, a count of 1 means this is the player's first entry into the area.
        // For example, a second visit reads 2 and leaves nbPlayers unchanged. A missing row is
        // also treated as a new player.
        final boolean isNewPlayerForArea = AreaPlayerStatsRepository
                .findByAreaAndPlayer(areaId, playerUUID)
                .map(e -> e.getNbEntries() <= 1)
                .orElse(true);
        if (isNewPlayerForArea) {
            areaAgg.setNbPlayers(areaAgg.getNbPlayers() + 1);
        }
        areaAgg.setNbEntries(areaAgg.getNbEntries() + 1);
        AreaGlobalStatsRepository.upsert(areaAgg);

        final PlayerGlobalStatsEntity playerStats = findOrCreatePlayerGlobalStats(playerUUID.toString());
        // Snapshot taken before mutation so the event listeners can compare the old and new
        // values.
        final PlayerGlobalStatsEntity previousPlayerStats = new PlayerGlobalStatsEntity(playerStats);
        playerStats.setNbEntries(playerStats.getNbEntries() + 1);
        PlayerGlobalStatsRepository.upsert(playerStats);
        firePlayerGlobalStatsUpdated(playerUUID.toString(), previousPlayerStats, playerStats,
                PlayerGlobalStatsUpdateReason.PLAYER_ENTERED_AREA);

        // Server entries grow on every entry, whether or not the player is new to the area.
        final ServerGlobalStatsEntity serverStats = findOrCreateServerGlobalStats();
        serverStats.setNbEntries(serverStats.getNbEntries() + 1);
        ServerGlobalStatsRepository.update(serverStats);
    }

    /**
     * Called when a player exits an area without winning.
     * Persists the time/steps/actions accumulated during the current attempt into
     * area_player, player_global, and server_global stats.
     */
    public void onPlayerLeftAreaNoVictory(final int areaId, final UUID playerUUID,
                                          final Duration duration, final int nbSteps, final int nbActions) {
        // When no area-player row exists, a new one is built in memory with the area, the player
        // and zero time before the attempt's deltas are added.
        final Optional<AreaPlayerStatsEntity> areaStatsOpt =
                AreaPlayerStatsRepository.findByAreaAndPlayer(areaId, playerUUID);
        final AreaPlayerStatsEntity areaStats = areaStatsOpt.orElseGet(() -> {
            final AreaPlayerStatsEntity e = new AreaPlayerStatsEntity();
            e.setAreaId(areaId);
            e.setPlayerUUID(playerUUID.toString());
            e.setTotalTimeSpent(0L);
            return e;
        });
        // Durations are stored in milliseconds; a 90-second attempt adds 90000 to the total.
        areaStats.setTotalTimeSpent(areaStats.getTotalTimeSpent() + duration.toMillis());
        areaStats.setTotalNbSteps(areaStats.getTotalNbSteps() + nbSteps);
        areaStats.setTotalNbActions(areaStats.getTotalNbActions() + nbActions);
        AreaPlayerStatsRepository.upsert(areaStats);

        final PlayerGlobalStatsEntity playerStats = findOrCreatePlayerGlobalStats(playerUUID.toString());
        final PlayerGlobalStatsEntity previousPlayerStats = new PlayerGlobalStatsEntity(playerStats);
        playerStats.setTotalTimeSpent(playerStats.getTotalTimeSpent() + duration.toMillis());
        playerStats.setTotalNbSteps(playerStats.getTotalNbSteps() + nbSteps);
        playerStats.setTotalNbActions(playerStats.getTotalNbActions() + nbActions);
        // nbEntries already incremented in onPlayerEnteredArea
        PlayerGlobalStatsRepository.upsert(playerStats);
        firePlayerGlobalStatsUpdated(playerUUID.toString(), previousPlayerStats, playerStats,
                PlayerGlobalStatsUpdateReason.PLAYER_LEFT_AREA_NO_VICTORY);

        // The same three deltas reach the server row; victory counters are left alone on this
        // non-winning path.
        final ServerGlobalStatsEntity serverStats = findOrCreateServerGlobalStats();
        serverStats.setTotalTimeSpent(serverStats.getTotalTimeSpent() + duration.toMillis());
        serverStats.setTotalNbSteps(serverStats.getTotalNbSteps() + nbSteps);
        serverStats.setTotalNbActions(serverStats.getTotalNbActions() + nbActions);
        ServerGlobalStatsRepository.update(serverStats);
    }

    /**
     * Records a victory at area-player, area, player-global and server levels. It then notifies
     * the component counter service and returns the updated area-player row. A tainted run still
     * adds time, steps, actions and the victory count, but never changes records or first-run
     * values.
     */
    public AreaPlayerStatsEntity onPlayerWon(final int areaId, final UUID playerUUID, final Duration duration,
                                             final int nbSteps, final int nbActions, final int nbBonusWon,
                                             final boolean tainted) {
        final Optional<AreaPlayerStatsEntity> areaStatsOpt =
                AreaPlayerStatsRepository.findByAreaAndPlayer(areaId, playerUUID);
        // Decided before any mutation, so it reflects the state before this win: true when no row
        // exists or the stored victory count is 0. It drives the first-run values and both
        // unique-areas-won counters below.
        final boolean firstVictory = areaStatsOpt.map(e -> e.getNbVictories() == 0).orElse(true);

        final AreaPlayerStatsEntity areaStats = areaStatsOpt.orElseGet(() -> {
            final AreaPlayerStatsEntity e = new AreaPlayerStatsEntity();
            e.setAreaId(areaId);
            e.setPlayerUUID(playerUUID.toString());
            e.setTotalTimeSpent(0L);
            return e;
        });
        areaStats.setTotalTimeSpent(areaStats.getTotalTimeSpent() + duration.toMillis());
        areaStats.setTotalNbSteps(areaStats.getTotalNbSteps() + nbSteps);
        areaStats.setTotalNbActions(areaStats.getTotalNbActions() + nbActions);
        areaStats.setNbVictories(areaStats.getNbVictories() + 1);
        if (!tainted) {
            // Lower is better for duration, actions and steps, and a stored 0 means no record yet,
            // so the first clean win always sets it. For example, a stored 45000 ms against this
            // run's 38000 ms gives a new record of 38000.
            if (areaStats.getRecordDuration() == 0 || duration.toMillis() < areaStats.getRecordDuration()) {
                areaStats.setRecordDuration(duration.toMillis());
            }
            if (areaStats.getRecordNbActions() == 0 || nbActions < areaStats.getRecordNbActions()) {
                areaStats.setRecordNbActions(nbActions);
            }
            if (areaStats.getRecordNbSteps() == 0 || nbSteps < areaStats.getRecordNbSteps()) {
                areaStats.setRecordNbSteps(nbSteps);
            }
            // Higher is better for bonuses and the field starts at 0, so no unset check is needed;
            // a run with 0 bonuses never changes it.
            if (nbBonusWon > areaStats.getRecordNbBonus()) {
                areaStats.setRecordNbBonus(nbBonusWon);
            }
        }
        // First-run values are written only when the player's first win of this area is clean. If
        // that first win was tainted, nbVictories is already 1 afterwards, so later wins never
        // fill these values.
        if (firstVictory && !tainted) {
            areaStats.setFirstRunWonDuration(duration.toMillis());
            areaStats.setFirstRunWonNbActions(nbActions);
            areaStats.setFirstRunWonNbSteps(nbSteps);
            areaStats.setFirstRunWonNbBonus(nbBonusWon);
        }
        AreaPlayerStatsRepository.upsert(areaStats);

        final AreaGlobalStatsEntity areaAgg = findOrCreateAreaGlobalStats(areaId);
        // Uses the Optional read at the start, before the upsert above; only a player with no
        // area-player row before this win raises nbPlayers.
        final boolean isNewPlayerForAreaGlobal = areaStatsOpt.isEmpty();
        if (isNewPlayerForAreaGlobal) {
            areaAgg.setNbPlayers(areaAgg.getNbPlayers() + 1);
        }
        areaAgg.setNbTotalVictories(areaAgg.getNbTotalVictories() + 1);
        if (!tainted) {
            // Area-wide best records follow the same rules as the player records, taken over every
            // winning player of the area.
            if (areaAgg.getBestRecordDuration() == 0 || duration.toMillis() < areaAgg.getBestRecordDuration()) {
                areaAgg.setBestRecordDuration(duration.toMillis());
            }
            if (areaAgg.getBestRecordNbSteps() == 0 || nbSteps < areaAgg.getBestRecordNbSteps()) {
                areaAgg.setBestRecordNbSteps(nbSteps);
            }
            if (areaAgg.getBestRecordNbActions() == 0 || nbActions < areaAgg.getBestRecordNbActions()) {
                areaAgg.setBestRecordNbActions(nbActions);
            }
            if (nbBonusWon > areaAgg.getBestRecordNbBonus()) {
                areaAgg.setBestRecordNbBonus(nbBonusWon);
            }
        }
        AreaGlobalStatsRepository.upsert(areaAgg);

        // Player totals receive the same deltas as the area-player row.
        final PlayerGlobalStatsEntity playerStats = findOrCreatePlayerGlobalStats(playerUUID.toString());
        final PlayerGlobalStatsEntity previousPlayerStats = new PlayerGlobalStatsEntity(playerStats);
        playerStats.setTotalTimeSpent(playerStats.getTotalTimeSpent() + duration.toMillis());
        playerStats.setTotalNbSteps(playerStats.getTotalNbSteps() + nbSteps);
        playerStats.setTotalNbActions(playerStats.getTotalNbActions() + nbActions);
        // nbEntries already incremented in onPlayerEnteredArea
        playerStats.setNbTotalVictories(playerStats.getNbTotalVictories() + 1);
        // Incremented on the first victory in this area whether or not the run was tainted, so
        // each area counts once per player.
        if (firstVictory) {
            playerStats.setNbUniqueAreasWon(playerStats.getNbUniqueAreasWon() + 1);
        }
        PlayerGlobalStatsRepository.upsert(playerStats);
        firePlayerGlobalStatsUpdated(playerUUID.toString(), previousPlayerStats, playerStats,
                PlayerGlobalStatsUpdateReason.PLAYER_WON_AREA);

        // Server totals mirror the player update, including the first-victory rule for unique
        // areas won.
        final ServerGlobalStatsEntity serverStats = findOrCreateServerGlobalStats();
        serverStats.setTotalTimeSpent(serverStats.getTotalTimeSpent() + duration.toMillis());
        serverStats.setTotalNbSteps(serverStats.getTotalNbSteps() + nbSteps);
        serverStats.setTotalNbActions(serverStats.getTotalNbActions() + nbActions);
        serverStats.setNbTotalVictories(serverStats.getNbTotalVictories() + 1);
        if (firstVictory) {
            serverStats.setNbUniqueAreasWon(serverStats.getNbUniqueAreasWon() + 1);
        }
        ServerGlobalStatsRepository.update(serverStats);

        // Both notifications are sent only after every stats row for this win has been written.
        ComponentCounterUpdateService.getInstance().notifyAreaStatsUpdated(areaId);
        ComponentCounterUpdateService.getInstance().notifyGlobalStatsUpdated();

        // The returned entity is the same in-memory object that was upserted, with this win
        // included in its counts and records.
        return areaStats;
    }

    /**
     * Removes an area's contribution. Each player who won the area loses one unique area won, the
     * area's rows are deleted, server totals are rebuilt from the remaining rows, and the puzzle
     * area count drops by one, clamped at zero. The winner list has to be read before
     * deleteByAreaId, because it comes from the rows deleted afterwards.
     */
    public void onAreaDeleted(final int areaId) {
        final List<String> winnerUUIDs = AreaPlayerStatsRepository.findWinnerUUIDsByAreaId(areaId);
        for (final String uuid : winnerUUIDs) {
            // The row is read before and after the repository decrement, because the change
            // happens in the repository, not on an in-memory entity. previous is null for a player
            // without a global row, and the event fires only if a row exists after the decrement.
            final PlayerGlobalStatsEntity previous =
                    PlayerGlobalStatsRepository.findByPlayer(uuid).orElse(null);
            PlayerGlobalStatsRepository.decrementUniqueAreasWon(uuid);
            PlayerGlobalStatsRepository.findByPlayer(uuid).ifPresent(stats ->
                    firePlayerGlobalStatsUpdated(uuid, previous, stats,
                            PlayerGlobalStatsUpdateReason.AREA_DELETED));
        }

        AreaPlayerStatsRepository.deleteByAreaId(areaId);
        AreaGlobalStatsRepository.deleteByAreaId(areaId);

        // A full recount from the remaining area-player rows removes the deleted area's entries,
        // time, steps, actions and victories from the server row in one step.
        recalculateServerGlobalStats();

        final ServerGlobalStatsPuzzleEntity puzzle = findOrCreatePuzzle();
        // Clamped so a missing or zero puzzle row never goes negative.
        puzzle.setNbAreas(Math.max(0, puzzle.getNbAreas() - 1));
        ServerGlobalStatsPuzzleRepository.update(puzzle);
    }

    public void onAreaCreated() {
        // Adds one area to the puzzle counts.
        final ServerGlobalStatsPuzzleEntity puzzle = findOrCreatePuzzle();
        puzzle.setNbAreas(puzzle.getNbAreas() + 1);
        ServerGlobalStatsPuzzleRepository.update(puzzle);
    }

    /**
     * Adds one component to the total and to its type's count, plus one bonus when the type is
     * BONUS. For example, a stored {"BONUS":2} with type BONUS becomes {"BONUS":3}, and
     * nbBonusTotal rises by one; a type not yet listed is added with 1.
     */
    public void onComponentAdded(final String componentTypeName) {
        final ServerGlobalStatsPuzzleEntity puzzle = findOrCreatePuzzle();
        puzzle.setNbComponentsTotal(puzzle.getNbComponentsTotal() + 1);

        // The map is rebuilt from the string on each change. HashMap iteration gives no fixed
        // order, so keys may be written in a different order between writes.
        final Map<String, Integer> byType = parseComponentsByType(puzzle.getNbComponentsByType());
        byType.merge(componentTypeName, 1, Integer::sum);
        puzzle.setNbComponentsByType(serializeComponentsByType(byType));

        if (ComponentType.BONUS.name().equals(componentTypeName)) {
            puzzle.setNbBonusTotal(puzzle.getNbBonusTotal() + 1);
        }
        ServerGlobalStatsPuzzleRepository.update(puzzle);
    }

    /**
     * Reverses onComponentAdded. For a BONUS component, it also takes one unique bonus away from
     * every listed obtainer and lowers the server count by the list size.
     */
    public void onComponentRemoved(final String componentTypeName, final List<String> bonusObtainerUUIDs) {
        final ServerGlobalStatsPuzzleEntity puzzle = findOrCreatePuzzle();
        // The total is clamped at zero even when nothing was counted before.
        puzzle.setNbComponentsTotal(Math.max(0, puzzle.getNbComponentsTotal() - 1));

        final Map<String, Integer> byType = parseComponentsByType(puzzle.getNbComponentsByType());
        // Returning null from computeIfPresent removes the key, so a type at count 1 disappears,
        // e.g. {"BONUS":1} becomes {}. A type not in the map stays absent.
        byType.computeIfPresent(componentTypeName, (k, v) -> v <= 1 ? null : v - 1);
        puzzle.setNbComponentsByType(serializeComponentsByType(byType));

        if (ComponentType.BONUS.name().equals(componentTypeName)) {
            puzzle.setNbBonusTotal(Math.max(0, puzzle.getNbBonusTotal() - 1));
            // Each listed UUID is decremented once per occurrence, so a UUID listed twice loses
            // two. The before and after reads around the repository decrement supply the event, as
            // in onAreaDeleted.
            for (final String uuid : bonusObtainerUUIDs) {
                final PlayerGlobalStatsEntity previous =
                        PlayerGlobalStatsRepository.findByPlayer(uuid).orElse(null);
                PlayerGlobalStatsRepository.decrementUniqueBonusObtained(uuid);
                PlayerGlobalStatsRepository.findByPlayer(uuid).ifPresent(stats ->
                        firePlayerGlobalStatsUpdated(uuid, previous, stats,
                                PlayerGlobalStatsUpdateReason.BONUS_COMPONENT_REMOVED));
            }
            // Lowers the server unique-bonus count by the number of obtainers, clamped at zero.
            recalculateServerBonusObtained(bonusObtainerUUIDs.size());
        }
        ServerGlobalStatsPuzzleRepository.update(puzzle);
    }

    /**
     * Adds newly obtained unique bonuses to the player and server counts. A count of zero or less
     * returns before any row is loaded, so no event fires and nothing is written.
     */
    public void onBonusConfirmed(final UUID playerUUID, final int bonusObtainedCount) {
        if (bonusObtainedCount <= 0) {
            return;
        }
        final PlayerGlobalStatsEntity playerStats = findOrCreatePlayerGlobalStats(playerUUID.toString());
        final PlayerGlobalStatsEntity previousPlayerStats = new PlayerGlobalStatsEntity(playerStats);
        playerStats.setNbUniqueBonusObtained(playerStats.getNbUniqueBonusObtained() + bonusObtainedCount);
        PlayerGlobalStatsRepository.upsert(playerStats);
        firePlayerGlobalStatsUpdated(playerUUID.toString(), previousPlayerStats, playerStats,
                PlayerGlobalStatsUpdateReason.BONUS_CONFIRMED);

        final ServerGlobalStatsEntity serverStats = findOrCreateServerGlobalStats();
        serverStats.setNbUniqueBonusObtained(serverStats.getNbUniqueBonusObtained() + bonusObtainedCount);
        ServerGlobalStatsRepository.update(serverStats);
    }

    /**
     * Dispatches through Bukkit's plugin manager, which runs listeners synchronously before the
     * caller continues. UUID.fromString throws IllegalArgumentException on a malformed string, and
     * previousStats is null when the player had no row before.
     */
    private void firePlayerGlobalStatsUpdated(final String playerUUID,
                                              final PlayerGlobalStatsEntity previousStats,
                                              final PlayerGlobalStatsEntity stats,
                                              final PlayerGlobalStatsUpdateReason reason) {
        Bukkit.getPluginManager().callEvent(new PlayerGlobalStatsUpdatedEvent(
                UUID.fromString(playerUUID), previousStats, stats, reason));
    }

    // Find-or-create helpers

    private PlayerGlobalStatsEntity findOrCreatePlayerGlobalStats(final String playerUUID) {
        // Returns the stored row, or an unsaved new entity with only the player UUID and zero time
        // set. Callers must upsert it for it to be kept.
        return PlayerGlobalStatsRepository.findByPlayer(playerUUID).orElseGet(() -> {
            final PlayerGlobalStatsEntity e = new PlayerGlobalStatsEntity();
            e.setPlayerUUID(playerUUID);
            e.setTotalTimeSpent(0L);
            return e;
        });
    }

    private ServerGlobalStatsEntity findOrCreateServerGlobalStats() {
        // Returns the stored server row, or a new in-memory entity with zero time that is kept
        // only when a caller passes it to update.
        return ServerGlobalStatsRepository.find().orElseGet(() -> {
            final ServerGlobalStatsEntity e = new ServerGlobalStatsEntity();
            e.setTotalTimeSpent(0L);
            return e;
        });
    }

    private AreaGlobalStatsEntity findOrCreateAreaGlobalStats(final int areaId) {
        // Returns the stored aggregate, or a new in-memory one carrying only the area id, which
        // callers upsert after adjusting.
        return AreaGlobalStatsRepository.find(areaId).orElseGet(() -> {
            final AreaGlobalStatsEntity e = new AreaGlobalStatsEntity();
            e.setAreaId(areaId);
            return e;
        });
    }

    private ServerGlobalStatsPuzzleEntity findOrCreatePuzzle() {
        // A new puzzle entity starts with "{}", so the by-type field holds a valid empty map
        // string from the start.
        return ServerGlobalStatsPuzzleRepository.find().orElseGet(() -> {
            final ServerGlobalStatsPuzzleEntity e = new ServerGlobalStatsPuzzleEntity();
            e.setNbComponentsByType("{}");
            return e;
        });
    }

    // Recalculation methods

    public void recalculateServerGlobalStats() {
        // Overwrites every server counter with totals summed from the area-player rows. The unique
        // bonus count becomes the number of bonus-obtained rows, so no earlier incremental value
        // survives.
        final AreaPlayerStatsRepository.ServerGlobalStatsAggregate agg =
                AreaPlayerStatsRepository.computeServerTotals();
        final ServerGlobalStatsEntity serverStats = findOrCreateServerGlobalStats();
        serverStats.setNbTotalVictories(agg.nbTotalVictories);
        serverStats.setNbEntries(agg.nbEntries);
        serverStats.setTotalTimeSpent(agg.totalTimeSpent);
        serverStats.setTotalNbSteps(agg.totalNbSteps);
        serverStats.setTotalNbActions(agg.totalNbActions);
        serverStats.setNbUniqueAreasWon(agg.nbUniqueAreasWon);
        serverStats.setNbUniqueBonusObtained(BonusObtainedRepository.countTotal());
        ServerGlobalStatsRepository.update(serverStats);
    }

    /**
     * Rebuilds one player's global row from their area-player rows and bonus-obtained count. It
     * then fires PROGRESS_RESET with the earlier row, which may be null.
     */
    public void recalculatePlayerGlobalStats(final UUID playerUUID) {
        final String uuid = playerUUID.toString();
        final PlayerGlobalStatsEntity previous = PlayerGlobalStatsRepository.findByPlayer(uuid).orElse(null);
        final PlayerGlobalStatsEntity recomputed = AreaPlayerStatsRepository.computePlayerTotals(playerUUID);
        recomputed.setNbUniqueBonusObtained(BonusObtainedRepository.countByPlayer(playerUUID));
        // Avoids creating a row for a player who never had one and whose recomputed totals are all
        // zero. A player with an existing row is always written, even when every value drops to
        // zero.
        if (previous == null
                && recomputed.getNbEntries() == 0
                && recomputed.getNbTotalVictories() == 0
                && recomputed.getNbUniqueBonusObtained() == 0
                && recomputed.getTotalTimeSpent() == 0L) {
            return;
        }
        PlayerGlobalStatsRepository.upsert(recomputed);
        // The event carries the row read back after the upsert, not the recomputed object.
        PlayerGlobalStatsRepository.findByPlayer(uuid).ifPresent(stats ->
                firePlayerGlobalStatsUpdated(uuid, previous, stats,
                        PlayerGlobalStatsUpdateReason.PROGRESS_RESET));
    }

    public void recalculateAreaGlobalStats(final int areaId) {
        // Replaces the area aggregate with totals from its area-player rows. When
        // computeAreaTotals returns empty, the aggregate row is deleted instead.
        AreaPlayerStatsRepository.computeAreaTotals(areaId).ifPresentOrElse(
                AreaGlobalStatsRepository::upsert,
                () -> AreaGlobalStatsRepository.deleteByAreaId(areaId));
    }

    /**
     * Despite the name, this is a decrement by the number of lost unique bonuses, not a recount.
     */
    private void recalculateServerBonusObtained(final int nbLost) {
        // Clamped at zero: a server count of 5 with 7 lost gives 0, not -2.
        final ServerGlobalStatsEntity serverStats = findOrCreateServerGlobalStats();
        serverStats.setNbUniqueBonusObtained(Math.max(0, serverStats.getNbUniqueBonusObtained() - nbLost));
        ServerGlobalStatsRepository.update(serverStats);
    }

    public void recalculatePuzzleStats() {
        // Rebuilds the puzzle counts from the area and component tables rather than adjusting
        // them. The bonus total is the BONUS entry of the per-type map, or 0 when that entry is
        // absent.
        final int nbAreas = AreaRepository.countAreas();
        final int nbComponentsTotal = ComponentRepository.countAllComponents();
        final Map<String, Integer> byType = ComponentRepository.countOccurenceComponents();
        final int nbBonusTotal = byType.getOrDefault(ComponentType.BONUS.name(), 0);

        final ServerGlobalStatsPuzzleEntity puzzle = findOrCreatePuzzle();
        puzzle.setNbAreas(nbAreas);
        puzzle.setNbComponentsTotal(nbComponentsTotal);
        puzzle.setNbComponentsByType(serializeComponentsByType(byType));
        puzzle.setNbBonusTotal(nbBonusTotal);
        ServerGlobalStatsPuzzleRepository.update(puzzle);
    }

    /**
     * Parses the puzzle entity's nbComponentsByType JSON for bStats.
     */
    public Map<String, Integer> parseComponentsByTypeForBStats(final String json) {
        // Uses the same lenient parse as the internal code: malformed input yields a partial or
        // empty map and never throws.
        return parseComponentsByType(json);
    }

    private String serializeComponentsByType(final Map<String, Integer> map) {
        // A null or empty map is written as "{}", matching what parseComponentsByType treats as
        // empty.
        if (map == null || map.isEmpty()) {
            return "{}";
        }
        final StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (final Map.Entry<String, Integer> entry : map.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            // Keys are written without escaping, e.g. a map of BONUS=3 and KEY=1 becomes
            // {"BONUS":3,"KEY":1} in HashMap iteration order.
            sb.append('"').append(entry.getKey()).append("\":").append(entry.getValue());
            first = false;
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * Hand-written parser for the flat form written by serializeComponentsByType. It strips one
     * brace from each end, splits on commas and then colons, and removes quotes from keys.
     */
    private Map<String, Integer> parseComponentsByType(final String json) {
        final Map<String, Integer> result = new HashMap<>();
        if (json == null || json.isBlank() || "{}".equals(json.trim())) {
            return result;
        }
        try {
            String content = json.trim();
            if (content.startsWith("{")) {
                content = content.substring(1);
            }
            if (content.endsWith("}")) {
                content = content.substring(0, content.length() - 1);
            }
            if (content.isBlank()) {
                return result;
            }
            // For example, {"BONUS":2,"KEY":5} yields BONUS=2 and KEY=5. A pair that doesn't split
            // into exactly two parts is skipped. A non-numeric value throws NumberFormatException
            // into the empty catch, so pairs parsed before it are kept and the rest are dropped.
            for (final String pair : content.split(",")) {
                final String[] kv = pair.split(":");
                if (kv.length == 2) {
                    final String key = kv[0].trim().replace("\"", "");
                    final int value = Integer.parseInt(kv[1].trim());
                    result.put(key, value);
                }
            }
        } catch (final Exception ignored) {
        }
        return result;
    }
}
