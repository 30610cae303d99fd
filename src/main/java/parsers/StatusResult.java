package parsers;

import java.util.ArrayList;

/**
 * What StatusXmlHandler read from a Denon/Marantz net audio status: the lines of the list shown
 * and their flags, and the screen and list details in the order the receiver gives them.
 */
public class StatusResult {
	private final ArrayList<String> items = new ArrayList<String>();
	private final ArrayList<String> itemDetails = new ArrayList<String>();
	private final ArrayList<String> screenInfo = new ArrayList<String>();
	private final ArrayList<String> listInfo = new ArrayList<String>();

	/** The text of each line shown, top first. */
	public ArrayList<String> getItems() {
		return items;
	}

	/** Each line's flag, beside getItems: "d…" a folder, "p…" something to play. */
	public ArrayList<String> getItemDetails() {
		return itemDetails;
	}

	/** 0 source, 1 screen ("home", "list", "play", "…popup…"), 2 title, 3 layer. */
	public ArrayList<String> getScreenInfo() {
		return screenInfo;
	}

	/** 0 layer, 1 page, 2 lines per page, 3 lines in the list, 4 cursor (from 1), 5 play status. */
	public ArrayList<String> getListInfo() {
		return listInfo;
	}
}
