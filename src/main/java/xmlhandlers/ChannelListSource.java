package xmlhandlers;

import java.util.ArrayList;

/**
 * The apps of a device's app list, as a handler parsed them: names and app ids in step, and their
 * logo URLs in step with them, or none when the list has no logos.
 */
public class ChannelListSource {

	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<String> appIds = new ArrayList<String>();
	private final ArrayList<String> logos = new ArrayList<String>();

	public ArrayList<String> getNames() {
		return names;
	}

	public ArrayList<String> getAppIds() {
		return appIds;
	}

	public ArrayList<String> getLogos() {
		return logos;
	}
}
