package app.crypto.core;

public class Constants2 {
    private Constants2() {}
    public static final String SALT_PREFIX = "EMB";
}
