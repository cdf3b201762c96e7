/*
 * Base share data that carries only the target platform, set when a platform is picked.
 */
package app.ralnovan.openshare;

public class ShareEntry {

    public SharePlatformType platformType;
}
