package com.lanbevex.simplemind;

import org.w3c.dom.Element;

import unnamed.ExportFormat;
import unnamed.MapXmlExporter;

/**
 * Writes FreeMind maps: a map element with one node element per topic, its TEXT attribute the
 * topic text and its subtopics nested in it. supportsStyle is true only for FreeMindFile.
 */
public class FreeMindFileFormat extends RendererFactory {
    @Override
    public boolean supportsStyle(MindMapEditor.FileType fileType) {
        return fileType == MindMapEditor.FileType.FreeMindFile;
    }

    @Override
    public ExportFormat createRenderer(MindMapEditor mindMap) {
        return new MapXmlExporter(mindMap) {
            @Override
            public Element createRootElement() {
                Element map = document.createElement("map");
                map.setAttribute("version", "1.0.1");
                document.appendChild(map);
                return map;
            }

            @Override
            public Element appendElement(Element parentElement, MindNode node) {
                Element element = document.createElement("node");
                element.setAttribute("TEXT", node.getStyledText().toString());
                parentElement.appendChild(element);
                return element;
            }
        };
    }
}
