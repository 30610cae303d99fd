package xmlhandlers;

import org.xml.sax.Attributes;

/**
 * An LG TV's app list (UDAP applist_get): a <data> element per app, its id in <auid> and its name
 * in <name>. The list has no logos.
 */
public class LgTvXmlHandler extends AppListXmlHandler {

	private String auid, name;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if (qName.equals("data")) {
			auid = null;
			name = null;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("auid")) {
			auid = text();
		} else if (qName.equals("name")) {
			name = text();
		} else if (qName.equals("data")) {
			channels.getNames().add(name);
			channels.getAppIds().add(auid);
		}
	}
}
