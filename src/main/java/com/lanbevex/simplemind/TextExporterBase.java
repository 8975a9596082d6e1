package com.lanbevex.simplemind;

import unnamed.ExportFormat;

/**
 * Base for exporters that write the whole map when no selection flag is given.
 */
public abstract class TextExporterBase implements ExportFormat {

    @Override
    public byte[] write() throws Exception {
        return write(false);
    }
}
