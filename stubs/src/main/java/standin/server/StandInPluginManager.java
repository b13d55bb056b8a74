// Stand-in Paper server: the plug-ins, from their jars or the stand-ins, and the listeners that events are handed to.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads plug-ins (a class loader per jar, in the order their plugin.yml {@code depend} and {@code softdepend} ask),
 * enables and disables them, and hands events to their listeners, lowest priority first, as the host does.
 */
public class StandInPluginManager implements PluginManager {

    private static final Logger LOGGER = Logger.getLogger("Server");

    private final StandInPaperServer server;
    private final File pluginsFolder;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Collection<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<String, List<String>> loadBefore = new ConcurrentHashMap<>();

    /**
     * @param server        the server
     * @param pluginsFolder the folder holding the plug-ins' data folders
     */
    public StandInPluginManager(StandInPaperServer server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        // Only the exact name matches here; Bukkit first turns spaces in the name asked for into
        // underscores.
        return plugins.get(name);
    }

    /**
     * @return the plug-ins, in load order
     */
    public synchronized List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    /**
     * @return the plug-ins, in the order to enable them: a jar's plug-in comes before the loaded plug-ins its
     *         plugin.yml {@code loadbefore} names
     */
    public synchronized List<Plugin> getPluginsInEnableOrder() {
        List<Plugin> order = getPlugins();
        loadBefore.forEach((name, later) -> later.stream().map(plugins::get)
                .filter(other -> other != null && order.indexOf(other) < order.indexOf(plugins.get(name)))
                .forEach(other -> {
                    order.remove(other);
                    order.add(order.indexOf(plugins.get(name)) + 1, other);
                }));
        return order;
    }

    /**
     * Makes a stand-in plug-in known under a name, with its data folder in the plugins folder.
     *
     * @param plugin a new plug-in object, not yet initialised
     * @param name   the name the code looks it up by
     */
    public synchronized void addStandIn(JavaPlugin plugin, String name) {
        PluginDescriptionFile description = new PluginDescriptionFile(name, "stand-in", plugin.getClass().getName());
        plugin.init(server, description, new File(pluginsFolder, name));
        plugins.put(name, plugin);
    }

    /**
     * Loads plug-in jars: reads each plugin.yml, orders the jars by their dependencies, and creates each main class
     * with its own class loader. A jar that cannot be loaded is reported and left out.
     *
     * @param jars the jars
     * @return the plug-ins loaded, in load order
     */
    public synchronized List<Plugin> loadJars(List<File> jars) {
        Map<String, JarEntryInfo> byName = new LinkedHashMap<>();
        for (File jar : jars) {
            try {
                JarEntryInfo info = JarEntryInfo.read(jar);
                if (plugins.containsKey(info.description.getName()) || byName.containsKey(info.description.getName())) {
                    LOGGER.severe("Ambiguous plugin name '" + info.description.getName() + "' for " + jar);
                    continue;
                }
                byName.put(info.description.getName(), info);
            } catch (IOException | RuntimeException e) {
                LOGGER.log(Level.SEVERE, "Could not load '" + jar + "' in folder '" + jar.getParent() + "'", e);
            }
        }
        List<Plugin> loaded = new ArrayList<>();
        Set<String> visiting = new HashSet<>();
        Set<String> done = new LinkedHashSet<>();
        for (String name : byName.keySet()) {
            order(name, byName, visiting, done);
        }
        for (String name : done) {
            JarEntryInfo info = byName.get(name);
            List<String> missing = info.depend.stream().filter(d -> !plugins.containsKey(d)).toList();
            if (!missing.isEmpty()) {
                LOGGER.severe("Could not load '" + info.jar + "': Unknown/missing dependency plugins: " + missing);
                continue;
            }
            try {
                loaded.add(instantiate(info));
            } catch (ReflectiveOperationException | IOException | RuntimeException | LinkageError e) {
                LOGGER.log(Level.SEVERE, "Could not load '" + info.jar + "' in folder '" + info.jar.getParent() + "'", e);
            }
        }
        return loaded;
    }

