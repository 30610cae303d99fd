package parsers;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * SAX handler of a Denon/Marantz receiver's net audio status, the reply to the AppCommand
 * GetNetAudioStatus:
 *
 * <pre>
 * &lt;rx&gt;&lt;cmd&gt;
 * &lt;screeninfo&gt;&lt;source&gt;NET&lt;/source&gt;&lt;screen&gt;list&lt;/screen&gt;&lt;text id="title"&gt;Favorites&lt;/text&gt;&lt;layer&gt;1&lt;/layer&gt;&lt;/screeninfo&gt;
 * &lt;listinfo&gt;&lt;layer&gt;1&lt;/layer&gt;&lt;page&gt;1&lt;/page&gt;&lt;pagelines&gt;7&lt;/pagelines&gt;&lt;listmax&gt;9&lt;/listmax&gt;&lt;listposition&gt;1&lt;/listposition&gt;&lt;playstatus&gt;stop&lt;/playstatus&gt;&lt;/listinfo&gt;
 * &lt;list&gt;&lt;item flag="d"&gt;Jazz&lt;/item&gt;…&lt;/list&gt;
 * &lt;/cmd&gt;&lt;/rx&gt;
 * </pre>
 *
 * The children of screeninfo and listinfo are kept in order, and each item's text with its flag.
 * Each parse starts a new result, so a reply that cannot be read leaves an empty one.
 */
public class StatusXmlHandler extends DefaultHandler {
	/** The result of the latest parse. */
	public static StatusResult result;
	private ArrayList<String> section;
	private String flag;
	private final StringBuilder text = new StringBuilder();

	@Override
	public void startDocument() {
		result = new StatusResult();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if (qName.equals("screeninfo")) {
			section = result.getScreenInfo();
		} else if (qName.equals("listinfo")) {
			section = result.getListInfo();
		} else if (qName.equals("item")) {
			flag = attributes.getValue("flag");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("screeninfo") || qName.equals("listinfo")) {
			section = null;
		} else if (qName.equals("item")) {
			result.getItems().add(text.toString().trim());
			result.getItemDetails().add(flag == null ? "" : flag);
		} else if (section != null) {
			section.add(text.toString().trim());
		}
		text.setLength(0);
	}
}
