package com.amazon.myhabit.image;

import com.amazon.myhabit.ApplicationEx;

import java.util.LinkedHashMap;

public class StyleTagEditor {

	/**
	 * All of the current formatting styles available
	 */
	public enum StyleTags {

		/**
		 * Returns an image scaled to a certain width.
		 */
		SCALE_WIDTH,

		/**
		 * Return an image scaled to a certain height.
		 */
		SCALE_HEIGHT,
	}

	/**
	 * Stores a map of current styles at the start index.<br>
	 * Each map consists of style tags with format of
	 * 
	 * <pre>
	 * <XX><value>
	 * </pre>
	 * 
	 * , such as <b>UX110</b> or <b>YO3,1,2,3</b>.
	 */
	private final LinkedHashMap<String, String> styleMap;

	/** The start of the style tag section. **/
	private int start;
	/** The ending of the formatting tag. **/
	private int end;

	private final String url;
	private final ApplicationEx appSingleton;

	public StyleTagEditor(final String cdnLocation, final ApplicationEx appSingleton) {
		this.styleMap = new LinkedHashMap<String, String>();
		this.url = cdnLocation;
		this.appSingleton = appSingleton;
		initExistingStyleTags();
	}

	/**
	 * Initialize the style map with the values of the existing tags. This trusts the
	 * order of the tags.
	 */
	protected void initExistingStyleTags() {
		if (url != null) {
			// Tags sit between the first "._" and one character before the last dot: for
			// "a._UX110_.jpg" the section is "UX110".
			start = url.indexOf("._");
			end = url.lastIndexOf(".");

			if (start != -1 && start + 2 <= end - 1) {
				final String styleTags = url.substring(start + 2, end - 1);
				for (String tag : styleTags.split("_")) {
					// A tag of one character is kept whole as a key with an empty value.
					if (tag.length() < 2) {
						styleMap.put(tag, "");
					} else {
						// The first two characters are the key, so a later tag with the same key
						// overwrites the earlier value but keeps its first position.
						styleMap.put(tag.substring(0, 2), tag.substring(2));
					}
				}
			} else {// there is no style tag
				// With no tags, start = end, so toString inserts new tags directly before the
				// extension.
				start = end;
			}
		}
	}

	/**
	 * @param tag
	 * @param styleValue
	 */
	public void applyStyle(final StyleTags tag, final int styleValue) {
		switch (tag) {
		case SCALE_WIDTH:
			styleMap.put("UX", String.valueOf(styleValue));
			break;
		case SCALE_HEIGHT:
			styleMap.put("UY", String.valueOf(styleValue));
			break;
		default:
			// Unreachable with the two current constants; a new constant needs its own case.
			appSingleton.shouldNotHappen("Style tag requested that is not supported: %s", tag);
		}
	}

	/**
	 * Returns the image URL with the current style tags applied.
	 * 
	 * @return a new image URL
	 */
	@Override
	public String toString() {
		final String newPipeStr = "";
		String url = newPipeStr;

		if (this.url != null && this.url.length() != 0) {
			final StringBuilder sb = new StringBuilder();
			for (String key : styleMap.keySet()) {
				// Adds a leading "_" only when there are tags; together with the "+1" below it
				// rebuilds "._" before the tags.
				if (sb.length() == 0) {
					sb.append("_");// add new "_" when there is style override
				}
				sb.append(key).append(styleMap.get(key));
				sb.append("_");
			}
			url = new StringBuilder()
					.append(this.url.substring(0, start + (sb.length() > 0 ? 1 : 0))).append(sb.toString())// new style tag
					.append(this.url.substring(end)).toString();
		} else {
			// Null or empty urls are returned unchanged.
			url = this.url;
		}

		return url;
	}
}
