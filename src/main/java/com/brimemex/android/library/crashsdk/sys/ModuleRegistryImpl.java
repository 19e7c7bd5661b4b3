/*
 * Builds each module reflectively through its declared no-argument constructor, whatever its
 * visibility, so every getModule call returns a new instance.
 */
package com.brimemex.android.library.crashsdk.sys;

import java.lang.reflect.Constructor;

/** Makes each module through its private no-arg constructor */
public final class ModuleRegistryImpl implements ModuleRegistry {

    @Override
    public <T extends CrashHandler> T getModule(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a missing no-arg constructor or one that throws,
            // becomes an unchecked exception naming the class.
            throw new IllegalStateException("can't make module " + clazz.getName(), e);
        }
    }
}
