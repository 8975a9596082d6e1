/*
 * Factory for the SimpleMindX file type: supportsStyle accepts only that type, and createRenderer
 * returns a MindMapXmlWriter for the given document.
 */
package com.lanbevex.simplemind;

import android.content.pm.PackageManager;

import javax.xml.parsers.ParserConfigurationException;

import unnamed.ExportFormat;

public class SimpleMindXLoaderFactory extends RendererFactory {
    @Override
    public ExportFormat createRenderer(MindMapEditor document) throws PackageManager.NameNotFoundException, ParserConfigurationException {
        return new MindMapXmlWriter(document);
    }

    @Override
    public boolean supportsStyle(MindMapEditor.FileType fileType) {
        return fileType == MindMapEditor.FileType.SimpleMindX;
    }
}
