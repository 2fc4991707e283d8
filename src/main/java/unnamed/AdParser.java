/*
 * Turns markup holding a list of ad entries into an array of media items, one item per <li>
 * element. parseAds decodes entities, strips comments and hands the whole text to MetaParser, then
 * cuts out each entry and passes it to parseAd. parseAd reads quoted attributes with
 * extractAttribute, the link text with extractLinkText and the expiry with parseHttpDate, then
 * copies them into the item. Relative image paths are made absolute against the server URL before
 * the image is requested.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class AdParser {

    /** Parses the <li> ad entries of the given markup into media items. */
    public static MediaItem[] parseAds(final String content) {
        // Null or empty input yields an empty array rather than null, so callers can always
        // iterate the result.
        if (content == null || content.length() == 0) {
            return new MediaItem[0];
        }

        // Entities are decoded before comments are stripped and entries are cut, so the later
        // searches see the decoded characters.
        final String decoded = StringUtil.decodeEntities(content);

        final Vector items = new Vector();
        // Starting at -1 makes the first search begin at index 0; each later search begins one
        // past the previous "<li>", so every entry is visited once.
        int start = -1;
        final String src = StringUtil.stripComments(decoded);

        MetaParser.getInstance().parse(src);

        while ((start = src.indexOf("<li>", start+1)) != -1) {
            int end = src.indexOf("/>", start);
            final int endLi = src.indexOf("</li>", start);
            // An entry ends at the first "/>" when it comes before "</li>" or no "</li>" follows, so
            // such an entry has no "</li>" and its link text comes back empty.
            if (end != -1 && (endLi == -1 || end < endLi)) {
                end += 2;
            } else if (endLi != -1) {
                end = endLi + 5 /* "</li>" */;
            }
            // When neither "/>" nor "</li>" follows the "<li>", end stays -1 and the entry is
            // skipped, while the loop goes on to the next "<li>".
            if (end != -1 && end > start) {
                items.addElement(parseAd(src.substring(start, end)));
            }
        }
        // The Vector is raw, so copyInto fills the typed array from its elements in the order they
        // were found.
        final MediaItem[] ret = new MediaItem[items.size()];
        items.copyInto(ret);
        return ret;
    }

    /**
     * Builds one item from a single <li> entry: id as title and token, link text as subtitle, href
     * as URL, ad_href as summary, expiry as timestamp.
     */
    private static MediaItem parseAd(final String source) {
        final MediaItem item = new MediaItem();

        // " href" keeps its leading space, so it cannot match the tail of ad_href="...", which has
        // an underscore before "href".
        final String adHref = extractAttribute(source, "ad_href");
        final String href = extractAttribute(source, " href");
        String imgSrc = extractAttribute(source, "img src");
        final String id = extractAttribute(source, "id");
        final String adExpires = extractAttribute(source, "ad_expires");
        final long expires = parseHttpDate(adExpires);

        // Link text is between the last > and </a>
        final String content = extractLinkText(source);

        item.setTitle(id);
        item.setSubtitle(content);
        item.setUrl(href);
        item.setSummary(adHref);
        item.setTimestamp(expires);
        item.setToken(id);

        if (imgSrc != null && imgSrc.length() > 0) {
            if (imgSrc.startsWith("/ics")) {
                imgSrc = SettingsStore.getServerUrl()
                       + imgSrc;
            } else if (!imgSrc.startsWith("http://") && !imgSrc.startsWith("https://")
                       && !imgSrc.startsWith("/ics")) {
                if (imgSrc.startsWith("/")) {
                    imgSrc = SettingsStore.getServerUrl()
                           + "/ics" + imgSrc;
                } else {
                    imgSrc = SettingsStore.getServerUrl()
                           + "/ics/" + imgSrc;
                }
            }
            // The icon URL is set before requestImage, which receives the whole item.
            item.setIconUrl(imgSrc);

            ImageCache.requestImage(item);
        }
        return item;
    }

    /** Converts a date string of the form
      *   ddd, dd mmm yyyy hh:mm:ss TZ
      * to milliseconds, or -1 if it cannot be parsed.
      */
    public static long parseHttpDate(String s) {
        if (s == null || s.length() < 1) {
            return -1;
        }
        try {
            // The calendar starts at the current time, so any field the string does not supply,
            // including milliseconds, keeps the current value.
            final Calendar cal = Calendar.getInstance();
            int start = 0;
            // Worked case "Tue, 15 Nov 1994 08:12:31 GMT": the weekday is skipped, then day 15,
            // month 10, year 1994, hour 8, minute 12, second 31, and zone "GMT" are read in turn.
            int end = s.indexOf(' ');

            // Skip over the weekday (name of day).

            if (end != -1) {
                start = end + 1;
                end = s.indexOf(' ', start);
                if (end != -1) {
                    cal.set(Calendar.DAY_OF_MONTH,
                        Integer.parseInt(s.substring(start,end)));
                }
            }

            // Each step resumes one past the separator the previous step found; once a separator
            // is missing, end is -1 and every later step is skipped.
            start = end;
            if (start != -1) {
                start++;
                end = s.indexOf(' ', start);
                if (end != -1) {
                    final String monthAbrev = s.substring(start, end);
                    if (monthAbrev.equalsIgnoreCase("JAN")) {
                        cal.set(Calendar.MONTH, 0);
                    } else if (monthAbrev.equalsIgnoreCase("FEB")) {
                        cal.set(Calendar.MONTH, 1);
                    } else if (monthAbrev.equalsIgnoreCase("MAR")) {
                        cal.set(Calendar.MONTH, 2);
                    } else if (monthAbrev.equalsIgnoreCase("APR")) {
                        cal.set(Calendar.MONTH, 3);
                    } else if (monthAbrev.equalsIgnoreCase("MAY")) {
                        cal.set(Calendar.MONTH, 4);
                    } else if (monthAbrev.equalsIgnoreCase("JUN")) {
                        cal.set(Calendar.MONTH, 5);
                    } else if (monthAbrev.equalsIgnoreCase("JUL")) {
                        cal.set(Calendar.MONTH, 6);
                    } else if (monthAbrev.equalsIgnoreCase("AUG")) {
                        cal.set(Calendar.MONTH, 7);
                    } else if (monthAbrev.equalsIgnoreCase("SEP")) {
                        cal.set(Calendar.MONTH, 8);
                    } else if (monthAbrev.equalsIgnoreCase("OCT")) {
                        cal.set(Calendar.MONTH, 9);
                    } else if (monthAbrev.equalsIgnoreCase("NOV")) {
                        cal.set(Calendar.MONTH, 10);
                    } else if (monthAbrev.equalsIgnoreCase("DEC")) {
                        cal.set(Calendar.MONTH, 11);
                    } else {
                        // An unrecognised month abbreviation gives -1 at once, while a non-numeric
                        // field throws NumberFormatException, which the catch below also maps to
                        // -1.
                        return -1;
                    }
                }
            }

            start = end;
            if (start != -1) {
                start++;
                end = s.indexOf(' ', start);
                if (end != -1) {
                    cal.set(Calendar.YEAR,
                        Integer.parseInt(s.substring(start,end)));
                }
            }
            start = end;
            if (start != -1) {
                start++;
                end = s.indexOf(':', start);
                if (end != -1) {
                    cal.set(Calendar.HOUR_OF_DAY,
                        Integer.parseInt(s.substring(start,end)));
                }
            }

            start = end;
            if (start != -1) {
                start++;
                end = s.indexOf(':', start);
                if (end != -1) {
                    cal.set(Calendar.MINUTE, Integer.parseInt(s.substring(start, end)));
                }
            }

            start = end;
            if (start != -1) {
                start++;
                end = s.indexOf(' ', start);
                if (end != -1) {
                    cal.set(Calendar.SECOND, Integer.parseInt(s.substring(start, end)));
                    // The time zone is everything after the space that follows the seconds.
                    final String tz = s.substring(end+1);
                    cal.setTimeZone(TimeZone.getTimeZone(tz));
                }
            }

            return cal.getTime().getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String extractAttribute(final String source,
                                          final String attrib) {
        if (source == null || attrib == null
            || source.length() < 1 || attrib.length() < 1) {
            return null;
        }

        // Only double-quoted values are matched, and only the first occurrence of name="; a
        // single-quoted or unquoted value yields null.
        final String srcDoub = attrib + "=\"";
        final int attribIdx = source.indexOf(srcDoub);
        if (attribIdx == -1) {
            return null;
        }
        // The offset skips the name and the two characters '="'; for id="42" the value runs from
        // the 4 up to the closing quote, giving "42".
        final int realStart = attribIdx + attrib.length() + 2;
        final int endQuote = source.indexOf('"', realStart);
        if (endQuote == -1) {
            return null;
        }
        return source.substring(realStart, endQuote);
    }

    private static String extractLinkText(final String s) {
        final int start = 0;
        final int endLink = s.indexOf("</a></li>");
        if (endLink != -1) {
            // The last nine characters, the length of "</a></li>", are dropped, so the last '>'
            // found is the one closing the opening <a> tag, and the text runs from there to the
            // first "</a></li>".
            final String s2 = s.substring(start, s.length() - 9);
            final int startLink = s2.lastIndexOf('>');
            if (startLink != -1) {
                return s2.substring(startLink + 1, endLink);
            }
        }
        return "";
    }
}
