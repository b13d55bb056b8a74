package fr.belbelia.translationlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belbelia.translationlib.translation.TranslationManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TranslationLibTest {

    /**
     * The plug-in's main class. TranslationLib reads lang files from the jar its class was loaded
     * from, so each test loads it from a jar built in the temp dir.
     */
    public static class LangPlugin extends JavaPlugin {
    }

    /**
     * The default language: greet fills {0}, and bye is a list of words joined by its separator
     * into "Bye now", forced from plug-in version 2.0.
     */
    private static final String EN = "{\"language\":{\"languageCode\":\"en\",\"language\":\"English\",\"isDefault\":true},"
            + "\"translations\":[{\"code\":\"greet\",\"translation\":\"Hello {0}\"},"
            + "{\"code\":\"bye\",\"translation\":[\"Bye\",\"now\"],\"separator\":\" \",\"forceUpdatePluginVersion\":\"2.0\"}]}";
    /**
     * French marks no default and defines the same two codes, so loaded alone it gives the
     * no-default failure.
     */
    private static final String FR = "{\"language\":{\"languageCode\":\"fr\"},"
            + "\"translations\":[{\"code\":\"greet\",\"translation\":\"Bonjour {0}\"},{\"code\":\"bye\",\"translation\":\"Salut\"}]}";

    /**
     * JUnit gives each test a fresh folder holding the built jars and the plugins/<name> data
     * folders.
     */
    @TempDir
    Path dir;

    @Test
    void loadsLangFilesAndTranslates() throws Exception {
        // fr.json lies in a subfolder of lang/, and the check below expects that subpath kept in
        // the copy.
        TranslationLib lib = TranslationLib.getInstance(plugin("Loads", Map.of("lang/en.json", EN, "lang/sub/fr.json", FR)));
        try {
            TranslationManager translations = lib.getTranslationManager();
            assertEquals("en", translations.getDefaultLang().getLanguageCode());
            // The extra argument "Ana" fills {0}.
            assertEquals("Bonjour Ana", translations.getTranslation(translations.getLang("fr"), "greet", "Ana"));
            assertEquals("Bye now", translations.getTranslation(translations.getDefaultLang(), "bye"));
            // The user copies are written beside the plug-in's data.
            assertTrue(Files.isRegularFile(dir.resolve("plugins/Loads/lang/sub/fr.json")));
        } finally {
            lib.onDisable();
        }
    }

    @Test
    void userTextWinsUnlessDevForcesANewerVersion() throws Exception {
        // This file is in place before the library starts, as a user copy written by plug-in
        // version 1.0, older than the jar's 2.0.
        Path userFile = dir.resolve("plugins/User/lang/en.json");
        Files.createDirectories(userFile.getParent());
        Files.writeString(userFile, "{\"currentPluginVersion\":\"1.0\",\"language\":{\"languageCode\":\"en\",\"isDefault\":true},"
                + "\"translations\":[{\"code\":\"greet\",\"translation\":\"Hi {0}\"},{\"code\":\"bye\",\"translation\":\"Ciao\"}]}");

        TranslationLib lib = TranslationLib.getInstance(plugin("User", Map.of("lang/en.json", EN, "lang/fr.json", FR)));
        try {
            TranslationManager translations = lib.getTranslationManager();
            // greet is not forced, so the user's "Hi" wins over the jar's "Hello".
            assertEquals("Hi Ana", translations.getTranslation(translations.getDefaultLang(), "greet", "Ana"));
            // "bye" is forced from 2.0, and the user file was written by 1.0.
            assertEquals("Bye now", translations.getTranslation(translations.getDefaultLang(), "bye"));
        } finally {
            lib.onDisable();
        }
    }

    @Test
    void startFailsWithoutDefaultLanguageOrWithAMissingCode() {
        IllegalStateException noDefault = assertThrows(IllegalStateException.class,
                () -> TranslationLib.getInstance(plugin("NoDefault", Map.of("lang/fr.json", FR))));
        // FR alone has no language marked default.
        assertTrue(noDefault.getMessage().contains("No default language"), noDefault.getMessage());

        String frWithoutBye = "{\"language\":{\"languageCode\":\"fr\"},\"translations\":[{\"code\":\"greet\",\"translation\":\"Bonjour\"}]}";
        // The failure message is expected to name the code French lacks, bye.
        IllegalStateException missing = assertThrows(IllegalStateException.class,
                () -> TranslationLib.getInstance(plugin("Missing", Map.of("lang/en.json", EN, "lang/fr.json", frWithoutBye))));
        assertTrue(missing.getMessage().contains("bye"), missing.getMessage());
    }

    /**
     * Builds {@code <name>.jar} holding the given files and {@link LangPlugin}, loads the class from it
     * and gives it the data folder {@code plugins/<name>} (version 2.0).
     */
    private JavaPlugin plugin(String name, Map<String, String> files) throws Exception {
        Path jar = dir.resolve(name + ".jar");
        String className = LangPlugin.class.getName();
        // Jar entries use slash paths, e.g.
        // fr/belbelia/translationlib/TranslationLibTest$LangPlugin.class for the nested class.
        String classEntry = className.replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
             InputStream classBytes = LangPlugin.class.getClassLoader().getResourceAsStream(classEntry)) {
            out.putNextEntry(new JarEntry(classEntry));
            classBytes.transferTo(out);
            for (Map.Entry<String, String> file : files.entrySet()) {
                out.putNextEntry(new JarEntry(file.getKey()));
                out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        // Child-first for the plug-in class only, so its code source is the jar.
        ClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String loadedName, boolean resolve) throws ClassNotFoundException {
                // Every other class, JavaPlugin included, comes from the parent, so the cast to
                // JavaPlugin below still holds.
                if (!loadedName.equals(className)) {
                    return super.loadClass(loadedName, resolve);
                }
                // The lock and findLoadedClass keep a second request from defining the class
                // again, which would throw LinkageError.
                synchronized (getClassLoadingLock(loadedName)) {
                    Class<?> loaded = findLoadedClass(loadedName);
                    return loaded != null ? loaded : findClass(loadedName);
                }
            }
        };
        // Made by reflection, since this class is not the LangPlugin the test itself sees.
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(className).getConstructor().newInstance();
        // Version 2.0 is what the forced bye and the user file's 1.0 are compared against.
        plugin.init(null, new PluginDescriptionFile(name, "2.0", className), dir.resolve("plugins").resolve(name).toFile());
        return plugin;
    }
}
