package xmlhandlers;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * What the app list handlers share: the list parsed last, a new one for each document, and the
 * text of the element being read, which each handler takes when its element ends.
 */
public abstract class AppListXmlHandler extends DefaultHandler {

	/** The apps of the list parsed last. */
	public static ChannelListSource channels;

	private final StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() {
		channels = new ChannelListSource();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	/** The text of the element that ends, trimmed. */
	protected String text() {
		return text.toString().trim();
	}
}
