package com.ralronia.mobile200.embeddedsdk;

import app.crypto.core.EmbeddedSdkInstance;
import app.crypto.core.Factory;

/**
 * A full instantiation factory for {@link EmbeddedSdk}
 */
public class EmbeddedSdkFactory {

    private static Factory<EmbeddedSdk> factory = new Factory<EmbeddedSdk>() {

        @Override
        public EmbeddedSdk newInstance() {
            return new EmbeddedSdkInstance().newInstance();
        }
    };

    private EmbeddedSdkFactory() {
        // Throws, so even reflective construction fails; use the static newInstance instead.
        throw new IllegalStateException("Utility class");
    }

    public static EmbeddedSdk newInstance()  {
        // Each call builds a new EmbeddedSdkInstance and returns what its newInstance yields.
        return factory.newInstance();
    }
}
