// Stand-in Paper server: a plug-in that is only there to be found by name (ProtocolLib, NoteBlockAPI, MapEngine).
package standin.server;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A host plug-in whose API the stand-ins serve statically (ProtocolLib, NoteBlockAPI, MapEngine): the code only
 * checks that a plug-in of that name is loaded, so this one just reports its start and stop.
 */
public class StandInPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        getLogger().info("Stand-in " + getName() + " ready");
    }

    @Override
    public void onDisable() {
        getLogger().info("Stand-in " + getName() + " stopped");
    }
}
