package eu.jaltano.area.stats.mapper;

import eu.jaltano.area.stats.AreaPlayerStats;
import eu.jaltano.area.stats.entity.AreaPlayerStatsEntity;

import java.time.Duration;
import java.util.UUID;

public class AreaPlayerStatsMapper {

    /**
     * Convertit une entité de base de données en statistiques de domaine.
     *
     * @param entity l'entité issue de la base de données
     * @return les statistiques AreaPlayerStats correspondantes
     */
    public static AreaPlayerStats toDomain(AreaPlayerStatsEntity entity) {
        // Zero in the database stands for "no record", and comes back as null rather than a zero
        // duration.
        Duration recordDuration = entity.getRecordDuration() > 0
                ? Duration.ofMillis(entity.getRecordDuration()) : null;
        // Total time has no "absent" state; zero or negative stored values become Duration.ZERO.
        Duration totalTimeSpent = entity.getTotalTimeSpent() > 0
                ? Duration.ofMillis(entity.getTotalTimeSpent()) : Duration.ZERO;
        Duration firstRunWonDuration = entity.getFirstRunWonDuration() > 0
                ? Duration.ofMillis(entity.getFirstRunWonDuration()) : null;
        return new AreaPlayerStats(
                recordDuration,
                entity.getRecordNbActions(),
                entity.getRecordNbSteps(),
                entity.getRecordNbBonus(),
                entity.getNbVictories(),
                entity.getNbEntries(),
                totalTimeSpent,
                entity.getTotalNbSteps(),
                entity.getTotalNbActions(),
                firstRunWonDuration,
                entity.getFirstRunWonNbActions(),
                entity.getFirstRunWonNbSteps(),
                entity.getFirstRunWonNbBonus()
        );
    }

    /**
     * Construit l'entité de base de données à partir des identifiants et des statistiques de domaine.
     *
     * @param areaId    l'identifiant de la zone
     * @param playerUUID l'UUID du joueur
     * @param stats     les statistiques de domaine
     * @return l'entité correspondante
     */
    public static AreaPlayerStatsEntity toEntity(int areaId, UUID playerUUID, AreaPlayerStats stats) {
        AreaPlayerStatsEntity entity = new AreaPlayerStatsEntity();
        entity.setAreaId(areaId);
        entity.setPlayerUUID(playerUUID.toString());
        entity.setRecordDuration(stats.recordDuration() != null ? stats.recordDuration().toMillis() : 0L);
        entity.setRecordNbActions(stats.recordNbActions());
        entity.setRecordNbSteps(stats.recordNbSteps());
        entity.setRecordNbBonus(stats.recordNbBonus());
        entity.setNbVictories(stats.nbVictories());
        entity.setNbEntries(stats.nbEntries());
        // totalTimeSpent must be non-null here, unlike the two record durations.
        entity.setTotalTimeSpent(stats.totalTimeSpent().toMillis());
        entity.setTotalNbSteps(stats.totalNbSteps());
        entity.setTotalNbActions(stats.totalNbActions());
        entity.setFirstRunWonDuration(stats.firstRunWonDuration() != null ? stats.firstRunWonDuration().toMillis() : 0L);
        entity.setFirstRunWonNbActions(stats.firstRunWonNbActions());
        entity.setFirstRunWonNbSteps(stats.firstRunWonNbSteps());
        entity.setFirstRunWonNbBonus(stats.firstRunWonNbBonus());
        return entity;
    }
}
