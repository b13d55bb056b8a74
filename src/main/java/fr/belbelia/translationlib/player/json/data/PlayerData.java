package fr.belbelia.translationlib.player.json.data;

import java.util.Objects;
import java.util.UUID;

/**
 * One player's entry of the legacy players file: UUID, last known name and language code.
 */
public class PlayerData {

    /**
     * All fields are final. Equality covers all three fields, so two entries for the same UUID
     * with different names or codes are not equal.
     */
    private final UUID uuid;
    //@Nullable: the name may be unknown
    private final String name;
    private final String languageCode;

    /**
     * @param uuid         the player's UUID
     * @param name         the player's name, or null
     * @param languageCode the player's language code
     */
    public PlayerData(UUID uuid, String name, String languageCode) {
        this.uuid = uuid;
        // A null name is stored as given, and equals, hashCode and toString all accept it;
        // toString prints it as 'null'.
        this.name = name;
        this.languageCode = languageCode;
    }

    /** The player's UUID. */
    public UUID getUuid() {
        return uuid;
    }

    /** The player's name, or null when unknown. */
    public String getName() {
        return name;
    }

    /** The player's language code. */
    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlayerData that = (PlayerData) o;
        return Objects.equals(uuid, that.uuid) && Objects.equals(name, that.name) && Objects.equals(languageCode, that.languageCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, name, languageCode);
    }

    @Override
    public String toString() {
        return "PlayerData{" +
                "uuid=" + uuid +
                ", name='" + name + '\'' +
                ", languageCode='" + languageCode + '\'' +
                '}';
    }
}