    private static void order(String name, Map<String, JarEntryInfo> byName, Set<String> visiting, Set<String> done) {
        JarEntryInfo info = byName.get(name);
        if (info == null || done.contains(name) || !visiting.add(name)) {
            return;
        }
        info.depend.forEach(d -> order(d, byName, visiting, done));
        info.softDepend.forEach(d -> order(d, byName, visiting, done));
        done.add(name);
    }

    private Plugin instantiate(JarEntryInfo info) throws ReflectiveOperationException, IOException {
        PluginClassLoader loader = new PluginClassLoader(info.jar, getClass().getClassLoader(), loaders);
        loaders.add(loader);
        try {
            Class<? extends JavaPlugin> main = Class.forName(info.description.getMain(), true, loader)
                    .asSubclass(JavaPlugin.class);
            JavaPlugin plugin = main.getDeclaredConstructor().newInstance();
            String name = info.description.getName();
            plugin.init(server, info.description, new File(pluginsFolder, name));
            plugins.put(name, plugin);
            permissionDefaults.putAll(info.permissionDefaults);
            loadBefore.put(name, info.loadBefore);
            return plugin;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            loaders.remove(loader);
            loader.close();
            throw e;
        }
    }

    /**
     * Enables a plug-in: calls its onEnable, then fires {@link PluginEnableEvent}. A plug-in whose onEnable throws is
     * reported and disabled again.
     *
     * @return true if the plug-in is enabled
     */
    public boolean enablePlugin(Plugin plugin) {
        if (plugin.isEnabled() || !(plugin instanceof JavaPlugin javaPlugin)) {
            return plugin.isEnabled();
        }
        LOGGER.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            javaPlugin.setEnabled(true);
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName()
                    + " (Is it up to date?)", e);
            disablePlugin(plugin);
            return false;
        }
        callEvent(new PluginEnableEvent(plugin));
        return true;
    }

    /**
     * Disables a plug-in: calls its onDisable, fires {@link PluginDisableEvent}, then cancels its tasks and
     * unregisters its listeners. A throwing onDisable is reported.
     */
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && plugin.isEnabled()) {
            LOGGER.info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                javaPlugin.setEnabled(false);
            } catch (Throwable e) {
                LOGGER.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName()
                        + " (Is it up to date?)", e);
            }
            // Bukkit fires this event before onDisable, while the plug-in still counts as enabled.
            // Here it comes after, so the plug-in's own listeners are skipped.
            callEvent(new PluginDisableEvent(plugin));
        }
        server.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }

    /**
     * Disables every plug-in, the last loaded first, then closes the jars.
     */
    public void disablePlugins() {
        List<Plugin> all = getPlugins();
        for (int i = all.size() - 1; i >= 0; i--) {
            disablePlugin(all.get(i));
        }
        for (PluginClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Could not close " + loader.getName(), e);
            }
        }
    }

    /**
     * Hands the event to its listeners, lowest priority first; a listener that throws is reported and the others still
     * run. As on Paper, a synchronous event may only be fired on the main thread, an asynchronous one only off it.
     *
     * @throws IllegalStateException if the event is fired on the wrong thread
     */
    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous() && server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        }
        if (!event.isAsynchronous() && !server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (EventException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                LOGGER.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getName(), cause);
            } catch (Throwable e) {
                LOGGER.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getName(), e);
            }
        }
    }

    /**
     * Registers every method of the listener marked {@link EventHandler} that takes one event, public or not,
     * declared by its class or inherited as public.
     *
     * @throws IllegalStateException if the plug-in is not enabled, or an event class has no static getHandlerList
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        checkEnabled(plugin);
        Set<Method> methods;
        try {
            methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
            methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        } catch (NoClassDefFoundError e) {
            LOGGER.severe("Plugin " + plugin.getName() + " has failed to register events for " + listener.getClass()
                    + " because " + e.getMessage() + " does not exist.");
            return;
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            // A handler with the wrong signature is passed over silently here; Bukkit logs it as
            // an invalid EventHandler method.
            if (handler == null || method.isBridge() || method.isSynthetic() || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])
                    || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<? extends Event> eventClass = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (target, event) -> {
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new EventException(e);
                }
            };
            register(eventClass, listener, handler.priority(), executor, plugin, handler.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    /**
     * @throws IllegalStateException if the plug-in is not enabled, or the event class has no static getHandlerList
     */
    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        checkEnabled(plugin);
        register(event, listener, priority, executor, plugin, ignoreCancelled);
    }

    /**
     * Adds the listener to the handler list the event class uses, which may be a parent class's; the executor is
     * only handed events of the class asked for.
     */
    private static void register(Class<? extends Event> eventClass, Listener listener, EventPriority priority,
            EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        EventExecutor filtered = (target, event) -> {
            if (eventClass.isInstance(event)) {
                executor.execute(target, event);
            }
        };
        handlerList(eventClass).register(new RegisteredListener(listener, filtered, priority, plugin, ignoreCancelled));
    }

    private static HandlerList handlerList(Class<? extends Event> eventClass) {
        Class<?> current = eventClass;
        while (current != null && Event.class.isAssignableFrom(current) && current != Event.class) {
            try {
                Method getter = current.getDeclaredMethod("getHandlerList");
                getter.setAccessible(true);
                return (HandlerList) getter.invoke(null);
            } catch (NoSuchMethodException e) {
                current = current.getSuperclass();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("Cannot read the handler list of " + eventClass.getName(), e);
            }
        }
        // Bukkit throws IllegalPluginAccessException for a missing handler list; this stub throws
        // IllegalStateException.
        throw new IllegalStateException("Unable to find handler list for event " + eventClass.getName()
                + ". Static getHandlerList method required!");
    }

    /**
     * Tells whether a sender without set permissions has a permission, by the default its plugin.yml gives it
     * ({@code true}, {@code false}, {@code op} or {@code not op}); a permission no plugin.yml names is for operators.
     *
     * @param op whether the sender is an operator
     */
    public boolean hasDefaultPermission(String permission, boolean op) {
        String value = permissionDefaults.getOrDefault(permission.toLowerCase(Locale.ROOT), "op");
        return switch (value) {
            case "true" -> true;
            case "false" -> false;
            // Bukkit also reads "notadmin" and "!admin" as not op, and rejects an unknown value
            // when loading; here both fall through to op.
            case "not op", "notop", "!op", "non-op", "!operator", "not operator" -> !op;
            default -> op;
        };
    }

    private static void checkEnabled(Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException here, which is not an IllegalStateException,
        // so a catch written for one misses the other.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register listener while not enabled: "
                    + plugin.getName());
        }
    }

    /**
     * What a jar's plugin.yml says.
     */
    private record JarEntryInfo(File jar, PluginDescriptionFile description, List<String> depend,
            List<String> softDepend, List<String> loadBefore, Map<String, String> permissionDefaults) {

        /**
         * @throws IOException if the jar cannot be read or holds no plugin.yml
         */
        static JarEntryInfo read(File jar) throws IOException {
            try (JarFile file = new JarFile(jar)) {
                ZipEntry entry = file.getEntry("plugin.yml");
                if (entry == null) {
                    throw new IOException("Jar does not contain plugin.yml");
                }
                PluginDescriptionFile description;
                try (InputStream in = file.getInputStream(entry)) {
                    description = new PluginDescriptionFile(in);
                }
                Map<?, ?> yaml;
                try (InputStream in = file.getInputStream(entry)) {
                    yaml = new Yaml().load(in);
                }
                return new JarEntryInfo(jar, description, names(yaml.get("depend")), names(yaml.get("softdepend")),
                        names(yaml.get("loadbefore")), permissionDefaults(yaml.get("permissions")));
            }
        }

        private static Map<String, String> permissionDefaults(Object permissions) {
            Map<String, String> defaults = new HashMap<>();
            if (permissions instanceof Map<?, ?> map) {
                map.forEach((name, value) -> {
                    if (value instanceof Map<?, ?> details && details.get("default") != null) {
                        defaults.put(String.valueOf(name).toLowerCase(Locale.ROOT),
                                String.valueOf(details.get("default")).toLowerCase(Locale.ROOT));
                    }
                });
            }
            return defaults;
        }

        private static List<String> names(Object value) {
            if (value instanceof Collection<?> list) {
                return list.stream().map(String::valueOf).toList();
            }
            return value == null ? List.of() : List.of(String.valueOf(value));
        }
    }
}
