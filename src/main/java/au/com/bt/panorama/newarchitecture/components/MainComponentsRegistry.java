/*
 * Java half of a native component registry: loading the class loads fabricjni, and register
 * creates an instance whose native half is built from the given component factory.
 */
package au.com.bt.panorama.newarchitecture.components;

import com.facebook.jni.HybridData;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.soloader.SoLoader;

import keep.KeepNative;

/**
 * Component registry whose native part lives in the fabricjni library.
 */
@KeepNative
public class MainComponentsRegistry {

    static {
        SoLoader.loadLibrary("fabricjni");
    }

    @KeepNative
    private final HybridData mHybridData;

    @KeepNative
    private native HybridData initHybrid(ComponentFactory componentFactory);

    @KeepNative
    private MainComponentsRegistry(ComponentFactory componentFactory) {
        // The returned HybridData holds the native object paired with this instance.
        mHybridData = initHybrid(componentFactory);
    }

    @KeepNative
    public static MainComponentsRegistry register(ComponentFactory componentFactory) {
        return new MainComponentsRegistry(componentFactory);
    }
}
