// Stand-in Paper server: the class loader of one plug-in jar, which also finds the classes of the other plug-ins.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;

/**
 * Loads a plug-in's classes and resources from its jar, the server's (API, stand-ins, served libraries) from the
 * parent. As on the host, a class found neither there nor in the jar is looked for in the other plug-ins' jars, and
 * the jar's own resources (config.yml, plugin.yml...) win over same-named ones on the server's class path.
 */
public class PluginClassLoader extends URLClassLoader {

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final Collection<PluginClassLoader> siblings;

    /**
     * @param jar      the plug-in jar
     * @param parent   the server's class loader
     * @param siblings the loaders of every plug-in jar, this one included
     */
    public PluginClassLoader(File jar, ClassLoader parent, Collection<PluginClassLoader> siblings)
            throws MalformedURLException {
        super(jar.getName(), new URL[] {jar.toURI().toURL()}, parent);
        this.siblings = siblings;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException notHere) {
            for (PluginClassLoader sibling : siblings) {
                if (sibling != this) {
                    Class<?> found = sibling.findOwnClass(name);
                    if (found != null) {
                        return found;
                    }
                }
            }
            throw notHere;
        }
    }

    @Override
    public URL getResource(String name) {
        URL own = findResource(name);
        return own != null ? own : super.getResource(name);
    }

    @Override
    public java.io.InputStream getResourceAsStream(String name) {
        URL url = getResource(name);
        try {
            if (url == null) {
                return null;
            }
            java.net.URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    private Class<?> findOwnClass(String name) {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }
}
