/*
 * Parses mind-map XML into the editor passed to the constructor, either as a whole document
 * through processStream or as a clipboard selection through pasteFromBytes and importSelection.
 * Both paths go through parseDocument, which checks the root tag and sets the coordinate scale
 * from the generator attribute. A full load then reads meta, topics, relations and node groups in
 * that order, while a paste dispatches on the selection type to pasteNodes, pasteImages or
 * pasteTexts. Relations, groups and the saved selection resolve topics by the integer ids read
 * from the XML, so topics must be created first. The static apply helpers copy style attributes
 * onto style objects, setting one flag bit for each attribute actually present.
 */
package com.lanbevex.simplemind;

import android.graphics.PointF;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.AppFiles;
import unnamed.ContentItem;
import com.lanbevex.simplemind.ExtendedMap;
import com.lanbevex.simplemind.LineStyle;
import unnamed.PatternRegistry;
import unnamed.ResourceIds;
import unnamed.ScaleState;
import unnamed.StringUtils;
import unnamed.StyleSettings;
import unnamed.TextFormat;

public class MindMapXmlReader extends TextValueConverter implements com.lanbevex.simplemind.ExtractionHandler {
	/**
	 * Set by processStream before parsing; readStylesheet returns no stylesheet when this is
	 * Disabled. The paste path never sets it.
	 */
	public ExtractionHandler.OverwriteMode stylesheetMode;
	/**
	 * Set by readGenerator from the root element; readMeta restores the saved scroll state only
	 * for the Android generator.
	 */
	public TextValueConverter.PlatformType generator;
	/**
	 * True only on the paste path. While set, guid attributes are not copied onto new items, each
	 * topic's original-level goes into sortIndex for pasteNodes, and image names are collected
	 * into pendingImageNames.
	 */
	public boolean pasting;
	/**
	 * Id of the topic to focus after a full load; -1 means none, and readDocument acts only on
	 * values of 0 or more.
	 */
	public int centralThemeId;
	/**
	 * Filled from the meta selection element by readSelection and resolved by applySelection only
	 * after every topic, relation and group exists.
	 */
	public final LinkTarget selection;
	/**
	 * Factor applied to the x and y of topics, text items and images; readGenerator sets it before
	 * any coordinates are read.
	 */
	public float scale;
	/**
	 * Names gathered while pasting; being a set, each name is copied only once by
	 * flushPendingImages.
	 */
	public final Set<String> pendingImageNames;

	/**
	 * Scale starts at 1 and the central theme at -1 until parseDocument and readMeta overwrite
	 * them.
	 */
	public MindMapXmlReader(MindMapEditor document) {
		super(document);
		this.scale = 1.0f;
		this.centralThemeId = -1;
		this.selection = new LinkTarget();
		this.pendingImageNames = new HashSet<>();
	}

	/**
	 * Clears all flags and then sets one bit for each attribute present, so the result records
	 * only what this element specifies. Bits 1, 2, 4, 8 and 16 come from applyFontStyle; this
	 * method adds 32 stroke color, 64 border style, 128 border width, 256 stroke style, 512
	 * min-width and 1024 min-height. Example: an element carrying only borderwidth="2" ends with
	 * flags 128 and a line width of 2.
	 */
	public static void applyTopicStyle(StyleOverride target, Element style) {
		target.suspend();
		target.setFlags(0);
		applyFontStyle(style, target);
		// A color equal to DeferredFlags.transparent is treated as not given, so an explicitly
		// transparent stroke color sets no flag.
		int defaultColor = DeferredFlags.transparent;
		int strokeColor = StyleXmlHelper.readColorAttribute(style, "strokecolor");
		if (strokeColor != defaultColor) {
			target.setFlag(32, true);
			target.setIndent(strokeColor);
		}
		int borderStyle = StyleXmlHelper.parseSbsShape(style.getAttribute("borderstyle"));
		if (borderStyle >= 0) {
			target.setFlag(64, true);
			target.setShape(borderStyle);
		}
		// The flag depends only on the attribute being non-empty, independent of the float that
		// getFloatAttribute then yields.
		if (!StringUtils.isEmpty(style.getAttribute("borderwidth"))) {
			target.setFlag(128, true);
			target.setLineWidth(StyleXmlHelper.getFloatAttribute(style, "borderwidth", 1.0f));
		}
		int strokeStyle = StyleXmlHelper.parseDashStyle(style.getAttribute("strokestyle"));
		if (strokeStyle >= 0) {
			target.setFlag(256, true);
			target.setFillColor(strokeStyle);
		}
		if (!StringUtils.isEmpty(style.getAttribute("min-width"))) {
			target.setFlag(512, true);
			target.setPadding(StyleXmlHelper.getFloatAttribute(style, "min-width", 0.0f));
		}
		if (!StringUtils.isEmpty(style.getAttribute("min-height"))) {
			target.setFlag(1024, true);
			target.setOffset(StyleXmlHelper.getFloatAttribute(style, "min-height", 0.0f));
		}
		target.resume();
	}

	/**
	 * Flags are cleared even when the named child is missing, so an absent tag leaves a line style
	 * with no overrides.
	 */
	public static void applyLineStyleFrom(LineStyle target, Element style, String styleTag) {
		target.suspend();
		target.setFlags(0);
		Element sub = StyleXmlHelper.getChildElement(style, styleTag);
		if (sub != null) {
			applyLineStyle(target, sub);
		}
		target.resume();
	}

	/**
	 * Flag bits: 1 pen style, 2 path routing, 4 source arrow, 8 target arrow, 16 color, 32 width.
	 * A parser result below 0 means the value was not recognised, and that property keeps its flag
	 * clear.
	 */
	public static void applyLineStyle(LineStyle target, Element style) {
		LineStyle lineStyle = target;
		lineStyle.suspend();
		lineStyle.setFlags(0);
		int n = StyleXmlHelper.parsePenStyle(style.getAttribute("line-style"));
		if (n >= 0) {
			lineStyle.setFlag(1, true);
			lineStyle.setPathCap(n);
		}
		// Width counts only when positive; a missing attribute or line-width="0" leaves bit 32
		// clear and the width untouched.
		float r = StyleXmlHelper.getFloatAttribute(style, "line-width", 0.0f);
		if (r > 0.0f) {
			lineStyle.setFlag(32, true);
			lineStyle.setStrokeWidth(r);
		}
		n = StyleXmlHelper.parseLineRouting(style.getAttribute("path-style"));
		if (n >= 0) {
			lineStyle.setFlag(2, true);
			lineStyle.setPathType(n);
		}
		n = StyleXmlHelper.parseArrowType(style.getAttribute("source-arrow"));
		if (n >= 0) {
			lineStyle.setFlag(4, true);
			lineStyle.setStartArrow(n);
		}
		n = StyleXmlHelper.parseArrowType(style.getAttribute("target-arrow"));
		if (n >= 0) {
			lineStyle.setFlag(8, true);
			lineStyle.setEndArrow(n);
		}
		int color = StyleXmlHelper.readColorAttribute(style, "color");
		if (color != DeferredFlags.transparent) {
			lineStyle.setFlag(16, true);
			lineStyle.setColor(color);
		}
		lineStyle.resume();
	}

