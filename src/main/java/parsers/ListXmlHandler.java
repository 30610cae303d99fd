package parsers;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a page of an Onkyo network list, its &lt;items&gt; attributes moved onto the root
 * (&lt;rx offset="0019" totalitems="0040"&gt;&lt;item title=".." icontype="F" .../&gt;…&lt;/rx&gt;),
 * into result: the offset is hex in the reply and decimal in the result.
 */
public class ListXmlHandler extends DefaultHandler {

	public static ListResult result;

	@Override
	public void startDocument() {
		result = new ListResult();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("rx")) {
			String offset = attributes.getValue("offset");
			result.getRangeInfo().add(offset == null ? "0" : "" + Integer.parseInt(offset, 16));
			result.getRangeInfo().add("0");
		}
		if (name.equals("item")) {
			result.getTitles().add(attributes.getValue("title"));
			result.getIconTypes().add(attributes.getValue("icontype"));
			result.getRangeInfo().set(1, "" + result.getTitles().size());
		}
	}
}
