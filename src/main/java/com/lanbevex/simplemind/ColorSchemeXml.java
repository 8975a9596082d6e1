/*
 * Reads and writes a mind-map color scheme as XML, filling or dumping the wrapped StyleFile.
 * Loading runs readScheme, then parseSchemeDocument, which checks that the root is
 * mindmap-colorscheme, then loadFromElement. loadFromElement takes metadata and base colors from
 * general, hands style to MindMapXmlReader and adds palette stops to the scheme's GradientSpec.
 * Saving runs saveToFile, then writeToElement, which emits the same three sections in the same
 * order, then serializes the document and writes the bytes to the app's private files. Timestamps
 * are written as local-time text by formatTimestamp and read back by parseTimestamp.
 */
package com.lanbevex.simplemind;

import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbevex.simplemind.StyleFile.GradientSpec;

import unnamed.AppFiles;
import unnamed.ColorMath;
import unnamed.PatternRegistry;
import unnamed.ResourceIds;
import unnamed.StringUtils;

public class ColorSchemeXml extends StyleXmlHelper {
	/**
	 * The scheme that loading changes in place and saving reads from; it is fixed at construction.
	 */
	public final StyleFile scheme;

	public ColorSchemeXml(StyleFile scheme) {
		this.scheme = scheme;
	}
	/**
	 * Turns off external general and parameter entities, external DTD loading, XInclude and entity
	 * expansion, so parsing works only from the stream's own content.
	 */
	private static DocumentBuilder newSchemeDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}

	/**
	 * The root tag is matched ignoring case, so MindMap-ColorScheme is accepted too; a null
	 * document or any other root raises the localized invalid-scheme exception.
	 */
	private Document parseSchemeDocument(InputStream inputStream) throws Exception {
		Document result = newSchemeDocumentBuilder().parse(inputStream);
		if (result == null)
			throwInvalidScheme();
		Element root = result.getDocumentElement();
		if (root == null || !root.getTagName().equalsIgnoreCase("mindmap-colorscheme"))
			throwInvalidScheme();
		return result;
	}

	/**
	 * Expects year-month-day, a plus sign, then hour:minute:second, read in the device's default
	 * time zone. Returns 0 when the text is empty, does not split into exactly 3 plus 3 parts, or
	 * holds a part that is not a number; in that last case the exception is printed, not thrown.
	 */
	public static long parseTimestamp(String timestampText) {
		long result = 0;
		if (!StringUtils.isEmpty(timestampText)) {
			// The plus sign is escaped because split takes a regex, where a bare plus is a
			// quantifier.
			String[] parts = timestampText.split("\\+");
			if (parts.length == 2) {
				String[] dateParts = parts[0].split("-");
				String[] timeParts = parts[1].split(":");
				if (dateParts.length == 3 && timeParts.length == 3)
					try {
						Calendar calendar = new GregorianCalendar();
						// Calendar months count from 0, so a month part of 3 becomes index 2; the
						// default calendar is lenient, so out-of-range fields such as month 13
						// roll over into the next year instead of failing.
						calendar.set(
								Integer.parseInt(dateParts[0]),
								Integer.parseInt(dateParts[1]) - 1,
								Integer.parseInt(dateParts[2]),
								Integer.parseInt(timeParts[0]),
								Integer.parseInt(timeParts[1]),
								Integer.parseInt(timeParts[2]));
						// The six-field set keeps the current time's milliseconds, so they are
						// zeroed to make the same text always give the same value.
						calendar.set(Calendar.MILLISECOND, 0);
						result = calendar.getTimeInMillis();
					} catch (Exception exc) {
						exc.printStackTrace();
					}
			}
		}
		return result;
	}

	/**
	 * Inverse of parseTimestamp at whole-second precision: milliseconds are dropped and month
	 * index 2 prints as 03. Locale.US keeps the digits ASCII whatever the device locale.
	 */
	public static String formatTimestamp(long timestamp) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timestamp);
		return String.format(Locale.US, "%04d-%02d-%02d+%02d:%02d:%02d",
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
	}

	/**
	 * The message is a localized app string, and callers get a plain Exception rather than a typed
	 * one.
	 */
	public static void throwInvalidScheme() throws Exception {
		throw new Exception(MainApplication.getAppResources().getString(ResourceIds.y0));
	}

	/**
	 * The stream is closed in finally whether or not parsing succeeds; if parsing throws, the
	 * scheme is left unchanged.
	 */
	public void readScheme(InputStream inputStream) throws Exception {
		Document document = null;
		try {
			document = parseSchemeDocument(inputStream);
		} finally {
			inputStream.close();
		}
		loadFromElement(document.getDocumentElement());
	}

	/**
	 * A null element does nothing, and each missing section is skipped, keeping the scheme's
	 * current values. DOM returns an empty string for a missing attribute, and the helpers below
	 * treat that as absent.
	 */
	public void loadFromElement(Element element) {
		if (element != null) {
			Element generalElement = getChildElement(element, "general");
			GradientSpec gradiant = scheme.getStyleData();
			if (generalElement != null) {
				scheme.description = generalElement.getAttribute("description");
				// An absent timestamp gives 0 here, the same value writeToElement treats as unset.
				scheme.lastModified = ColorSchemeXml.parseTimestamp(generalElement.getAttribute("timestamp"));
				gradiant.levelBased = getBooleanAttribute(generalElement, "levelbased", false);
				// A negative code means the text was not recognized, so the current value is kept;
				// the pen style below works the same way.
				int borderCode = parseSbsShape(generalElement.getAttribute("borderstyle"));
				if (borderCode >= 0)
					scheme.setPrimaryValue(borderCode);
				int penCode = parsePenStyle(generalElement.getAttribute("penstyle"));
				if (penCode >= 0)
					scheme.setModeFlags(penCode);
				// DeferredFlags.transparent marks an absent color, and then the old background
				// stays.
				int color = readColorAttribute(generalElement, "bkgnd-color");
				if (color != DeferredFlags.transparent)
					gradiant.backgroundColor = color;
				String patternId = generalElement.getAttribute("background-pattern");
				if (!StringUtils.isEmpty(patternId))
					gradiant.setType(PatternRegistry.getInstance().findPattern(patternId));
				// The font color is stored both on the gradient and on the scheme itself.
				color = readColorAttribute(generalElement, "font-color");
				if (color != DeferredFlags.transparent) {
					gradiant.textColor = color;
					scheme.setColor(color);
				}
			}

			Element maplogic = getChildElement(element, "style");
			if (maplogic != null)
				MindMapXmlReader.readMapContent(scheme, maplogic);

			Element paletteElement = getChildElement(element, "palette");
			if (paletteElement != null) {
				// getElementsByTagName finds item elements at any depth under palette, in document
				// order.
				NodeList items = paletteElement.getElementsByTagName("item");
				for (int i=0; i<items.getLength(); ++i) {
					Element item = (Element)items.item(i);
					int color = readColorAttribute(item, "fill-color");
					if (color != DeferredFlags.transparent) {
						// An item without its own stroke gets one derived from its fill by
						// ColorMath.strokeFor; items without a fill are skipped.
						int stroke = readColorAttribute(item, "stroke-color");
						if (stroke == DeferredFlags.transparent)
							stroke = ColorMath.strokeFor(color);
						gradiant.addStop(color, stroke);
					}
				}
			}
		}
	}

	/**
	 * Returns false on any exception or when serialization gives null, so callers see a single
	 * success flag; the file is named schemeFileName in the app's private files directory.
	 */
	public boolean saveToFile(String schemeFileName) {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement("mindmap-colorscheme");
			document.appendChild(root);
			writeToElement(root);
			byte[] data = serializeDocument(document);
			return data != null && AppFiles.writeBytes(data, MainApplication.getAppContext().getFileStreamPath(schemeFileName));
		} catch (Exception exc) {
			return false;
		}
	}

	/**
	 * Writes general, style and palette in the order loadFromElement reads them. Optional values
	 * are written only when set: a description for a non-empty style name, a timestamp above 0,
	 * levelbased only when true (the reader defaults to false), and a background pattern only when
	 * a texture exists.
	 */
	public void writeToElement(Element rootElement) {
		Document document = rootElement.getOwnerDocument();
		Element generalElement = document.createElement("general");
		rootElement.appendChild(generalElement);
		if (!StringUtils.isEmpty(scheme.getStyleName()))
			generalElement.setAttribute("description", scheme.getStyleName());
		long timestamp = scheme.lastModified;
		if (timestamp > 0)
			generalElement.setAttribute("timestamp", ColorSchemeXml.formatTimestamp(timestamp));
		GradientSpec gradiant = scheme.getStyleData();
		if (gradiant.isLevelBased())
			generalElement.setAttribute("levelbased", Boolean.toString(true));
		appendColorElement(generalElement, "bkgnd-color", gradiant.getBackgroundColor());
		if (gradiant.getBackgroundTexture() != null)
			generalElement.setAttribute("background-pattern", gradiant.getBackgroundTexture().getName());
		appendColorElement(generalElement, "font-color", gradiant.getTextColor());

		Element maplogic = document.createElement("style");
		rootElement.appendChild(maplogic);
		MindMapXmlWriter.writeLevelledMap(scheme, maplogic);

		Element paletteElement = document.createElement("palette");
		rootElement.appendChild(paletteElement);
		// One item per gradient stop, with fill from colorAt and stroke from shadeAt at the same
		// index; zero stops give an empty palette element.
		for (int i=0, stopCount=gradiant.colorCount(); i<stopCount; ++i) {
			Element itemElement = document.createElement("item");
			paletteElement.appendChild(itemElement);
			appendColorElement(itemElement, "fill-color", gradiant.colorAt(i));
			appendColorElement(itemElement, "stroke-color", gradiant.shadeAt(i));
		}
	}
}
