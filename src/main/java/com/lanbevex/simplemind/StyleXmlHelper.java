package com.lanbevex.simplemind;

import android.graphics.Color;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import unnamed.StringUtils;

public class StyleXmlHelper {

	/** Gives empty content for every external entity and DTD, so a parse reads only its own stream. */
	public static final EntityResolver noExternalEntities = (publicId, systemId) -> new InputSource(new StringReader(""));

	static public int parseLineType(String type){
		if(type != null && type.length() != 0){
			if(type.equalsIgnoreCase("none")) return 0; else 
			if(type.equalsIgnoreCase("tapered")) return 1; else
			if(type.equalsIgnoreCase("line")) return 2;
		}
		return -1;		
	}

	public static int parseTextAlignment(String alignment){
		if(StringUtils.isNullOrEmpty(alignment))
			return -1;
		if(alignment.equalsIgnoreCase("centered"))
			return 0;
		if(alignment.equalsIgnoreCase("baseline"))
			return 1;
		if(alignment.equalsIgnoreCase("left-right"))
			return 2;
		return -1;		
	}
	
	public static int parseShapeType(String shape){
		if(StringUtils.isNullOrEmpty(shape))
			return -1;
		for(int i = 0; i <= 7; ++i)
			if(shapeName(i).equalsIgnoreCase(shape)) 
				return i;
		return -1;
	}
	
	public static int parseArrowType(String arrow){
		if(arrow != null && arrow.length() != 0){
			if(arrow.equalsIgnoreCase("singleArrow")) return 1;
			if(arrow.equalsIgnoreCase("filledArrow")) return 2; else 
			if(arrow.equalsIgnoreCase("openArrow")) return 3; else 
			if(arrow.equalsIgnoreCase("inhibit")) return 4; else 
			if(arrow.equalsIgnoreCase("openCircle")) return 5; else 
			if(arrow.equalsIgnoreCase("filledCircle")) return 6; else 
			if(arrow.equalsIgnoreCase("openDiamond")) return 7; else 
			if(arrow.equalsIgnoreCase("filledDiamond")) return 8; else 
			if(arrow.equalsIgnoreCase("none")) return 0;
		}
		return -1;		
	}
	
	public static int parsePenStyle(String style) {
		if(style != null && style.length() != 0){
			if(style.equalsIgnoreCase("penCable")) return 0; else 
			if(style.equalsIgnoreCase("penSolidThick")) return 1; else 
			if(style.equalsIgnoreCase("penDouble")) return 2; else 
			if(style.equalsIgnoreCase("penSolidThin")) return 3; else 
			if(style.equalsIgnoreCase("penWideCable")) return 4; else 
			if(style.equalsIgnoreCase("penDashedDouble")) return 5; else 
			if(style.equalsIgnoreCase("penDashedThin")) return 6; else 
			if(style.equalsIgnoreCase("penTapered")) return 7; else
			if(style.equalsIgnoreCase("penReverseTapered")) return 8; else
			if(style.equalsIgnoreCase("penAutoTapered")) return 9; 			
		}
		return -1;
	}
	
	public static int parseLineRouting(String routing) {
		if(routing != null && routing.length() != 0){
			if(routing.equalsIgnoreCase("bezier")) return 0; else 
			if(routing.equalsIgnoreCase("ortho")) return 1; else 
			if(routing.equalsIgnoreCase("rounded")) return 2; else 
			if(routing.equalsIgnoreCase("straight")) return 3;
		}
		return -1;
	}	
	
	public static int parseTextPosition(String position) {
		if(position != null && position.length() != 0){
			if(position.equalsIgnoreCase("auto")) return 0; else 
			if(position.equalsIgnoreCase("center")) return 1; else 
			if(position.equalsIgnoreCase("left")) return 2; else 
			if(position.equalsIgnoreCase("right")) return 3;
		}
		return -1;
	}	
	
	public static String shapeName(int shape) {
		switch (shape){
		case 0: return "roundrect";
		case 1: return "rectangle";
		case 2: return "ellipse";
		case 3: return "circle";
		case 4: return "diamond";
		case 5: return "cloud";
		case 6: return "hull";
		case 7: return "cloud-hull";
		default: return "";
		}
	}

	public static String dashStyleName(int style) {
		switch (style) {
		case 0: return "solid";
		case 1: return "dash-s";
		case 2: return "dash-m";
		case 3: return "dash-l";
		default: return "";
		}
	}

