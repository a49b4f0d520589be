// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.dynamite;

import android.content.Context;
import android.os.IBinder;

/**
 * Stand-in for Play Services' DynamiteModule. A module's classes come with the app here (the
 * vision module's are in com.google.android.gms.vision), so a module is the app's class loader
 * and a(String) instantiates the named module class, which is a binder.
 */
public final class DynamiteModule {
    private final ClassLoader classLoader;
    private final String moduleId;

    private DynamiteModule(ClassLoader classLoader, String moduleId) {
        this.classLoader = classLoader;
        this.moduleId = moduleId;
    }

    /**
     * The module of this id, loaded through the context's class loader.
     */
    public static DynamiteModule a(Context context, String moduleId) {
        ClassLoader loader = context != null ? context.getClassLoader() : null;
        return new DynamiteModule(loader != null ? loader : DynamiteModule.class.getClassLoader(), moduleId);
    }

    /**
     * A new instance of the module class of this name, as a binder.
     */
    public IBinder a(String className) throws a_2 {
        try {
            return (IBinder) classLoader.loadClass(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new a_2("Failed to instantiate module class " + className + " of " + moduleId, e);
        }
    }

    /**
     * A module or a class of it could not be loaded.
     */
    public static class a_2 extends Exception {
        public a_2(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
