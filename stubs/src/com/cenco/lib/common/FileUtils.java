// Stand-in for the com.cenco.lib.common library (not served by any registry): only the members this app calls.
package com.cenco.lib.common;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }
}
