/*
 * Declares a callback that consumes an input stream under one of three overwrite modes and may
 * throw any exception while doing so.
 */
package com.lanbevex.simplemind;

import java.io.InputStream;

public interface ExtractionHandler {
    enum OverwriteMode {
        Disabled,
        NoRedefine,
        Extract;

        public static OverwriteMode[] getAll() {
            return new OverwriteMode[] {Disabled, NoRedefine, Extract};
        }
    }

    void processStream(InputStream inputStream, OverwriteMode mode) throws Exception;
}
