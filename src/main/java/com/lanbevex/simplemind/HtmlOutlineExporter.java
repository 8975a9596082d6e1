package com.lanbevex.simplemind;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.BoundsCollector;
import unnamed.ExportFormat;
import unnamed.ResourceIds;

/**
 * HTML outline exporter - writes the map topics as nested ordered lists.
 */
public class HtmlOutlineExporter extends StyleXmlHelper implements ExportFormat {

	public final MindMapEditor map;
	public final String linkLabel;
	public Document document;

	/**
	 * Create export from map model
	 * 
	 * @param map
	 *            Map source model
	 */
	public HtmlOutlineExporter(MindMapEditor map) {
		this.map = map;
		linkLabel = MainApplication.getAppResources().getString(ResourceIds.link_label) + " ";
	}

	@Override
	public byte[] write() throws IOException, ParserConfigurationException {
		return write(false);
	}

	@Override
	public byte[] write(boolean prepareSave) throws IOException, ParserConfigurationException {
		// Create empty document
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
		document = documentBuilder.newDocument();

		Element html = (Element) document.appendChild(document.createElement("html"));
		Element head = (Element) html.appendChild(document.createElement("head"));

		// Set document title
		Element title = (Element) head.appendChild(document.createElement("title"));
		title.setTextContent(map.getTitleOneLine());

		Element body = (Element) html.appendChild(document.createElement("body"));
		Element topicsList = (Element) document.createElement("ol");
		body.appendChild(topicsList);

		// Collect topics
		BoundsCollector boundsCollector = new BoundsCollector(map);
		boundsCollector.fill(prepareSave);
		ArrayList<MindNode> topics = boundsCollector.getTopics();

		// Add topics and subtopics
		for (MindNode topic : topics) {
			appendTopic(topicsList, topic);
		}

		// Flush output
		return serializeDocumentOptions(document, false);
	}

	/**
	 * Append a list item for the topic, with its link, notes and subtopics, to
	 * the list.
	 * 
	 * @param topicList
	 * @param topic
	 */
	private void appendTopic(Element topicList, MindNode topic) {
		// Create topic list item with topic text and append it to the list
		Element item = (Element) document.createElement("li");
		topicList.appendChild(item);
		appendLines(item, topic.getStyledText().toString());

		// Add optional link URL
		if (topic.getLink() != null) {
			if (topic.getLink().getSourceType() == MapSource.SourceType.UrlLink) {
				item.appendChild(document.createElement("br"));
				item.appendChild(document.createTextNode(linkLabel));
				Element link = (Element) item.appendChild(document.createElement("a"));
				link.setAttribute("href", topic.getLink().getTextValue());
				link.appendChild(document.createTextNode(topic.getLink().getTextValue()));
			}
		}

		// Add optional rich text value
		if (topic.hasRichTextValue()) {
			Element paragraph = (Element) item.appendChild(document.createElement("p"));
			appendLines(paragraph, topic.getDisplayText());
		}

		// Add optional plain text value
		ArrayList<String> plainTextLines = topic.getPlainTextLines();
		if (plainTextLines != null) {
			for (String textLine : plainTextLines) {
				if (textLine.length() == 0)
					continue;
				Element paragraph = (Element) item.appendChild(document.createElement("p"));
				appendLines(paragraph, textLine);
			}
		}

		// Add subtopics
		if (topic.getChildCount() > 0) {
			Element subtopicsList = (Element) document.createElement("ol");
			item.appendChild(subtopicsList);
			ArrayList<MindNode> subtopics = topic.getChildren();
			for (MindNode subtopic : subtopics) {
				appendTopic(subtopicsList, subtopic);
			}
		}
	}

	/**
	 * Append text to the target, using br tag for line breaks.
	 * 
	 * @param target
	 * @param lines
	 */
	public final void appendLines(Element target, String lines) {
		if (lines == null)
			return;
		// Split string by \n character and append to the paragraph
		String[] split = lines.split("\n");
		if (split.length == 0)
			return;
		target.appendChild(document.createTextNode(split[0]));
		for (int index = 1; index < split.length; ++index) {
			target.appendChild(document.createElement("br"));
			target.appendChild(document.createTextNode(split[index]));
		}
	}
}