	public static int parseDashStyle(String style) {
		if(StringUtils.isNullOrEmpty(style))
			return -1;
		for(int i = 0; i <= 3; ++i) 
			if(dashStyleName(i).equalsIgnoreCase(style)) 
				return i;
		return -1;
	}
	
	public static String alignmentName(int alignment) {
		switch (alignment) {
		case 0: return "centered";
		case 1: return "baseline";
		case 2: return "left-right";
		default: return "";
		}
	}

	public static String lineTypeName(int type) {
		switch (type) {
		case 0: return "none";
		case 1: return "tapered";
		case 2: return "line";
		default: return "";
		}
	}

	public static int parseSbsShape(String shape) {
		if(shape != null && shape.length() != 0){
			if(shape.equalsIgnoreCase("sbsDropRoundRect")) return 2; else 
			if(shape.equalsIgnoreCase("sbsHalfRound")) return 1; else 
			if(shape.equalsIgnoreCase("sbsEllipse")) return 3; else 
			if(shape.equalsIgnoreCase("sbsCircle")) return 4; else 
			if(shape.equalsIgnoreCase("sbsNone")) return 11; else 
			if(shape.equalsIgnoreCase("sbsRectangle")) return 5; else 
			if(shape.equalsIgnoreCase("sbsRoundRect")) return 0; else 
			if(shape.equalsIgnoreCase("sbsDiamond")) return 6; else 
			if(shape.equalsIgnoreCase("sbsRightArrow")) return 8; else 
			if(shape.equalsIgnoreCase("sbsLeftArrow")) return 9; else 
			if(shape.equalsIgnoreCase("sbsParallelogram")) return 10; else 
			if(shape.equalsIgnoreCase("sbsCloud")) return 7; 
		}
		return -1;
	}

	public static String arrowName(int arrow) {
		switch (arrow) {
		case 1: return "singleArrow";
		case 2: return "filledArrow";
		case 3: return "openArrow";
		case 4: return "inhibit";
		case 5: return  "openCircle";
		case 6: return  "filledCircle";
		case 7: return "openDiamond";
		case 8: return "filledDiamond";
		default: 
		case 0: return "none";
		}
	}	
	
	public static String penName(int pen) {
		switch (pen) {
		case 0: return "penCable";
		case 1: return "penSolidThick";
		case 2: return "penDouble";
		case 3: return "penSolidThin";		
		case 4: return "penWideCable";
		case 5: return  "penDashedDouble";
		case 6: return "penDashedThin";
		case 7: return "penTapered";
		case 8: return "penReverseTapered";
		case 9: return "penAutoTapered";
		default: return "penCable";
		}	
	}
	public static String lineRoutingName(int routing) {
		switch(routing){
		case 0: return "bezier";
		case 1: return "ortho";
		case 2: return "rounded";
		case 3: return "straight";
		}
		return "";
	}

	public static String textPositionName(int position){
		switch(position){
		case 0: return "auto";
		case 1: return "center";
		case 2: return "left";
		case 3: return "right";		
		}
		return "";
	}
	
	public static String sbsShapeName(int shape) {
		switch (shape) {
		case 0: return "sbsRoundRect";
		case 1: return "sbsHalfRound";
		case 2: return "sbsDropRoundRect";
		case 3: return "sbsEllipse";
		case 4: return "sbsCircle";
		case 5: return "sbsRectangle";
		case 6: return "sbsDiamond";
		case 7: return "sbsCloud";
		case 8: return "sbsRightArrow";
		case 9: return "sbsLeftArrow";
		case 10: return "sbsParallelogram";
		case 11: return "sbsNone";
		default: return "";
		}
	}

	static public void writeColor(Element element, int fillColor) {
		boolean none = (fillColor == 0 || fillColor == DeferredFlags.transparent);
		if (!none) {
			element.setAttribute("r", Integer.toString(Color.red(fillColor)));
			element.setAttribute("g", Integer.toString(Color.green(fillColor)));
			element.setAttribute("b", Integer.toString(Color.blue(fillColor)));
		}
		else
			element.setAttribute("none", Boolean.toString(true));
	}
	
	public static int readColor(Element element) {
		if (element != null) {
			int r = getIntAttribute(element, "r", -1);
			int g = getIntAttribute(element, "g", -1);
			int b = getIntAttribute(element, "b", -1);
			if(r != -1 && g != -1 && b != -1) 
				return Color.rgb(r, g, b);
			
			String none = element.getAttribute("none");
			if( none.length() > 0 )
				if( Boolean.parseBoolean(none ))
					return 0;
		}
		return DeferredFlags.transparent;
	}
	
