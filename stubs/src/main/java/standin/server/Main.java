// Stand-in Paper server: the command line, which sets up the run folder, starts the server and reads the console.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.betonquest.betonquest.BetonQuest;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

/**
 * Starts the stand-in server:
 * {@code java -cp <stubs jar and its dependencies> standin.server.Main [--dir RUN_FOLDER] [--without NAME]... [JAR]...}
 * <p>
 * The run folder (default: the current folder) holds {@code plugins/}: each plug-in's data folder (its config.yml
 * goes there) and any plug-in jars, which are loaded with the jars named on the command line; and a folder for each
 * world saved (see {@link StandInWorld}). The stand-in host
 * plug-ins (BetonQuest, WorldEdit, ProtocolLib, NoteBlockAPI, MapEngine) are loaded first, except those named with
 * {@code --without}. bStats is switched off in its own config file, {@code plugins/bStats/config.yml}, before any
 * plug-in starts. Then console lines are read from standard input (see {@link Console}) until {@code stop} or the end
 * of the input, and the plug-ins are disabled and the worlds saved.
 */
public final class Main {

    private static final Logger LOGGER = Logger.getLogger("Server");

    /** The names of the stand-in host plug-ins, as the code looks them up. */
    static final List<String> STAND_INS = List.of("BetonQuest", "WorldEdit", "ProtocolLib", "NoteBlockAPI",
            "MapEngine");

    private Main() {
    }

    /**
     * @param args the options and plug-in jars
     */
    public static void main(String[] args) throws IOException {
        Output.installLogHandler();
        File runFolder = new File(".");
        Set<String> without = new HashSet<>();
        List<File> jars = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if ("--dir".equals(args[i]) && i + 1 < args.length) {
                runFolder = new File(args[++i]);
            } else if ("--without".equals(args[i]) && i + 1 < args.length) {
                without.addAll(Arrays.asList(args[++i].split(",")));
            } else if (args[i].startsWith("--")) {
                System.err.println("Usage: standin.server.Main [--dir RUN_FOLDER] [--without NAME[,NAME]] [JAR]...");
                System.exit(2);
                return;
            } else {
                jars.add(new File(args[i]).getAbsoluteFile());
            }
        }
        File pluginsFolder = new File(runFolder, "plugins").getAbsoluteFile();
        if (!pluginsFolder.isDirectory() && !pluginsFolder.mkdirs()) {
            throw new IOException("Cannot create " + pluginsFolder);
        }
        disableBStats(pluginsFolder);
        File[] inFolder = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (inFolder != null) {
            Arrays.sort(inFolder);
            for (File jar : inFolder) {
                if (!jars.contains(jar.getAbsoluteFile())) {
                    jars.add(jar.getAbsoluteFile());
                }
            }
        }

        StandInPaperServer server = new StandInPaperServer(pluginsFolder);
        Bukkit.setServer(server);
        LOGGER.info("Starting the stand-in server for Minecraft " + StandInPaperServer.MINECRAFT_VERSION + " in "
                + runFolder.getAbsoluteFile().toPath().normalize());
        server.start(STAND_INS.stream().filter(name -> !without.contains(name)).toList(), jars);
        LOGGER.info("Done: " + server.getPluginManager().getPlugins().size() + " plug-ins, world '"
                + server.getWorlds().getFirst().getName() + "'. Type 'help' for the console's lines.");

        Console console = new Console(server);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!console.handle(line)) {
                    break;
                }
            }
        } finally {
            server.stop();
        }
        System.exit(0);
    }

    /**
     * Writes {@code enabled: false} into bStats' config file, keeping what else it holds, so no run sends data.
     */
    static void disableBStats(File pluginsFolder) {
        File config = new File(new File(pluginsFolder, "bStats"), "config.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(config);
        yaml.set("enabled", false);
        try {
            yaml.save(config);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Cannot switch bStats off in " + config, e);
            System.exit(1);
        }
    }

    /**
     * @return a new stand-in host plug-in for the name
     */
    static org.bukkit.plugin.java.JavaPlugin standIn(String name) {
        return switch (name) {
            case "BetonQuest" -> new BetonQuest();
            case "WorldEdit" -> new WorldEditPlugin();
            default -> new StandInPlugin();
        };
    }
}
