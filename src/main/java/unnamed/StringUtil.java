package unnamed;

public final class StringUtil {

    /**
     * A null argument returns tekst unchanged, and all=false replaces only the first match.
     * Case-insensitive search compares lowercased copies but copies the original text. For
     * example, ("a*x*b*x*","*x*","1",true,false) gives "a1b1".
     */
    public static String replaceAll(String tekst,
                                    String from,
                                    String to,
                                    boolean all,
                                    boolean caseInsensitive) {
        if(tekst == null || from == null || to == null) {
            return tekst;
        }
        StringBuffer sb = new StringBuffer();
        int start = (caseInsensitive)?tekst.toLowerCase().indexOf(from.toLowerCase()):tekst.indexOf(from);
        if( start == -1) {
            return tekst;
        } else {
            int next = start + from.length();
            sb.append(tekst.substring(0, start));
            sb.append(to);
            // The search resumes after each match, so replacement text is never rescanned.
            while( all && (start = (caseInsensitive)?tekst.toLowerCase().indexOf(from.toLowerCase(), next):tekst.indexOf(from, next)) != -1) {
                sb.append(tekst.substring(next, start));
                sb.append(to);
                next = start + from.length();
            }
            sb.append(tekst.substring(next));
            return sb.toString();
        }
    }

    /**
     * Decodes the five named entities and &#N; / &#xH;. An unknown or bad entity keeps its '&' and
     * decoding goes on from the next character. For example, "a&lt;b&#65;" gives "a<bA".
     */
    public static String decodeEntities(String tekst) {
        if(tekst == null) {
            return null;
        }
        int start = 0;
        int end = 0;
        start = tekst.indexOf( "&" );
        if( start == -1) {
            return tekst;
        } else {
            StringBuffer buff = new StringBuffer();
            int next = 0;
            boolean stillSearching = true;
            while( stillSearching ) {
                buff.append(tekst.substring(next, start));
                end = tekst.indexOf( ";", start);
                if(end == -1) {
                    stillSearching = false;
                    end = tekst.length();
                    buff.append(tekst.substring(start));
                } else {
                    // end moves past ';' so it is part of ent and left out of the output.
                    end++; // not printing the last ;
                    String ent = tekst.substring(start, end);
                    if(ent.equals("&amp;")) {
                        buff.append('&');
                    } else if(ent.equals("&lt;")) {
                        buff.append('<');
                    } else if(ent.equals("&gt;")) {
                        buff.append('>');
                    } else if(ent.equals("&quot;")) {
                        buff.append('\"');
                    } else if(ent.equals("&apos;")) {
                        buff.append('\'');
                    } else if(ent.charAt(1) == '#') {
                        int ch = 0;
                        try {
                            if(ent.charAt(2) == 'x') {
                                // hex
                                ch = Integer.parseInt(ent.substring(3, ent.length() - 1), 16);
                            }
                            else
                            {
                                ch = Integer.parseInt(ent.substring(2, ent.length() - 1));
                            }
                            buff.append((char)ch);
                        } catch(Exception e) {
                            buff.append(tekst.charAt(start));
                            // Only the '&' is copied; the rest is scanned again as plain text.
                            end = start + 1;
                        }
                    } else {
                        buff.append(tekst.charAt(start));
                        end = start + 1;
                    }
                    next = end;
                }
                start = tekst.indexOf( "&", next );
                if( start == -1) {
                    stillSearching = false;
                    buff.append(tekst.substring(next));
                }
            }
            return buff.toString();
        }
    }

    /**
     * Returns two entries, both null when at is absent. The first stops just before the match; the
     * second starts with at itself. For example, ("abc::d","::") gives ["abc","::d"].
     */
    public static String[] splitAt(String tekst, String at) {
        if(tekst == null || at == null) {
            return new String[0];
        }

        String[] sba = new String[2];

        int splitIndex = tekst.indexOf(at);
        if(splitIndex != -1) {
            sba[0] = tekst.substring(0, splitIndex);
            sba[1] = tekst.substring(splitIndex, tekst.length());
        }
        return sba;
    }

    /**
     * Returns "" for a null argument and null when startTag is absent. Otherwise returns the text
     * after the first startTag up to the next endTag, or to the end when no endTag follows:
     * ("x[a]y","[","]") gives "a".
     */
    public static String extractBetween(String original, String startTag, String endTag ) {
        if(original == null || startTag == null || endTag == null) {
            return "";
        }
        String content = null;
        int index = original.indexOf(startTag);
        if( index != -1) {
            index += startTag.length();
            int end = original.indexOf( endTag, index );
            content = (end == -1) ? original.substring( index ) : original.substring( index, end );
        }
        return content;
    }

    /**
     * Removes each span from the first "<!--" to the first "-->" after it. Input with no "<!--", or
     * no "-->" after it, is returned unchanged. For example, "a<!--b-->c" gives "ac".
     */
    public static String stripComments(String str) {
        if(str == null || str.length() < 1) return str;
        String startKey = "<!--";
        String endKey = "-->";

        int comPos = str.indexOf(startKey);
        int comEnd = str.indexOf(endKey, comPos);
        if(comPos == -1) {
            // no start key
            return str;
        }
        if(comEnd == -1) {
            // no end key
            return str;
        }
        String ret = str.substring(0, comPos);
        ret += str.substring(comEnd + endKey.length(), str.length());
        comPos = ret.indexOf(startKey);
        comEnd = ret.indexOf(endKey, comPos);
        while(comPos != -1
        && comEnd != -1) {
            String before = ret.substring(0, comPos);
            String after = ret.substring(comEnd + endKey.length(),
                                         ret.length());
            ret = before + after;
            comPos = ret.indexOf(startKey);
            comEnd = ret.indexOf(endKey, comPos);
        }
        return ret;
    }

}
