package xmlhandlers;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A Sony Blu-ray player's app list: an <app> element per app, its id in <id>, its name in <name>
 * and its logo's URL in <icon_url>.
 */
public class SonyBdpXmlHandler extends DefaultHandler {

	/** The apps of the list parsed last. */
	public static ChannelListSource channels;

	private final StringBuilder text = new StringBuilder();
	private String id, name, icon;

	@Override
	public void startDocument() {
		channels = new ChannelListSource();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if (qName.equals("app")) {
			id = null;
			name = null;
			icon = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("id")) {
			id = text.toString().trim();
		} else if (qName.equals("name")) {
			name = text.toString().trim();
		} else if (qName.equals("icon_url")) {
			icon = text.toString().trim();
		} else if (qName.equals("app")) {
			channels.getNames().add(name);
			channels.getAppIds().add(id);
			channels.getLogos().add(icon);
		}
	}
}