	static public void appendColorElement(Element parent, String name, int color) {
		Element colorElement = parent.getOwnerDocument().createElement(name);
		parent.appendChild(colorElement);
		writeColor(colorElement, color);		
	}

	public static int readColorAttribute(Element element, String name) {
		Element ce = getChildElement(element, name);
		return readColor(ce);		
	}
	
	static public byte[] serializeDocument(Document document) throws IOException {
		return serializeDocumentOptions(document, true);
	}

	static public byte[] serializeDocumentOptions(Document document, boolean writeDeclaration) throws IOException {
		OpmlWriter writer = new OpmlWriter();
		writer.setWriteDeclaration(writeDeclaration);
		return writer.toBytes(document);
	}
	
	public static boolean getBooleanAttribute(Element element, String name, boolean defaultValue) {
		if(element == null)
			return defaultValue;
		String value = element.getAttribute(name);
		if(!StringUtils.isNullOrEmpty(value))
			return Boolean.parseBoolean(value);
		return defaultValue;
	}

	public static float getFloatAttribute(Element element, String name,	float defaultValue) {
		String value = element.getAttribute(name);
		if(!StringUtils.isNullOrEmpty(value)) {
			try {
				return Float.parseFloat(value);
			}
			catch (NumberFormatException ex) {				
			}
		}
		return defaultValue;
	}

	public static int getIntAttribute(Element element, String name, int defaultValue) {
		String value = element.getAttribute(name);
		if(!StringUtils.isNullOrEmpty(value)) {
			try {
				return Integer.parseInt(value);
			}
			catch (NumberFormatException ex) {				
			}
		}
		return defaultValue;
	}
	
	public static ArrayList<Element> getChildElements(Element parent, String name){
		ArrayList<Element> result = new ArrayList<Element>();
		NodeList nl = parent.getChildNodes();
		for(int i = 0, len = nl.getLength(); i < len; ++i){
			Node child = nl.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
				result.add((Element)child);
		}
		return result;
	}

	public static Element getChildElement(Element parent, String name){
		if(parent == null)
			return null;
		NodeList nl = parent.getChildNodes();
		for(int i = 0, len = nl.getLength(); i < len; ++i){
			Node child = nl.item(i);
			if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
				return (Element)child;
		}
		return null;		
	}

	public static String getTextValue(Element element) {
		NodeList cl = element.getChildNodes();
		for(int i = 0, len = cl.getLength(); i < len; ++i){
			Node n = cl.item(i);
			if(n.getNodeType() == Node.TEXT_NODE)
				return n.getNodeValue();
		}
		return null;
	}

	// Line breaks become \N and backslashes are doubled
	public static String escapeText(String text) {
		int prefixPos = -1;
		int length = text.length();
		if(length == 0)
			return text;
		StringBuilder sb = new StringBuilder(length + 16);
		for(int i = 0; i < length; ++i){
			char ch = text.charAt(i);
			switch (ch){
			case '\u000b':
			case '\u0085':
			case '\u000c':
			case '\r':
			case '\n':
			case '\u2028' :
			case '\u2029' :
				ch = 'N';
				prefixPos = i;
				break;
			case '\\':
				ch = '\\';
				prefixPos = i;
				break;
			}
			if(prefixPos == i)
				sb.append('\\');
			sb.append(ch);
		}
		return sb.toString();
	}

	// Reverses escapeText: \N becomes a line feed, \\ a single backslash
	public static String unescapeText(String text) {
		int length = text.length();
		if(length <= 1)
			return text;
		StringBuilder sb = new StringBuilder(length);
		for(int i = 0; i < length; ++i){
			char ch = text.charAt(i);
			if((ch == '\\') && (i < (length - 1))){
				char nch = text.charAt(i + 1);
				if (nch == '\\'){
					ch = nch;
					++i;
				}
				else{
					if (nch == 'N'){
						ch = '\n';
						++i;
					}
				}
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	public static ArrayList<Element> getElementChildren(Node theme) {
		ArrayList<Element> result = new ArrayList<Element>();
		NodeList cl = theme.getChildNodes();
		for(int i = 0, len = cl.getLength(); i < len; ++i){
			Node n = cl.item(i);
			if(n.getNodeType() == Node.ELEMENT_NODE)
				result.add((Element)n);
		}
		return result;
	}	
	
}