	/**
	 * Reads a complete map style: the mindmap block, then topic styles, then the cross-link and
	 * hierarchical relation styles, then text style. Topic and relation styles each take either a
	 * list of per-level styles or a single style for the primary item, and are reset first so
	 * nothing from a previous style survives. When no levels are given anywhere, bit 8, the font
	 * flag, is cleared on the primary topic style and the text style.
	 */
	public static void readMapContent(TreeNodeItem contentItem, Element style) {
		applyMindMapStyle(contentItem, style);
		boolean hasLevels = StyleXmlHelper.getBooleanAttribute(style, "has-levels", false);
		contentItem.getTopicStyles().suspend();
		contentItem.getTopicStyles().reset();
		Element topicsElement = StyleXmlHelper.getChildElement(style, "topics");
		if (topicsElement != null) {
			Element levelsElement = StyleXmlHelper.getChildElement(topicsElement, "levels");
			if (levelsElement != null) {
				ArrayList<Element> levels = StyleXmlHelper.getChildElements(levelsElement, "level");
				int levelCount = levels.size();
				if (levelCount > 0) {
					contentItem.getTopicStyles().setCount(levelCount);
					for (int i = 0; i < levelCount; ++i) {
						MindMapXmlReader.applyTopicStyle(contentItem.getTopicStyles().getItem(i), levels.get(i));
					}
				}
				// A levels element counts as having levels even with zero level children; in that
				// case the topic styles stay in their reset state.
				hasLevels = true;
			} else {
				// Without a levels element the topics element itself holds a single style for the
				// primary element.
				MindMapXmlReader.applyTopicStyle(contentItem.getPrimaryElement(), topicsElement);
			}
		}
		contentItem.getTopicStyles().resume();
		Element relations = StyleXmlHelper.getChildElement(style, "relations");
		// Cross-link style is read from the relations element before the hierarchical styles; both
		// use the same line style flag bits.
		MindMapXmlReader.applyLineStyleFrom(contentItem.getLineStyle(), relations, "cross-links");
		contentItem.getRelationStyles().suspend();
		contentItem.getRelationStyles().reset();
		if (relations != null) {
			Element hierarchical = StyleXmlHelper.getChildElement(relations, "hierarchical-relations");
			if (hierarchical != null) {
				Element relationLevelsElement = StyleXmlHelper.getChildElement(hierarchical, "levels");
				if (relationLevelsElement != null) {
					ArrayList<Element> relationLevels = StyleXmlHelper.getChildElements(relationLevelsElement, "level");
					int relationLevelCount = relationLevels.size();
					if (relationLevelCount > 0) {
						contentItem.getRelationStyles().setLevelCount(relationLevelCount);
						for (int i = 0; i < relationLevelCount; ++i) {
							MindMapXmlReader.applyLineStyle(contentItem.getRelationStyles().getLevel(i), relationLevels.get(i));
						}
					}
				} else {
					// Without a levels element the hierarchical-relations element holds the style
					// of the primary layer itself.
					MindMapXmlReader.applyLineStyle(contentItem.getPrimaryLayer(), hierarchical);
				}
			}
		}
		contentItem.getRelationStyles().resume();
		MindMapXmlReader.applyTextStyleFrom(contentItem.getTextStyle(), style, "texts");
		// Without level styles the font flag is dropped on the primary topic and text styles, even
		// if a font element was read.
		if (!hasLevels) {
			contentItem.getPrimaryElement().setFlag(8, false);
			contentItem.getTextStyle().setFlag(8, false);
		}
	}

	/**
	 * The try/finally guarantees resume also on the early return when the tag is missing; flags
	 * are cleared in either case.
	 */
	public static void applyTextStyleFrom(TextStyleOverride target, Element style, String styleTag) {
		target.suspend();
		try {
			target.setFlags(0);
			Element sub = StyleXmlHelper.getChildElement(style, styleTag);
			if (sub == null) {
				return;
			}
			MindMapXmlReader.applyFontStyle(sub, target);
		}
		finally {
			target.resume();
		}
	}

	/**
	 * Does not suspend or clear flags; callers do that first. Bits set: 2 text color, 1 fill
	 * color, 4 alignment, 16 callout, 8 font. The font value packs bold 1, italic 2, strikethrough
	 * 4 and underline 8, so bold plus underline gives 9. Font scale defaults to 1.0 when a font
	 * element has no scale.
	 */
	public static void applyFontStyle(Element style, StyleTarget target) {
		int n = StyleXmlHelper.readColorAttribute(style, "textcolor");
		int defaultColor = DeferredFlags.transparent;
		if (n != defaultColor) {
			target.setFlag(2, true);
			target.removeAt(n);
		}
		if ((n = StyleXmlHelper.readColorAttribute(style, "fillcolor")) != defaultColor) {
			target.setFlag(1, true);
			target.deselectIndex(n);
		}
		if ((n = StyleXmlHelper.parseTextPosition(style.getAttribute("align"))) >= 0) {
			target.setFlag(4, true);
			target.toggleAt(n);
		}
		if ((n = StyleXmlHelper.parseLineType(style.getAttribute("callout"))) >= 0) {
			target.setFlag(16, true);
			target.clearAt(n);
		}
		Element element = StyleXmlHelper.getChildElement(style, "font");
		if (element != null) {
			target.setFlag(8, true);
			n = StyleXmlHelper.getBooleanAttribute(element, "bold", false) ? 1 : 0;
			if (StyleXmlHelper.getBooleanAttribute(element, "italic", false)) {
				n |= 2;
			}
			if (StyleXmlHelper.getBooleanAttribute(element, "strikethrough", false)) {
				n |= 4;
			}
			if (StyleXmlHelper.getBooleanAttribute(element, "underline", false)) {
				n |= 8;
			}
			target.selectIndex(n);
			target.setScale(StyleXmlHelper.getFloatAttribute(element, "scale", 1.0f));
		}
	}

	/**
	 * Never returns normally; every call site relies on this exception to stop reading, and
	 * pasteFromBytes turns it into -1.
	 */
	public static void throwInvalidFile() throws Exception {
		throw new Exception(MainApplication.getAppResources().getString(ResourceIds.invalidDocument));
	}

