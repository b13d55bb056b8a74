// Stand-in Paper server: a player profile (UUID, name, skin), as made for player heads.
package standin.server;

import java.net.URL;
import java.util.UUID;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * A profile held in memory; nothing is looked up at the account service.
 */
public class StandInPlayerProfile implements PlayerProfile {

    private final UUID uniqueId;
    private final String name;
    private PlayerTextures textures = new Textures();

    StandInPlayerProfile(UUID uniqueId, String name) {
        this.uniqueId = uniqueId;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        return textures;
    }

    /**
     * @param textures the textures copied into the profile, or null to clear them
     */
    @Override
    public void setTextures(PlayerTextures textures) {
        Textures copy = new Textures();
        if (textures != null) {
            // Only the skin is copied here; Bukkit's profile also copies the skin model and the
            // cape.
            copy.setSkin(textures.getSkin());
        }
        this.textures = copy;
    }

    /**
     * The skin of a profile.
     */
    static final class Textures implements PlayerTextures {

        private URL skin;

        @Override
        public URL getSkin() {
            return skin;
        }

        /**
         * @throws IllegalArgumentException if the skin is not on textures.minecraft.net
         */
        @Override
        public void setSkin(URL skinUrl) {
            if (skinUrl != null && !"textures.minecraft.net".equals(skinUrl.getHost())) {
                throw new IllegalArgumentException("Expected a Minecraft skin URL, got " + skinUrl);
            }
            this.skin = skinUrl;
        }
    }
}
