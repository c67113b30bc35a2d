/*
 * The view renders a page shell only. The feed is read on each getFeed call from the url in the
 * preferences and parsed with the standard DOM parser. Each item is passed, with an error text, to
 * the feed template; an empty error means the feed was read.
 */
package org.welvelix.addons.portlets.rss;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.portlet.PortletPreferences;
import javax.xml.parsers.DocumentBuilderFactory;

import juzu.Path;
import juzu.Resource;
import juzu.Response;
import juzu.View;
import juzu.template.Template;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shows the items of the RSS feed whose url is in the portlet's preferences.
 */
public class RssApplication {

  static final String URL = "url";

  @Inject
  PortletPreferences preferences;

  @Inject
  @Path("index.gtmpl")
  Template indexTemplate;

  @Inject
  @Path("feed.gtmpl")
  Template feedTemplate;

  @View
  public Response.Render index() {
    return indexTemplate.ok();
  }

  /** The feed's items (title, link, date), or the reason why the feed cannot be read. */
  @Resource
  public Response.Content getFeed() {
    // No default is given, so a missing url is null and is reported below.
    String url = preferences.getValue(URL, null);
    List<Map<String, String>> items = new ArrayList<>();
    // Stays empty when the feed is read, which tells the template that there is nothing to report.
    String error = "";
    if (url == null || url.isBlank()) {
      error = "No feed url is set";
    } else {
      try (InputStream in = new URL(url).openStream()) {
        // getElementsByTagName searches the whole document, so item elements at any depth are
        // found, in document order.
        NodeList found = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item");
        for (int i = 0; i < found.getLength(); i++) {
          Element item = (Element) found.item(i);
          // A missing title, link or date is given as an empty string; Map.of refuses null values.
          items.add(Map.of("title", text(item, "title"), "link", text(item, "link"), "date", text(item, "pubDate")));
        }
      } catch (Exception e) {
        // Any failure, from opening the url to parsing, becomes the error text, with the
        // exception's own description appended.
        error = "The feed " + url + " cannot be read: " + e;
      }
    }
    return feedTemplate.with().set("items", items).set("error", error).ok();
  }

  private static String text(Element item, String name) {
    NodeList nodes = item.getElementsByTagName(name);
    // Only the first descendant of that name counts, with its text trimmed.
    return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
  }
}
