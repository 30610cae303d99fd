package xmlhandlers;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A Roku's app list (/query/apps): an <app id="…"> element per app, its name as the text. The list
 * has no logos.
 */
public class RokuXmlHandler extends DefaultHandler {

	/** The apps of the list parsed last. */
	public static ChannelListSource channels;

	private final StringBuilder text = new StringBuilder();
	private String id;

	@Override
	public void startDocument() {
		channels = new ChannelListSource();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if (qName.equals("app")) {
			id = attributes.getValue("id");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("app")) {
			channels.getNames().add(text.toString().trim());
			channels.getAppIds().add(id);
		}
	}
}
