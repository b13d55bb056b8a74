package fr.belbelia.itemlib.nmsversion;

import fr.belbelia.itemlib.nms.api.INmsApi;

import java.lang.reflect.Field;

/**
 * Lets a test pick the version adapter that {@link VersionResolver#getNms()} returns, where no server tells the
 * version.
 */
public final class TestNms {

    private TestNms() {}

    /**
     * @param nmsApi the adapter VersionResolver returns from now on
     */
    public static void use(INmsApi nmsApi) {
        try {
            // Goes by the field's name, so renaming loadedNmsApi in VersionResolver breaks this at
            // run time, not compile time.
            Field loaded = VersionResolver.class.getDeclaredField("loadedNmsApi");
            loaded.setAccessible(true);
            loaded.set(null, nmsApi);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
