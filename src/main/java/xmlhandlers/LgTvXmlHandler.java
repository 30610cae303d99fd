package xmlhandlers;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An LG TV's app list (UDAP applist_get): a <data> element per app, its id in <auid> and its name
 * in <name>. The list has no logos.
 */
public class LgTvXmlHandler extends DefaultHandler {

	/** The apps of the list parsed last. */
	public static ChannelListSource channels;

	private final StringBuilder text = new StringBuilder();
	private String auid, name;

	@Override
	public void startDocument() {
		channels = new ChannelListSource();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if (qName.equals("data")) {
			auid = null;
			name = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("auid")) {
			auid = text.toString().trim();
		} else if (qName.equals("name")) {
			name = text.toString().trim();
		} else if (qName.equals("data")) {
			channels.getNames().add(name);
			channels.getAppIds().add(auid);
		}
	}
}
