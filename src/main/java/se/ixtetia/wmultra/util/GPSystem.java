package se.ixtetia.wmultra.util;

/**
 * Facts about the machine and the Java runtime, for the status bar and the error log.
 */
public enum GPSystem {

    INSTANCE;

    private static final long MEGABYTE = 1024L * 1024L;

    public String getOS() {
        return System.getProperty("os.name");
    }

    /**
     * "64" on a 64-bit operating system, else "32".
     */
    public String getOSBit() {
        String anArch = System.getenv("PROCESSOR_ARCHITEW6432");
        if (anArch == null) {
            anArch = System.getProperty("os.arch");
        }
        return anArch.contains("64") ? "64" : "32";
    }

    public String getJavaVersion() {
        return System.getProperty("java.version");
    }

    /**
     * "64" for a 64-bit Java runtime, else "32".
     */
    public String getJavaBit() {
        return System.getProperty("os.arch").contains("64") ? "64" : "32";
    }

    /**
     * The memory the runtime holds now, in MB.
     */
    public long getCurrentMemory() {
        return Runtime.getRuntime().totalMemory() / MEGABYTE;
    }

    /**
     * The part of the current memory that is free, in MB.
     */
    public long getFreeMemory() {
        return Runtime.getRuntime().freeMemory() / MEGABYTE;
    }
}
