package com.ralronia.mobile200.embeddedsdk;

import app.crypto.core.EmbeddedSdkImpl2;
import app.crypto.core.Factory2;

/**
 * A full instantiation factory for {@link EmbeddedSdk}
 */
public class EmbeddedSdkFactory {

    private static Factory2<EmbeddedSdk> factory = new Factory2<EmbeddedSdk>() {

        @Override
        public EmbeddedSdk newInstance() {
            return new EmbeddedSdkImpl2().newInstance();
        }
    };

    private EmbeddedSdkFactory() {
        // Throws, so even reflective construction fails; use the static newInstance instead.
        throw new IllegalStateException("Utility class");
    }

    public static EmbeddedSdk newInstance()  {
        // Each call builds a new EmbeddedSdkImpl2 and returns what its newInstance yields.
        return factory.newInstance();
    }
}
