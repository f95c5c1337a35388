package com.elnoren.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads OPDS (Atom) catalogue feeds: the entries of a page, the link to the next page,
 * the feed's subtitle and its search link (resolving an OpenSearch description to its template).
 */
public class IReader {

    /** URL of the feed being read; OpdsUtil resolves relative links against it. */
    public static String path;

    private String searchUrl;
    private String searchpath;
    private String subtitle;
    private Link nextpage;
    private List<Entry> entrys = new ArrayList<Entry>();

    public String getPath() {
        return path;
    }

    public void setPath(String newPath) {
        path = newPath;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
        this.searchpath = null;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Link getNextpage() {
        return nextpage;
    }

    public void setNextpage(Link nextpage) {
        this.nextpage = nextpage;
    }

    public List<Entry> getEntrys() {
        return entrys;
    }

    /** Opens the feed at uri. */
    public InputStream getInputStream(String uri) {
        try {
            return open(uri);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses one feed page from is (and closes it).
     * @param isFirst whether this is the catalogue's first page, whose search link is taken
     */
    public void read(InputStream is, boolean isFirst) {
        OpdsXmlHandler handler = new OpdsXmlHandler(isFirst);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(is, handler);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
        entrys = handler.getEntrys() != null ? handler.getEntrys() : new ArrayList<Entry>();
        nextpage = handler.getNextlink();
        subtitle = handler.getSubtitle();
        if (handler.getSearchUrl() != null) {
            setSearchUrl(handler.getSearchUrl());
        } else if (handler.getOpenserachUrl() != null) {
            setSearchUrl(handler.getOpenserachUrl());
        }
    }

    /**
     * The search URL template (with {searchTerms}) of the catalogue. When the search link is an
     * OpenSearch description, fetches it (network: call off the main thread) and takes its Url template.
     */
    public String getSearchpath() {
        if (searchpath != null || searchUrl == null) {
            return searchpath;
        }
        if (searchUrl.contains("{searchTerms}")) {
            searchpath = searchUrl;
            return searchpath;
        }
        String template = null;
        try {
            InputStream in = open(searchUrl);
            try {
                template = readOpenSearchTemplate(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            searchpath = template != null ? new URL(new URL(searchUrl), template).toString() : searchUrl;
        } catch (IOException e) {
            searchpath = template;
        }
        return searchpath;
    }

    private static String readOpenSearchTemplate(InputStream in) throws Exception {
        final String[] found = new String[2]; // [0] atom template, [1] any template
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(in, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attrs) {
                if ("Url".equals(localName) && attrs.getValue("template") != null) {
                    String type = attrs.getValue("type");
                    if (found[0] == null && type != null && type.contains("atom")) {
                        found[0] = attrs.getValue("template");
                    }
                    if (found[1] == null) {
                        found[1] = attrs.getValue("template");
                    }
                }
            }
        });
        return found[0] != null ? found[0] : found[1];
    }

    private static InputStream open(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        return conn.getInputStream();
    }
}
