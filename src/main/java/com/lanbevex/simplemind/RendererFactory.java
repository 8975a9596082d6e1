/*
 * Abstract factory: createRenderer builds an ExportFormat for an editor, and supportsStyle reports
 * whether a file type is handled.
 */
package com.lanbevex.simplemind;

import android.content.pm.PackageManager;

import javax.xml.parsers.ParserConfigurationException;

import unnamed.ExportFormat;

public abstract class RendererFactory
{
    public abstract ExportFormat createRenderer(MindMapEditor mindMapEditor) throws PackageManager.NameNotFoundException, ParserConfigurationException;

    public abstract boolean supportsStyle(MindMapEditor.FileType fileType);
}
