/*
 * Holds one public, mutable static tag string, "Job", shared by callers.
 */
package app.log.api;

public final class JobConstants {
    public static String jobTag = "Job";
}
