/*
 * Renders list items for Html.fromHtml, which passes any tags it does not handle itself to this
 * handler. Items of an unordered list get an indented bullet, and items of an ordered list get an
 * indented running number, each on its own line.
 */
package app.util2;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
    // Flips on every <li> callback so the marker is only added for the opening tag
    boolean toggle = true;
    String listType = null;
    int itemIndex = 1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Both the opening and closing ul/ol tags reset the counter, so numbering restarts at 1
        // for each list.
        if (tag.equals("ul")) {
            listType = "ul";
            itemIndex = 1;
        } else if (tag.equals("ol")) {
            listType = "ol";
            itemIndex = 1;
        }
        if (tag.equals("li")) {

            char lastChar = 0;
            // A newline is prefixed only when the output does not already end in one, which avoids
            // blank lines between items.
            if (output.length() > 0) {
                lastChar = output.charAt(output.length() - 1);
            }
            if (listType.equals("ul")) {
                if (toggle) {
                    if (lastChar == '\n') {
                        output.append("\t\u2022  ");
                    } else {
                        output.append("\n\t\u2022  ");
                    }
                    toggle = false;
                } else {
                    toggle = true;
                }
            } else {

                if (toggle) {
                    if (lastChar == '\n') {
                        output.append("\t" + itemIndex + ". ");
                    } else {
                        output.append("\n\t" + itemIndex + ". ");

                    }
                    toggle = false;
                    // The counter advances only on the call that adds a marker, so three items
                    // read "1. ", "2. ", "3. ".
                    itemIndex++;
                } else {
                    toggle = true;
                }
            }
        }
    }
}