	/**
	 * Builds a DOM tree and rejects the input when no document is produced or the root tag
	 * differs, ignoring case, from the expected name.
	 */
	private Document parseDocument(InputStream input) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Keep external entities out of parsed documents where the parser supports it.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the platform parser does not offer these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Parser errors propagate to the caller as exceptions.
		Document document = builder.parse(input);
		if (document == null) {
			MindMapXmlReader.throwInvalidFile();
		}
		Element element = document.getDocumentElement();
		if (element == null || !element.getTagName().equalsIgnoreCase("simplemind-mindmaps")) {
			MindMapXmlReader.throwInvalidFile();
		}
		// Runs here so the generator and coordinate scale are known before either the load path or
		// the paste path reads any positions.
		this.readGenerator(element);
		return document;
	}

	/**
	 * A fresh reader per paste keeps the pasting flag and collected image names from leaking into
	 * other reads. The result is 0 on success, -1 on failure, or a resource id for a message.
	 */
	public static int importSelection(byte[] data, MindMapEditor editor, boolean outsideMindMap) {
		MindMapXmlReader importer = new MindMapXmlReader(editor);
		return importer.pasteFromBytes(data, outsideMindMap);
	}

	/**
	 * For each relation element the source and target ids are resolved; a relation is skipped when
	 * either is missing, including a missing attribute, which reads as -1. The new link receives
	 * its guid only when loading, the asHierarchy marker, a line style, an optional custom path
	 * point and any child images and texts.
	 */
	private void readRelations(Element root) {
		CrossLinkConnection newNode;
		Element relations = StyleXmlHelper.getChildElement(root, "relations");
		if (relations != null) {
			ArrayList<Element> relationElements = StyleXmlHelper.getChildElements(relations, "relation");
			int n = relationElements.size();
			for (int i = 0; i < n; ++i) {
				Element relation = relationElements.get(i);
				MindNode sourceNode = this.document.findNodeByIndex(StyleXmlHelper.getIntAttribute(relation, "source", -1));
				MindNode targetNode = this.document.findNodeByIndex(StyleXmlHelper.getIntAttribute(relation, "target", -1));
				if (sourceNode == null || targetNode == null) continue;
				newNode = this.document.newLink(sourceNode, targetNode);
				if (!this.pasting) {
					newNode.setText(relation.getAttribute("guid"));
				}
				if (StyleXmlHelper.getBooleanAttribute(relation, "asHierarchy", false)) {
					newNode.setSwapped(true);
				}
				// The link's line style is replaced by the one in its style child; without that
				// child it has no flags set.
				MindMapXmlReader.applyLineStyleFrom(newNode.getLayer(), relation, "style");
				this.readPathPoint(relation, newNode);
				this.readChildren(relation, newNode);
			}
		}
	}

	private void readGenerator(Element root) {
		this.generator = TextValueConverter.parsePlatform(root.getAttribute("generator"));
		// The file revision falls back to -1 when doc-version is missing.
		this.document.getFileInfo().revision = StyleXmlHelper.getIntAttribute(root, "doc-version", -1);
		// coordinates written by the OS X generator use a different scale
		this.scale = this.generator == TextValueConverter.PlatformType.SimpleMindOSX ? 1.3333334f : 1.0f;
	}

	/**
	 * Only level 0 of the relation styles receives the hierarchical style. When there is no
	 * relations element both targets are left untouched rather than cleared.
	 */
	public static void applyRelationStyles(ExtendedMap target, Element style) {
		Element element = StyleXmlHelper.getChildElement(style, "relations");
		if (element != null) {
			MindMapXmlReader.applyLineStyleFrom(target.getLineStyle(), element, "cross-links");
			MindMapXmlReader.applyLineStyleFrom(target.getRelationStyles().getLevel(0), element, "hierarchical-relations");
		}
	}

	/**
	 * Only the mindmap child is read, and existing flags are not cleared. Bits set: 1 connection
	 * style, 2 background color, 4 background pattern, 8 checkbox color, 16 note indicator color.
	 */
	public static void applyMindMapStyle(InheritableStyle styles, Element style) {
		int color;
		Element mindmap = StyleXmlHelper.getChildElement(style, "mindmap");
		if (mindmap != null) {
			String pattern;
			int connectionStyle = StyleXmlHelper.parseTextAlignment(mindmap.getAttribute("connection-style"));
			if (connectionStyle != -1) {
				styles.setFlag(1, true);
				styles.setFillColor(connectionStyle);
			} else if (!StringUtils.isEmpty(mindmap.getAttribute("connection-style"))) {
				boolean naturalPaths = StyleXmlHelper.getBooleanAttribute(mindmap, "natural-paths", false);
				styles.setFlag(1, true);
				styles.setFillColor(naturalPaths ? 1 : 0);
			}
			int backgroundColor = StyleXmlHelper.readColorAttribute(mindmap, "backgroundcolor");
			if (backgroundColor != DeferredFlags.transparent) {
				styles.setFlag(2, true);
				styles.setLevel(backgroundColor);
			}
			if (!StringUtils.isEmpty(pattern = mindmap.getAttribute("background-pattern"))) {
				styles.setFlag(4, true);
				// The literal "nil" sets the flag with no pattern; any other name is looked up in
				// the pattern registry.
				if (pattern.equals("nil")) {
					styles.setFont(null);
				} else {
					PatternRegistry registry = PatternRegistry.getInstance();
					styles.setFont(registry.findPattern(pattern));
				}
			}
			if ((color = StyleXmlHelper.readColorAttribute(mindmap, "checkbox-color")) != DeferredFlags.transparent) {
				styles.setFlag(8, true);
				styles.setPadding(color);
			}
			if ((color = StyleXmlHelper.readColorAttribute(mindmap, "note-indicator-color")) != DeferredFlags.transparent) {
				styles.setFlag(16, true);
				styles.setOpacity(color);
			}
		}
	}

	/**
	 * Reads document-level settings from the meta element: name, title, new-map options, style,
	 * numbering, roll-up, scroll state, saved selection and central theme. Without a meta element
	 * nothing here changes, including the numbering mode.
	 */
	private void readMeta(Element root) {
		Element meta = StyleXmlHelper.getChildElement(root, "meta");
		if (meta != null) {
			String themeText;
			Element styleElement;
			TreeNodeItem styleFile;
			Element numbering;
			Element guidElement = StyleXmlHelper.getChildElement(meta, "guid");
			if (guidElement != null) {
				String guid = guidElement.getAttribute("guid");
				// A guid that AppFiles.hasInvalidChars rejects is replaced by a random hex token
				// before it becomes the document name.
				if (AppFiles.hasInvalidChars(guid, false)) {
					guid = MainApplication.createRandomHexToken();
				}
				this.document.setDocumentName(guid);
			}
			Element titleElement = StyleXmlHelper.getChildElement(meta, "title");
			// The title is taken only when marked customized.
			if (titleElement != null && StyleXmlHelper.getBooleanAttribute(titleElement, "customized", false)) {
				this.document.setTitle(StyleXmlHelper.unescapeText(titleElement.getAttribute("text")));
			}
			Element newMap = StyleXmlHelper.getChildElement(meta, "new-map");
			this.document.getFileInfo().modified = StyleXmlHelper.getBooleanAttribute(newMap, "add-theme", false);
			if (newMap != null) {
				themeText = newMap.getAttribute("theme-text");
				// An empty theme-text, which DOM also returns for a missing attribute, is stored
				// as null.
				this.document.getFileInfo().pendingText = themeText != null && themeText.isEmpty() ? null : themeText;
			}
			if ((styleElement = StyleXmlHelper.getChildElement(meta, "style")) != null) {
				// An embedded stylesheet is tried first; only when it yields nothing is the style
				// looked up by its key. The style document is switched before
				// applyStylesheetStyles reads the overrides.
				styleFile = this.readStylesheet(root);
				if (styleFile == null) {
					String key = styleElement.getAttribute("key");
					styleFile = StyleManager.getInstance().findStyle(key, true);
				}
				this.document.switchDocument(styleFile);
				this.applyStylesheetStyles(styleElement);
			}
			if ((numbering = StyleXmlHelper.getChildElement(meta, "auto-numbering")) != null) {
				this.document.applyNoteMode(parseLabelPosition(numbering.getAttribute("style")));
			} else {
				this.document.applyNoteMode(MindMapEditor.NoteMode.Disabled);
			}
			Element rollUp = StyleXmlHelper.getChildElement(meta, "auto-roll-up");
			this.document.applyShowCollapsed(rollUp != null && StyleXmlHelper.getBooleanAttribute(rollUp, "enabled", false));
			Element scrollState = StyleXmlHelper.getChildElement(meta, "scrollstate");
			// Scroll state is restored only for files from the Android generator. Zoom defaults to
			// 100 percent, and the offset counts as enabled only when both x and y are present,
			// since each falls back to NaN.
			if (scrollState != null && this.generator == TextValueConverter.PlatformType.SimpleMindAndroid) {
				ScaleState viewState = new ScaleState();
				viewState.setScalePercent(StyleXmlHelper.getIntAttribute(scrollState, "zoom", 100));
				viewState.offset.x = StyleXmlHelper.getFloatAttribute(scrollState, "x", Float.NaN);
				viewState.offset.y = StyleXmlHelper.getFloatAttribute(scrollState, "y", Float.NaN);
				viewState.enabled = !Float.isNaN(viewState.offset.x) && !Float.isNaN(viewState.offset.y);
				this.document.restoreScrollState(viewState);
			}
			this.readSelection(meta);
			Element centralTheme = StyleXmlHelper.getChildElement(meta, "main-centraltheme");
			if (centralTheme != null) {
				// The current value, -1, is kept when the id attribute is missing.
				this.centralThemeId = StyleXmlHelper.getIntAttribute(centralTheme, "id", this.centralThemeId);
			}
		}
	}

	/**
	 * Lighter form of readMapContent: a single topic style goes into item 0, then relation and
	 * text styles. Bit 8, the font flag, is cleared on both topic item 0 and the text style
	 * afterwards in every case.
	 */
	public static void applyMapStyle(ExtendedMap target, Element style) {
		MindMapXmlReader.applyMindMapStyle(target, style);
		MindMapXmlReader.applyNamedStyle(target.getTopicStyles().getItem(0), style, "topics");
		MindMapXmlReader.applyRelationStyles(target, style);
		MindMapXmlReader.applyTextStyleFrom(target.getTextStyle(), style, "texts");
		target.getTopicStyles().getItem(0).setFlag(8, false);
		target.getTextStyle().setFlag(8, false);
	}

	/**
	 * Unlike the other helpers this sets no flags: every attribute that is missing or unrecognised
	 * leaves the current value, because stroke width and depth take the current value as their
	 * fallback. Always returns true.
	 */
	public static boolean applyBoundaryStyle(StyleSettings target, Element style) {
		target.suspend();
		int n = StyleXmlHelper.parseShapeType(style.getAttribute("borderstyle"));
		if (n >= 0) {
			target.setFillMode(n);
		}
		target.setStrokeWidth(StyleXmlHelper.getFloatAttribute(style, "borderwidth", target.getStrokeWidth()));
		if ((n = StyleXmlHelper.parseDashStyle(style.getAttribute("strokestyle"))) >= 0) {
			target.setShadowMode(n);
		}
		int color = StyleXmlHelper.readColorAttribute(style, "fillcolor");
		if (color != DeferredFlags.transparent) {
			target.setFillColor(color);
		}
		if ((color = StyleXmlHelper.readColorAttribute(style, "strokecolor")) != DeferredFlags.transparent) {
			target.setStrokeColor(color);
		}
		target.setDepth(StyleXmlHelper.getIntAttribute(style, "padding", target.getDepth()));
		target.resume();
		return true;
	}

	/**
	 * Flags are cleared even when the tag is missing, leaving the target without overrides. Always
	 * returns true.
	 */
	public static boolean applyNamedStyle(StyleOverride target, Element style, String styleTag) {
		target.suspend();
		target.setFlags(0);
		Element element = StyleXmlHelper.getChildElement(style, styleTag);
		if (element != null) {
			MindMapXmlReader.applyTopicStyle(target, element);
		}
		target.resume();
		return true;
	}

	/**
	 * Runs in two passes. The first creates one root node per topic element, storing its id and
	 * parent id as plain ints and reading text, position, layout, media, checkbox, date, link,
	 * hull, colors, style, connector, children and note. The second pass attaches each node added
	 * in this call to the node whose id matches its stored parent, so a parent may appear after
	 * its children in the XML.
	 */
	public final void readTopics(Element root) {
		int startIndex;
		this.document.resetExportIds();
		Element topics = StyleXmlHelper.getChildElement(root, "topics");
		if (topics != null) {
			MindNode currentNode;
			// Nodes that existed before this call are left out of the reparenting pass, which
			// matters when pasting into a filled map.
			startIndex = this.document.getAllNodes().size();
			PointF offset = new PointF();
			PointF origin = new PointF();
			ArrayList<Element> elements = StyleXmlHelper.getChildElements(topics, "topic");
			int elemCount = elements.size();
			for (int i = 0; i < elemCount; ++i) {
				Element topic = elements.get(i);
				currentNode = this.document.createRootNode(origin);
				currentNode.iconIndex = StyleXmlHelper.getIntAttribute(topic, "id", -1);
				currentNode.textIndex = StyleXmlHelper.getIntAttribute(topic, "parent", -1);
				// When pasting, original-level is kept in sortIndex for pasteNodes and the guid is
				// not copied.
				if (this.pasting) {
					currentNode.sortIndex = StyleXmlHelper.getIntAttribute(topic, "original-level", -1);
				} else {
					currentNode.setText(topic.getAttribute("guid"));
				}
				String text = topic.getAttribute("text");
				String textFmt = topic.getAttribute("textfmt");
				// Topic text defaults to Markdown1 when textfmt is missing or unrecognised, while
				// notes default to PlainText.
				TextFormat textFormat = this.parseTextFormat(textFmt, TextFormat.Markdown1);
				currentNode.setText(StyleXmlHelper.unescapeText(text), textFormat);
				float x = StyleXmlHelper.getFloatAttribute(topic, "x", 0.0f);
				float y = StyleXmlHelper.getFloatAttribute(topic, "y", 0.0f);
				// Example: x=30 and y=-15 with a scale of 4/3 place the node at (40, -20).
				currentNode.setPosition(x * this.scale + offset.x, y * this.scale + offset.y);
				// A layout child element takes precedence; the flat layout attribute is read only
				// without it, and applied only when its layout type is positioned.
				Element layoutElement = StyleXmlHelper.getChildElement(topic, "layout");
				if (layoutElement != null) {
					MindNode.LayoutType layout = TextValueConverter.parseLayoutType(layoutElement.getAttribute("mode"));
					MindNode.BranchPlacement direction = TextValueConverter.parseOrientation(layoutElement.getAttribute("direction"), ArrangementStyle.placementFor(layout));
					MindNode.BranchDirection flow = TextValueConverter.parseDirection(layoutElement.getAttribute("flow"), ArrangementStyle.orderingFor(layout));
					currentNode.setLayoutAndBranch(layout, direction, flow);
				} else {
					String layoutName = topic.getAttribute("layout");
					if (!StringUtils.isEmpty(layoutName)) {
						MindNode.LayoutType layout = TextValueConverter.parseLayoutType(layoutName);
						if (layout.isPositioned()) {
							currentNode.setLayoutFrom(new ArrangementStyle(layout, TextValueConverter.parsePlacement(topic.getAttribute("layout-direction"), ArrangementStyle.alignmentFor(layout))));
						}
					}
				}
				currentNode.setIcon(topic.getAttribute("icon"));
				if (currentNode.getIcon() != null) {
					// Icon scale falls back to 0 when icon-scale is missing.
					currentNode.getIcon().setScale(StyleXmlHelper.getFloatAttribute(topic, "icon-scale", 0.0f));
				}
				Element embeddedImage = StyleXmlHelper.getChildElement(topic, "embedded-image");
				if (embeddedImage != null) {
					currentNode.setNote(embeddedImage.getAttribute("name"));
					// Scale, clip, link and source are read only when setNote accepted the name,
					// and the scale falls back to the note's minimum size.
					if (currentNode.hasNote()) {
						currentNode.getNote().setScale(StyleXmlHelper.getFloatAttribute(embeddedImage, "scale", currentNode.getNote().getMinSize()));
						currentNode.getNote().setShape(TextValueConverter.parseShape(embeddedImage.getAttribute("clip")));
						currentNode.getNote().setLink(embeddedImage.getAttribute("link"));
						Element sourceElement = StyleXmlHelper.getChildElement(embeddedImage, "source");
						if (sourceElement != null) {
							String kind = sourceElement.getAttribute("type");
							ImageEntry.ImageSource source = this.parseAttachmentKind(kind, ImageEntry.ImageSource.CachedFile);
							ImageEntry imageEntry = new ImageEntry(source, sourceElement.getAttribute("source"));
							imageEntry.setLabel(sourceElement.getAttribute("scribble"));
							currentNode.getNote().setSource(imageEntry);
						}
					}
				}
				currentNode.setRollUp(StyleXmlHelper.getBooleanAttribute(topic, "collapsed", false));
				currentNode.setCollapsed(StyleXmlHelper.getBooleanAttribute(topic, "outline-collapsed", false));
				currentNode.setHiddenByParent(StyleXmlHelper.getBooleanAttribute(topic, "hidden", false));
				currentNode.setIndicator(this.parseStyle(topic.getAttribute("checkbox-mode")));
				// A recognised checkbox-mode takes precedence; progress is applied only when 0 or
				// more. Otherwise the checkbox and checked booleans are used instead.
				if (currentNode.hasIndicator()) {
					int progress = StyleXmlHelper.getIntAttribute(topic, "progress", -1);
					if (progress >= 0) {
						currentNode.setProgress(progress);
					}
				} else if (StyleXmlHelper.getBooleanAttribute(topic, "checkbox", false)) {
					currentNode.setCheckboxVisible(true);
					if (StyleXmlHelper.getBooleanAttribute(topic, "checked", false)) {
						currentNode.setChecked(MindNode.CheckState.Checked);
					}
				}
				currentNode.setDate(this.parseDate(topic.getAttribute("date")));
				Element link = StyleXmlHelper.getChildElement(topic, "link");
				// Only the first non-empty reference is used, in the order diagramref, urllink,
				// cloudmapref, clouddocref, phone-contact, email-contact; the rest are ignored.
				// The isEmpty checks rely on DOM returning an empty string for missing attributes.
				if (link != null) {
					String diagramRef = link.getAttribute("diagramref");
					if (!diagramRef.isEmpty()) {
						currentNode.setLinkLabel(diagramRef, link.getAttribute("element"));
					} else {
						String urlLink = link.getAttribute("urllink");
						if (!urlLink.isEmpty()) {
							currentNode.setLinkUrl(urlLink);
						} else {
							String cloudMapRef = link.getAttribute("cloudmapref");
							if (!cloudMapRef.isEmpty()) {
								currentNode.setLinkWithTitle(cloudMapRef, link.getAttribute("native"), link.getAttribute("element"));
								if (currentNode.getLink() != null) {
									currentNode.getLink().setMapFileName(link.getAttribute("bookmark"));
								}
							} else {
								String cloudDocRef = link.getAttribute("clouddocref");
								if (!cloudDocRef.isEmpty()) {
									currentNode.setLinkFromFile(cloudDocRef, link.getAttribute("native"));
									if (currentNode.getLink() != null) {
										currentNode.getLink().setMapFileName(link.getAttribute("bookmark"));
									}
								} else {
									String phoneContact = link.getAttribute("phone-contact");
									if (!phoneContact.isEmpty()) {
										currentNode.setLinkSubject(phoneContact, link.getAttribute("thumbnail"));
									} else {
										String emailContact = link.getAttribute("email-contact");
										if (!emailContact.isEmpty()) {
											currentNode.setLinkTarget(emailContact, link.getAttribute("thumbnail"));
										}
									}
								}
							}
						}
					}
				}
				Element hull = StyleXmlHelper.getChildElement(topic, "hull");
				// The hull is read only when marked visible, and the outline takes a value only
				// when a fill color is given.
				if (hull != null && StyleXmlHelper.getBooleanAttribute(hull, "visible", false)) {
					MindNode.OutlineStyle outline = currentNode.ensureOutline();
					int color = StyleXmlHelper.readColorAttribute(hull, "fillcolor");
					if (color != DeferredFlags.transparent) {
						outline.dashed = true;
						outline.width = color;
					}
				}
				Element voiceMemo = StyleXmlHelper.getChildElement(topic, "voice-memo");
				if (voiceMemo != null) {
					String memoLink = voiceMemo.getAttribute("link");
					currentNode.setVoiceMemoFile(memoLink);
				}
				// palette is read first; colorinfo is used when palette is 0 or missing. A value
				// of -1 selects the direct fillcolor and strokecolor attributes when no style
				// element exists, and any negative value is then clamped to 0. Example:
				// palette="-1" with no style child applies the topic's fill and stroke colors and
				// leaves foldLevel at 0.
				currentNode.foldLevel = StyleXmlHelper.getIntAttribute(topic, "palette", 0);
				if (currentNode.foldLevel == 0) {
					currentNode.foldLevel = StyleXmlHelper.getIntAttribute(topic, "colorinfo", 0);
				}
				// The outer suspend spans both the named style and the direct colors; finally
				// makes sure resume runs even if reading throws.
				currentNode.getStyleOverride().suspend();
				try {
					MindMapXmlReader.applyNamedStyle(currentNode.getStyleOverride(), topic, "style");
					if (StyleXmlHelper.getChildElement(topic, "style") == null && currentNode.foldLevel == -1) {
						int backgroundColor = StyleXmlHelper.readColorAttribute(topic, "fillcolor");
						int borderColor = StyleXmlHelper.readColorAttribute(topic, "strokecolor");
						currentNode.applyStyleColors(backgroundColor, borderColor, DeferredFlags.transparent);
					}
				} finally {
					currentNode.getStyleOverride().resume();
				}
				if (currentNode.foldLevel < 0) {
					currentNode.foldLevel = 0;
				}
				// The parent-relation element describes the connector to this topic's parent and
				// gets its own guid, line style, path point and children.
				Element parentRelation = StyleXmlHelper.getChildElement(topic, "parent-relation");
				if (parentRelation != null) {
					if (!this.pasting) {
						currentNode.getConnectors().setText(parentRelation.getAttribute("guid"));
					}
					MindMapXmlReader.applyLineStyleFrom(currentNode.getConnectors().getLayer(), parentRelation, "style");
					this.readPathPoint(parentRelation, currentNode.getConnectors());
					this.readChildren(parentRelation, currentNode.getConnectors());
				}
				Element images;
				// The images list is read only when there is no children element, since
				// readChildren returns false only in that case.
				if (!this.readChildren(topic, currentNode) && (images = StyleXmlHelper.getChildElement(topic, "images")) != null) {
					ArrayList<Element> imageElements = StyleXmlHelper.getChildElements(images, "image");
					int imageCount = imageElements.size();
					for (int j = 0; j < imageCount; ++j) {
						this.readImage(imageElements.get(j), currentNode);
					}
				}
				Element note = StyleXmlHelper.getChildElement(topic, "note");
				if (note != null) {
					TextFormat noteFormat = this.parseTextFormat(note.getAttribute("textfmt"), TextFormat.PlainText);
					currentNode.setRichText(StyleXmlHelper.getTextValue(note), noteFormat);
				}
			}
			ArrayList<MindNode> nodes = this.document.getAllNodes();
			int nodeCount = nodes.size();
			// Second pass: nodes whose parent id matches no node get no parent from
			// findNodeByIndex and are treated as top-level by pasteNodes.
			for (int i = startIndex; i < nodeCount; ++i) {
				MindNode node = nodes.get(i);
				node.reparent(this.document.findNodeByIndex(node.textIndex));
				if (!this.pasting) continue;
				node.collectLabels(this.pendingImageNames);
			}
		}
	}

	/**
	 * Only a custom-point inside a path element is read; its x and y fall back to 0 and mark the
	 * element as dragged.
	 */
	public final void readPathPoint(Element element, DraggableElement draggable) {
		Element pathElement = StyleXmlHelper.getChildElement(element, "path");
		if (pathElement != null && (pathElement = StyleXmlHelper.getChildElement(pathElement, "custom-point")) != null) {
			draggable.setDragging(true);
			draggable.getHandles().setLabelOffset(StyleXmlHelper.getFloatAttribute(pathElement, "x", 0.0f), StyleXmlHelper.getFloatAttribute(pathElement, "y", 0.0f));
		}
	}

	/**
	 * Fills the shared selection target from the element; the missing numeric attributes read as
	 * -1.
	 */
	public final void readSelection(Element root) {
		Element selectionElement = StyleXmlHelper.getChildElement(root, "selection");
		if (selectionElement != null) {
			this.selection.setText(selectionElement.getAttribute("guid"));
			this.selection.kind = DesignElement.ElementKind.fromTag(selectionElement.getAttribute("type"));
			this.selection.innerKind = DesignElement.ElementKind.fromTag(selectionElement.getAttribute("container-type"));
			this.selection.targetIndex = StyleXmlHelper.getIntAttribute(selectionElement, "id", -1);
			this.selection.childIndex = StyleXmlHelper.getIntAttribute(selectionElement, "child-index", -1);
			if (this.selection.childIndex == -1) {
				// A missing child-index falls back to the image attribute.
				this.selection.childIndex = StyleXmlHelper.getIntAttribute(selectionElement, "image", -1);
			}
			this.selection.nodeIndex = StyleXmlHelper.getIntAttribute(selectionElement, "source", -1);
		}
	}

	/**
	 * Adds one text item to the container. y falls back to -50 when missing, both coordinates are
	 * scaled, and the nested flag and the note body are read before the text style.
	 */
	public final TextItem readTextNode(Element element, ShapeContainer container) {
		TextItem newItem = container.addTextItem();
		if (!this.pasting) {
			newItem.setText(element.getAttribute("guid"));
		}
		float x = StyleXmlHelper.getFloatAttribute(element, "x", 0.0f);
		float y = StyleXmlHelper.getFloatAttribute(element, "y", -50.0f);
		newItem.setPosition(x * this.scale, y * this.scale);
		newItem.setEditing(StyleXmlHelper.getBooleanAttribute(element, "nested", false));
		Element note = StyleXmlHelper.getChildElement(element, "note");
		if (note != null) {
			String textFmt = note.getAttribute("textfmt");
			TextFormat textFormat = this.parseTextFormat(textFmt, TextFormat.Markdown1);
			newItem.setText(StyleXmlHelper.getTextValue(note), textFormat);
		}
		MindMapXmlReader.applyTextStyleFrom(newItem.getTextStyle(), element, "style");
		return newItem;
	}

	/**
	 * The finder resolves node ids against this document through the overridden getNodeAt; nothing
	 * is selected when the target cannot be resolved.
	 */
	public final void applySelection() {
		LinkTarget.LinkFinder finder = new LinkTarget.LinkFinder(this.selection, this.document){

			@Override
			public MindNode getNodeAt(int id) {
				return MindMapXmlReader.this.document.findNodeByIndex(id);
			}
		};
		DesignElement designElement = finder.resolveTarget();
		if (designElement != null) {
			this.document.setSelectedItem(designElement);
		}
	}

	@Override
	public void processStream(InputStream input, ExtractionHandler.OverwriteMode overwriteMode) throws Exception {
		// Stored before parsing because readMeta consults it through readStylesheet.
		this.stylesheetMode = overwriteMode;
		Document document = this.parseDocument(input);
		this.readDocument(document);
	}

	/**
	 * Returns -1 for null data, a parse failure or a missing selection element, since every
	 * exception in the try turns into -1. Otherwise the selection's type picks the paste routine,
	 * and any other type returns 0 without adding anything.
	 */
	public final int pasteFromBytes(byte[] data, boolean emptySelection) {
		if (data == null) {
			return -1;
		}
		// Set before parsing so every reader method called afterwards skips guids and collects
		// image names.
		this.pasting = true;
		Element element;
		try {
			InputStream input = new ByteArrayInputStream(data);
			Document document;
			try {
				document = this.parseDocument(input);
			} finally {
				// The byte stream is closed whether or not parsing succeeds.
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			element = StyleXmlHelper.getChildElement(document.getDocumentElement(), "selection");
			if (element == null) {
				MindMapXmlReader.throwInvalidFile();
			}
		} catch (Exception e) {
			return -1;
		}
		switch (DesignElement.ElementKind.fromTag(element.getAttribute("type"))) {
			case Node: {
				return this.pasteNodes(element, emptySelection);
			}
			case Image: {
				return this.pasteImages(element);
			}
			case Text: {
				return this.pasteTexts(element);
			}
			default: {
				return 0;
			}
		}
	}

	/**
	 * Adds the listed images to the selected topic and returns a resource id when no topic is
	 * selected. The first added image becomes the selection and later ones are added to it; images
	 * without a name are skipped. Returns 0 when at least one image was added, otherwise -1.
	 */
	public final int pasteImages(Element selection) {
		MindNode mindNode = this.document.getSelectedNode();
		if (mindNode == null) {
			return ResourceIds.noTopicSelected;
		}
		ArrayList<Element> elements = StyleXmlHelper.getChildElements(selection, "image");
		int elemCount = elements.size();
		boolean firstNew = true;
		for (int i = 0; i < elemCount; ++i) {
			ImageElement image = this.readImage(elements.get(i), mindNode);
			if (image == null) continue;
			// Image names are gathered before the flush so the files are copied from the clip
			// cache into the document's cache.
			image.collectLabels(this.pendingImageNames);
			if (firstNew) {
				this.document.setSelectedItem(image);
			} else {
				this.document.toggleSelection(image, false);
			}
			firstNew = false;
		}
		this.flushPendingImages();
		return !firstNew ? 0 : -1;
	}

	/**
	 * Chooses the parent for the pasted topics. With emptySelection they stay top-level. Otherwise
	 * the selected topic is used, or the topic that holds the selected content item. When
	 * something is selected that is neither, the paste is refused with a resource id, and when
	 * nothing is selected the topics stay top-level.
	 */
	public final int pasteNodes(Element selection, boolean emptySelection) {
		MindNode parent;
		if (emptySelection) {
			parent = null;
		} else if ((parent = this.document.getSelectedNode()) == null) {
			DesignElement selected = this.document.getPrimarySelection();
			if (selected != null) {
				if (selected instanceof ContentItem && ((ContentItem)selected).getContainer() instanceof MindNode) {
					parent = (MindNode)((ContentItem) selected).getContainer();
				}
				if (parent == null) {
					return ResourceIds.noPasteTarget;
				}
			}
		}
		MindMapEditor editor = this.document;
		// Bounds are taken before reading so they cover only the existing map and can serve to
		// place top-level pastes beside it.
		RectF selectionBounds = editor.computeBounds(true);
		int previousCount = editor.getAllNodes().size();
		this.readTopics(selection);
		this.readRelations(selection);
		this.readNodeGroups(selection);
		// A selection that adds no topics counts as success, with nothing else done.
		if (previousCount == editor.getAllNodes().size()) {
			return 0;
		}
		this.flushPendingImages();
		ArrayList<MindNode> rootedNodes = new ArrayList<>();
		int totalCount = editor.getAllNodes().size();
		// Pasted nodes still without a parent after readTopics are the roots of the pasted trees;
		// they are attached to the chosen parent, or stay top-level when it is null.
		for (int i = previousCount; i < totalCount; ++i) {
			MindNode mindNode = editor.getAllNodes().get(i);
			if (mindNode.getParent() == null) {
				rootedNodes.add(mindNode);
				mindNode.reparent(parent);
			}
		}
		editor.rebuildRootNodes();
		ArrangementStyle layout = StyleManager.getInstance().getCentralLayout();
		for (MindNode topLevel : rootedNodes) {
			// A pasted top-level topic with the ParentDefined layout takes the central layout, but
			// only when that layout is a grid layout.
			if (topLevel.getParent() == null && topLevel.getLayoutType() == MindNode.LayoutType.ParentDefined && layout.isGridLayout()) {
				topLevel.setLayoutFrom(layout);
			}
			// sortIndex holds the "original-level" read while pasting, and defaults to -1. Level 0
			// resets this node and its direct children, level 1 resets only this node, and any
			// other value restyles it through the document.
			switch (topLevel.sortIndex) {
				case 0: {
					topLevel.resetFoldLevel();
					for (MindNode child : topLevel.getChildren()) {
						child.resetFoldLevel();
					}
					break;
				}
				case 1: {
					topLevel.resetFoldLevel();
					break;
				}
				default: {
					this.document.getDocument().styleNode(topLevel);
				}
			}
		}
		// Layout is recomputed from the first pasted node onwards.
		editor.relayoutFrom(previousCount);
		if (parent != null) {
			// The parent's roll-up state, which readTopics takes from the collapsed attribute, is
			// cleared.
			parent.setRollUp(false);
		}
		// Repositioning happens only when there is no parent, or the parent has neither a free nor
		// a positioned layout. With a parent each pasted tree is moved by NodeLayout.moveTree.
		// Without a parent, and only when the map already had nodes, the whole pasted subtree is
		// shifted.
		if (parent == null || !parent.hasFreeLayout() && !parent.getLayoutType().isPositioned()) {
			if (parent != null) {
				for (MindNode node : rootedNodes) {
					NodeLayout.moveTree(node);
				}
			} else if (previousCount > 0) {
				float leftShift;
				ArrayList<MindNode> subtree = new ArrayList<>();
				for (MindNode node : rootedNodes) {
					node.collectAll(subtree);
				}
				editor.updateLayout();
				RectF currentBounds = MindNode.unionBounds(subtree, true, true);
				if (currentBounds != null) {
					// place the pasted nodes to the right of the existing map
					leftShift = selectionBounds.right - currentBounds.left + 50.0f;
					float vShift = selectionBounds.centerY() - currentBounds.centerY();
					int subCount = subtree.size();
					for (int subIndex = 0; subIndex < subCount; ++subIndex) {
						subtree.get(subIndex).translate(leftShift, vShift);
					}
				}
			}
		}
		// The first pasted root becomes the selection and the rest are added to it.
		boolean firstNew = true;
		for (MindNode topLevel : rootedNodes) {
			if (firstNew) {
				this.document.setSelectedItem(topLevel);
				firstNew = false;
				continue;
			}
			this.document.toggleSelection(topLevel, false);
		}
		// Focus listeners are told when the focus node is among the pasted roots.
		if (rootedNodes.contains(this.document.getFocusNode())) {
			this.document.notifyFocusChanged();
		}
		return 0;
	}

	/**
	 * Adds every listed text to the selected container, or returns a resource id when there is
	 * none. The first text becomes the selection and later ones are added to it; returns 0 when at
	 * least one text was added, otherwise -1.
	 */
	public final int pasteTexts(Element selection) {
		ShapeContainer container = this.document.getSelectedContainer();
		if (container == null) {
			return ResourceIds.noPasteTarget;
		}
		ArrayList<Element> elements = StyleXmlHelper.getChildElements(selection, "text");
		boolean firstNew = true;
		int i = 0;
		int n = elements.size();
		while (i < n) {
			TextItem text = this.readTextNode(elements.get(i), container);
			if (firstNew) {
				this.document.setSelectedItem(text);
			} else {
				this.document.toggleSelection(text, false);
			}
			firstNew = false;
			++i;
		}
		return !firstNew ? 0 : -1;
	}

	/**
	 * The order matters: meta sets the style, the ids and the selection target; topics create the
	 * nodes; layout and root rebuild follow. Relations and groups then resolve nodes by id, the
	 * central theme is focused only if it is a top-level node, and the selection is resolved last
	 * because it may refer to any created item.
	 */
	public void readDocument(Document document) throws Exception {
		Element mindMap = StyleXmlHelper.getChildElement(document.getDocumentElement(), "mindmap");
		if (mindMap == null) {
			MindMapXmlReader.throwInvalidFile();
		}
		this.readMeta(mindMap);
		this.readTopics(mindMap);
		this.document.relayoutFrom(0);
		this.document.rebuildRootNodes();
		this.readRelations(mindMap);
		this.readNodeGroups(mindMap);
		if (this.centralThemeId >= 0) {
			MindNode node = this.document.findNodeByIndex(this.centralThemeId);
			if (node != null && node.getParent() == null) {
				this.document.setFocusNode(node);
			}
		}
		this.applySelection();
	}

	/**
	 * Copies each collected name from the clip cache into this document's host cache.
	 */
	public final void flushPendingImages() {
		for (String fileName : this.pendingImageNames) {
			this.document.getHostCache().copyFrom(ImageCache.getClipCache(), fileName);
		}
	}

	/**
	 * Walks the raw child nodes so images and texts keep their document order; non-element nodes
	 * such as whitespace and unknown tags are skipped. Returns true whenever a children element
	 * exists, even an empty one, and readTopics uses that to skip the images list.
	 */
	public final boolean readChildren(Element element, ShapeContainer container) {
		Node children = StyleXmlHelper.getChildElement(element, "children");
		if (children != null) {
			NodeList childrenList = children.getChildNodes();
			int childCount = childrenList.getLength();
			for (int i = 0; i < childCount; ++i) {
				Node child = childrenList.item(i);
				if (child.getNodeType() != Node.ELEMENT_NODE) continue;
				String nodeName = child.getNodeName();
				if (nodeName.equals("image")) {
					this.readImage((Element)child, container);
					continue;
				}
				if (!nodeName.equals("text")) continue;
				this.readTextNode((Element)child, container);
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns null and adds nothing when the name attribute is empty. Otherwise the image is added
	 * with its thumbnail, and y falls back to -50 and scale to 1 before position, lock, clip, link
	 * and source are read.
	 */
	public final ImageElement readImage(Element element, ShapeContainer container) {
		String source = element.getAttribute("name");
		if (!source.isEmpty()) {
			ImageElement newItem = container.addLink(source, element.getAttribute("thumbnail"));
			if (!this.pasting) {
				newItem.setText(element.getAttribute("guid"));
			}
			float x = StyleXmlHelper.getFloatAttribute(element, "x", 0.0f);
			float y = StyleXmlHelper.getFloatAttribute(element, "y", -50.0f);
			newItem.setPosition(x * this.scale, y * this.scale);
			newItem.setExtendedZoom(StyleXmlHelper.getFloatAttribute(element, "scale", 1.0f));
			newItem.setFullSize(StyleXmlHelper.getBooleanAttribute(element, "position-locked", false));
			newItem.setShape(TextValueConverter.parseShape(element.getAttribute("clip")));
			Element linkElement = StyleXmlHelper.getChildElement(element, "link");
			if (linkElement != null) {
				newItem.setFilePath(linkElement.getAttribute("urllink"));
			}
			Element sourceElement = StyleXmlHelper.getChildElement(element, "source");
			if (sourceElement != null) {
				String kind = sourceElement.getAttribute("type");
				ImageEntry.ImageSource sourceType = this.parseAttachmentKind(kind, ImageEntry.ImageSource.CachedFile);
				ImageEntry imageEntry = new ImageEntry(sourceType, sourceElement.getAttribute("source"));
				imageEntry.setLabel(sourceElement.getAttribute("scribble"));
				newItem.setCrop(imageEntry);
			}
			return newItem;
		}
		return null;
	}

	/**
	 * Returns null when stylesheet import is disabled or the root has no stylesheet element, and
	 * readMeta then looks the style up by key. Otherwise the element is parsed into a new style
	 * file and resolveConflict decides the result according to the overwrite mode.
	 */
	public final TreeNodeItem readStylesheet(Element root) {
		if (this.stylesheetMode == ExtractionHandler.OverwriteMode.Disabled) {
			return null;
		}
		Element element = StyleXmlHelper.getChildElement(root, "stylesheet");
		if (element == null) {
			return null;
		}
		StyleFile styleFile = new StyleFile();
		ColorSchemeXml reader = new ColorSchemeXml(styleFile);
		reader.loadFromElement(element);
		return styleFile.resolveConflict(this.stylesheetMode);
	}

	/**
	 * The secondary style stack is reset and refilled inside suspend and resume, with finally
	 * making sure resume runs if reading throws.
	 */
	public final void applyStylesheetStyles(Element style) {
		this.document.getSecondaryStack().suspend();
		try {
			this.document.getSecondaryStack().reset();
			MindMapXmlReader.applyMapStyle(this.document.getSecondaryStack(), style);
		}
		finally {
			this.document.getSecondaryStack().resume();
		}
	}

	/**
	 * Each node-group lists its member topics by id; ids that resolve to no node are dropped. A
	 * group is skipped when it has no topics element or createGroup returns null. Otherwise it
	 * receives its guid only when loading, and its bounds are updated before the optional boundary
	 * style is applied.
	 */
	public final void readNodeGroups(Element root) {
		Element groups = StyleXmlHelper.getChildElement(root, "node-groups");
		if (groups != null) {
			ArrayList<Element> groupElements = StyleXmlHelper.getChildElements(groups, "node-group");
			int groupCount = groupElements.size();
			for (int i = 0; i < groupCount; ++i) {
				Element groupElement = groupElements.get(i);
				Element topics = StyleXmlHelper.getChildElement(groupElement, "topics");
				if (topics == null) continue;
				ArrayList<MindNode> members = new ArrayList<>();
				ArrayList<Element> memberElements = StyleXmlHelper.getChildElements(topics, "topic");
				int memberCount = memberElements.size();
				for (int j = 0; j < memberCount; ++j) {
					Element member = memberElements.get(j);
					MindNode node = this.document.findNodeByIndex(StyleXmlHelper.getIntAttribute(member, "id", -1));
					if (node == null) continue;
					members.add(node);
				}
				NodeGroupItem nodeGroupItem = this.document.createGroup(members);
				if (nodeGroupItem == null) continue;
				if (!this.pasting) {
					nodeGroupItem.setText(groupElement.getAttribute("guid"));
				}
				nodeGroupItem.updateBounds();
				Element style = StyleXmlHelper.getChildElement(groupElement, "style");
				if (style == null) continue;
				MindMapXmlReader.applyBoundaryStyle(nodeGroupItem.getSettings(), style);
			}
		}
	}
}
