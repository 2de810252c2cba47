package quaterix.growth;

import java.lang.reflect.Field;

import quaterix.growth.database.GrowthDatabase;

/**
 * Robolectric keeps static fields between tests, while each test gets a new application and data
 * folder: the database singleton must be dropped before each test.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetDatabase() throws Exception {
        Field instance = GrowthDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
