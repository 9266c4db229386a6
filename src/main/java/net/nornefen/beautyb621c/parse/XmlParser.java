/*
 * Helpers for turning XML text into a DOM document, reading the text of a named element, and
 * reading the first line served at a URL. parseXml turns every parse failure into a logged message
 * and a null return, so callers must check for null before passing elements from it to
 * getTagValue.
 */
package net.nornefen.beautyb621c.parse;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {
    /*
     * This class parse xml and refurn document.
     * and properly display xml parser errors.
     */


    public XmlParser()
    {

    }

    /**
     * Only the first matching descendant, at any depth, is used; when none exists item(0) is null
     * and the result is an empty string.
     */
    public String getTagValue(Element parent, String tagName) {
        return getNodeText(parent.getElementsByTagName(tagName).item(0));
    }

    /**
     * Returns the first text node directly under node and skips other child types, so for
     * <a><b/>hi</a> it returns hi; with no text child the result is an empty string.
     */
    public final String getNodeText(Node node) {
        if (node == null || !node.hasChildNodes())
            return "";
        Node child = node.getFirstChild();
        while (child != null) {
            int type = child.getNodeType();
            if (type == Node.TEXT_NODE)
                return child.getNodeValue();
            child = child.getNextSibling();
        }
        return "";
    }

    public Document parseXml(String xml) {
        String errorMessage = "";
        DocumentBuilderFactory dbf = DocumentBuilderFactory
                .newInstance();
        Document doc =null;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // Wrapping the string in a character stream lets the parser read it as text without
            // first turning it into bytes.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
            return doc;

        } catch (ParserConfigurationException e) {
            errorMessage = e.getMessage();
        } catch (SAXException e) {
            errorMessage = e.getMessage();
        } catch (IOException e) {
            errorMessage = e.getMessage();
        }
        // Each failure path reaches here with its exception's message, and the caller gets null
        // instead of a document.
        Log.e("Error: ", errorMessage);
        return null;
    }

    public String fetchUrlLine(String address) throws IOException
    {
        URL url = new URL(address);
        URLConnection conn = url.openConnection();
        // Connecting and reading each give up after five seconds, and a timeout reaches the caller
        // as an IOException.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        // Only the first line is returned, and it is null when the response is empty.
        String line = rd.readLine();
        return line;
    }

}
