/*
 * Extracts every <meta> tag from a text into MetadataObject entries holding its name and content
 * attributes, read with AdParser.extractAttribute. One shared instance keeps the last result in
 * tags. A tag named "statistics" that has content starts a FetchThread for that content.
 */
package unnamed;

import java.util.Vector;

public class MetaParser {
    static MetaParser instance = null;
    private MetadataObject[] tags = null;

    private MetaParser() {
    }

    public static MetaParser getInstance() {
        if (instance == null) {
            instance = new MetaParser();
        }

        return instance;
    }

    public MetadataObject[] parse(String doc) {
        if (doc == null) {
            return new MetadataObject[0];
        }

        Vector tagList = new Vector();
        int next = 0;
        int start = 0;

        // The first search starts at 0 and each later one a character past the previous match, so
        // no tag is found twice.
        while ((start = doc.indexOf("<meta", start + next)) != -1) {
            next = 1;

            int end = doc.indexOf("/>", start);

            int closeTag = doc.indexOf("</meta>", start);

            // A tag ends at "/>" when that comes before "</meta>" or no "</meta>" follows. Otherwise
            // its end is taken from the closing tag.
            if ((closeTag != -1) && ((end == -1) || (end > closeTag))) {
                // Adding 7, the length of "</meta>", or 2 for "/>", makes the end exclusive and
                // includes the closing text. Example: in <meta a/><meta b></meta> the first tag
                // ends at its "/>" and the second at "</meta>".
                end = closeTag + 7;
            } else if (end != -1) {
                end += 2;
            }

            if ((end != -1) && (end > start)) {
                String tagText = doc.substring(start, end);

                tagList.addElement(parseTag(tagText));
            }
        }

        MetadataObject[] tagArray = new MetadataObject[tagList.size()];

        tagList.copyInto(tagArray);
        this.tags = tagArray;

        return this.tags;
    }

    private MetadataObject parseTag(String tag) {
        MetadataObject metaTag = new MetadataObject();

        String name = AdParser.extractAttribute(tag, "name");

        metaTag.setName(name);

        String content = AdParser.extractAttribute(tag, "content");

        metaTag.setContent(content);

        // A "statistics" tag gets its content requested in the background
        if ((name != null) && (name.equalsIgnoreCase("statistics")) && (content != null)) {
            FetchThread fetcher = new FetchThread(this);
            fetcher.setUrl(metaTag.getContent());
            fetcher.start();
        }

        return metaTag;
    }
}
