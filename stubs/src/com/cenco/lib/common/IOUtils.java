// Stand-in for the com.cenco.lib.common library (not served by any registry): only the members this app calls.
package com.cenco.lib.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IOUtils {

    /** Reads the whole file as UTF-8, or returns null when it can't be read. */
    public static String readFile2String(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
