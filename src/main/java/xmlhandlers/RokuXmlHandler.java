package xmlhandlers;

import org.xml.sax.Attributes;

/**
 * A Roku's app list (/query/apps): an <app id="…"> element per app, its name as the text. The list
 * has no logos.
 */
public class RokuXmlHandler extends AppListXmlHandler {

	private String id;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if (qName.equals("app")) {
			id = attributes.getValue("id");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("app")) {
			channels.getNames().add(text());
			channels.getAppIds().add(id);
		}
	}
}
