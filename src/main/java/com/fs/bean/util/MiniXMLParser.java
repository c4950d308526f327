/*
 * Pulls the text of a named element, or failing that a named attribute, out of an XML string by
 * case-insensitive substring search rather than by building a tree. miStart records where the last
 * match ended, so repeated parseNextTag calls walk through successive occurrences. parseTag resets
 * it to start from the beginning. Because that position lives in the instance, concurrent calls on
 * one instance disturb each other's results.
 */
package com.fs.bean.util;

import com.fs.dev.version.VersionAdapter;

public class MiniXMLParser extends VersionAdapter {

    /**
     * miStart is the search offset for the next parseNextTag call. It is read and reset to 0 at
     * the start of each call, then set past a match, so a failed search makes the next call
     * restart at 0.
     */
    private int miMode = 0, miStart = 0;

    public MiniXMLParser() {
            super();
    }

    public String fetchVersion() {
            return super.fetchVersion()+MiniXMLParser.class+"=$Revision: 1.1 $\n";
    }

    /**
     * The first call returns "sample". The second finds no <name> element and falls back to the
     * attribute name="demo", returning "demo".
     */
    public static void main(String[] args) {
        StringBuffer xml = new StringBuffer();
        xml.append("<root name=\"demo\">");
        xml.append("\t<body>demo testing</body>");
        xml.append("\t<value>sample</value>");
        xml.append("</root>");

        String tag = "value";

        MiniXMLParser p = new MiniXMLParser();
        String str = p.parseTag(xml.toString(), tag);

        System.out.println(tag + "=" + str);

        tag = "name";
        str = p.parseTag(xml.toString(), tag);

        System.out.println(tag + "=" + str);
    }

    public String parseNextTag(String XML, String tag) {
        return parseNextTag(XML, tag, false);
    }

    public String parseNextTag(String XML, String tag, boolean includeTags) {
        String sParseTag = null;
        String sLowerCaseXML = XML.toLowerCase();
        // An offset outside the string is clamped to 0.
        if (miStart < 0 || miStart > sLowerCaseXML.length())
            miStart = 0;
        if (sLowerCaseXML.length() == 0)
            return null;
        int iFromIndex = miStart; miStart = 0;
        tag = tag.toLowerCase();
        // The self-closing form <tag/> is checked before the paired form. On a hit the offset
        // moves past it: for "br" it moves by 2 + 3, the length of "<br/>".
        int iSelf = sLowerCaseXML.indexOf("<" + tag + "/>",iFromIndex);
        if (iSelf != -1) { // tag self closing
            miStart = iSelf + tag.length() + 3;
            if (includeTags)
                return "<" + tag + "/>";
            else
                return "";
        }
        // First tries an opening tag without attributes, then "<tag " with attributes.
        int iStart = sLowerCaseXML.indexOf("<" + tag + ">",iFromIndex);
        int iEnd;
        if (iStart == -1) {
            iStart = sLowerCaseXML.indexOf("<" + tag + " ",iFromIndex);
            if (iStart != -1) {
                iEnd = sLowerCaseXML.indexOf(">",iStart + 1);
                if (iEnd != -1) {
                    // A '/' just before '>' marks a self-closing tag with attributes.
                    if (sLowerCaseXML.charAt(iEnd - 1) == '/') { // tag self closing
                        miStart = iEnd + 1;
                        try {
                            if (!includeTags)
                                return "";
                            else
                                return XML.substring(iStart,iEnd + 1);
                        } catch (StringIndexOutOfBoundsException e) {
                            return null;
                        }
                    } else {
                        // Without tags, the content starts right after the '>' of the opening tag.
                        if (!includeTags)
                            iStart = iEnd + 1;
                    }
                }
            }
        } else if (!includeTags)
                iStart = iStart + tag.length() + 2;
        if (iStart != -1) {
            String sEndTag = "</" + tag + ">";
            // The first closing tag after the starting offset ends the content, so with nested
            // same-name elements the inner closing tag is used.
            iEnd = sLowerCaseXML.indexOf(sEndTag,iFromIndex);
            if (iEnd != -1) {
                try {
                    if (includeTags)
                        sParseTag = XML.substring(iStart,iEnd + sEndTag.length());
                    else
                        sParseTag = XML.substring(iStart,iEnd);
                } catch (StringIndexOutOfBoundsException e) {
                    sParseTag = null;
                }
                // The offset lands inside the closing tag, which is still enough for the next call
                // to find the following opening tag.
                miStart = iEnd + 1;
            } else {
                // With no closing tag the result is "" or, when tags are wanted, the text up to
                // the next "/>".
                try {
                    if (includeTags)
                        sParseTag = XML.substring(iStart, XML.indexOf("/>", iStart + 1) + 2);
                    else
                        sParseTag = "";
                } catch (StringIndexOutOfBoundsException e) {
                    sParseTag = null;
                }
            }
        } else {
            // no element found, look for an attribute of that name
            iStart = sLowerCaseXML.indexOf(tag + "=",iFromIndex);
            if (iStart != -1) {
                iStart = iStart + tag.length() + 1;
                String sSurroundingChar = sLowerCaseXML.substring(iStart,iStart + 1);
                iEnd = sLowerCaseXML.indexOf(sSurroundingChar,iStart + 1);
                if (iEnd != -1) {
                    iStart++;
                    try {
                        // Cuts from the original XML, so the value keeps its case although the
                        // search ran on the lower-case copy.
                        sParseTag = XML.substring(iStart,iEnd);
                    } catch (StringIndexOutOfBoundsException e) {
                        sParseTag = null;
                    }
                    miStart = iEnd + 1;
                }
            }
        }
        return sParseTag;
    }

    public String parseTag(String XML, String tag) {
        // Resets the offset so the search starts at the beginning of the string.
        miStart = 0;
        return parseNextTag(XML, tag, false);
    }

    public String parseTag(String XML, String tag, boolean includeTags) {
        miStart = 0;
        return parseNextTag(XML, tag, includeTags);
    }

}
