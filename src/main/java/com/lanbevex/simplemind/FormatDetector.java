package com.lanbevex.simplemind;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.lanbevex.simplemind.MindMapEditor.FileType;

/**
 * Detect document format from the name of the XML root element
 */
public class FormatDetector extends DefaultHandler {

	/** Detected format type */
	public FileType format;
	
	/** Create utility instance */
	public FormatDetector() {
		format = MindMapEditor.FileType.UnsupportedFile;
	}


	/** Detect document format by looking at document top level "root" element name */
	static public FileType detectFormat( byte[] data ) {
		// Check for zip data
		if (ZipHelper.isZipData( data ))
			return MindMapEditor.FileType.SimpleMindXArchive;
		
		FormatDetector reader = new FormatDetector();
		try {
			// Initialize parser
			ByteArrayInputStream is = new ByteArrayInputStream( data );
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			saxParser.parse(is, reader);
		} catch (DetectionAbort abort) {
			 // Normal end 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reader.format;
	}

	/*
	 * Throw the abort exception as soon as the root element is known.
	 */
	@Override
	public void startElement(String uri, String localName,
			String qname, Attributes attributes) throws DetectionAbort {
		// Check detected document root element for supported file type name
		if (qname.equalsIgnoreCase( "simplemind-mindmaps" )) 
			format = MindMapEditor.FileType.SimpleMindX;
		else if (qname.equalsIgnoreCase("opml")) 
			format = MindMapEditor.FileType.OpmlFile;
		else if (qname.equalsIgnoreCase("map")) 
			format = MindMapEditor.FileType.FreeMindFile;
		throw new DetectionAbort();
	}

	/** Never load external entities or DTDs; supply empty content instead. */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	/** Exception class used to stop parsing as soon as format is detected.  */
	public static class DetectionAbort extends SAXException {
	}

}
