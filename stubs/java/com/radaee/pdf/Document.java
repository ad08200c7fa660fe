/*
 * Stand-in for RadaeePDF (com.radaee.*, a native PDF renderer not on Maven Central; see Global): a PDF
 * document. Open answers 0 for a readable file and -10 (invalid path) otherwise; nothing is parsed.
 */
package com.radaee.pdf;

import java.io.File;

public class Document {
    private String path;

    public int Open(String path, String password) {
        if (path == null || !new File(path).canRead()) {
            return -10;
        }
        this.path = path;
        return 0;
    }

    public void Close() {
        path = null;
    }
}
