/*
 * Pairs a run group id with a player UUID kept as a String, one record per membership, with plain
 * getters and setters.
 */
package eu.jaltano.multilevelrace.entity;

public class RaceRunGroupMemberEntity {
    public static final String TABLE_NAME = "multi_level_race_run_group_member";

    /**
     * Primitive, so it reads 0 until set.
     */
    private int runGroupId;
    private String playerUuid;

    public int getRunGroupId() {
        return runGroupId;
    }

    public void setRunGroupId(int runGroupId) {
        this.runGroupId = runGroupId;
    }

    public String getPlayerUuid() {
        return playerUuid;
    }

    public void setPlayerUuid(String playerUuid) {
        this.playerUuid = playerUuid;
    }
}
