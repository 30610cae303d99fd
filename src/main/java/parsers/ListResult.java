package parsers;

import java.util.ArrayList;

/**
 * One page of an Onkyo network list (the NLA reply): the items' titles and icon types, and the
 * page's range.
 */
public class ListResult {

	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<String> rangeInfo = new ArrayList<String>();
	private final ArrayList<String> iconTypes = new ArrayList<String>();

	/** The items' titles. */
	public ArrayList<String> getTitles() {
		return titles;
	}

	/** [0] the page's start offset as a decimal string, [1] the number of items on the page. */
	public ArrayList<String> getRangeInfo() {
		return rangeInfo;
	}

	/** The items' icon types, a letter each (F folder, M music …), in the order of the titles. */
	public ArrayList<String> getIconTypes() {
		return iconTypes;
	}
}
