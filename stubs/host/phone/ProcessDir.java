/*
 * Stand-in for an Android app process's working directory ("/"), not a library: Nordic's DFU library checks each
 * ZIP entry's name against the working directory (ArchiveInputStream.validateFilename: the canonical path must lie
 * inside it, and the name is that path without its first character, its leading "/" on the phone). On the JVM the
 * working directory is the project's folder, so every name would keep that folder. This shadow resolves the name from
 * "/" as the phone does, with the same check.
 */
package phone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(className = "no.nordicsemi.android.dfu.internal.ArchiveInputStream")
public class ProcessDir {

    /** the package Robolectric must instrument for this shadow */
    public static final String PACKAGE = "no.nordicsemi.android.dfu.internal";

    @Implementation
    protected String validateFilename(String filename, String intendedDir) throws IOException {
        // Unlike the library, the name is resolved under "/": application.bin becomes
        // "/application.bin" and is returned as "application.bin".
        String path = new File(new File("/", intendedDir), filename).getCanonicalPath();
        String dir = new File("/", intendedDir).getCanonicalPath();
        if (!path.startsWith(dir)) throw new IllegalStateException("File is outside extraction target directory.");
        return path.substring(1);
    }
}
