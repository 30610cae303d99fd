package xmlhandlers;

import org.xml.sax.Attributes;

/**
 * A Sony Blu-ray player's app list: an <app> element per app, its id in <id>, its name in <name>
 * and its logo's URL in <icon_url>.
 */
public class SonyBdpXmlHandler extends AppListXmlHandler {

	private String id, name, icon;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if (qName.equals("app")) {
			id = null;
			name = null;
			icon = null;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("id")) {
			id = text();
		} else if (qName.equals("name")) {
			name = text();
		} else if (qName.equals("icon_url")) {
			icon = text();
		} else if (qName.equals("app")) {
			channels.getNames().add(name);
			channels.getAppIds().add(id);
			channels.getLogos().add(icon);
		}
	}
}
