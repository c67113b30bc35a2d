package stubs.container;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.welvelix.container.ExoContainer;
import org.welvelix.container.xml.InitParams;
import org.welvelix.container.xml.ValueParam;

/**
 * Stand-in for the portal's reading of conf/portal/configuration.xml, which the hosts share: the
 * components and component-plugins that every such file on the class path declares, their
 * init-params of value-param with ${name:default} taken from the system properties, and the
 * building of components, each constructor being handed its InitParams and the other components.
 */
public final class ContainerConfiguration {

  private static final Pattern SETTING = Pattern.compile("\\$\\{([^:}]+)(?::([^}]*))?}");

  private ContainerConfiguration() {
  }

  /** The elements of that name in every conf/portal/configuration.xml of the class path. */
  public static List<Element> elements(String tag) throws Exception {
    List<Element> elements = new ArrayList<>();
    for (URL url : Collections.list(ContainerConfiguration.class.getClassLoader().getResources("conf/portal/configuration.xml"))) {
      try (InputStream in = url.openStream()) {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
          elements.add((Element) nodes.item(i));
        }
      }
    }
    return elements;
  }

  /** Builds the components in the order that their constructors' components allow. */
  public static void build(ExoContainer container, List<Element> components) throws Exception {
    List<Element> pending = new ArrayList<>(components);
    while (!pending.isEmpty()) {
      boolean built = false;
      for (Element component : new ArrayList<>(pending)) {
        Constructor<?> constructor = Class.forName(text(component, "type")).getConstructors()[0];
        Object[] arguments = new Object[constructor.getParameterCount()];
        for (int i = 0; i < arguments.length; i++) {
          Class<?> parameter = constructor.getParameterTypes()[i];
          arguments[i] = parameter == InitParams.class ? params(component) : container.getComponentInstanceOfType(parameter);
        }
        if (Arrays.stream(arguments).allMatch(Objects::nonNull)) {
          container.registerComponentInstance(constructor.newInstance(arguments));
          pending.remove(component);
          built = true;
        }
      }
      if (!built) {
        throw new IllegalStateException(pending.size() + " components need a component that is missing");
      }
    }
  }

  public static InitParams params(Element element) {
    InitParams params = new InitParams();
    NodeList values = element.getElementsByTagName("value-param");
    for (int i = 0; i < values.getLength(); i++) {
      ValueParam param = new ValueParam();
      param.setName(text((Element) values.item(i), "name"));
      param.setValue(resolve(text((Element) values.item(i), "value")));
      params.addParameter(param);
    }
    return params;
  }

  public static String text(Element element, String child) {
    NodeList nodes = element.getElementsByTagName(child);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
  }

  /** Replaces each ${name:default} by the system property name, or its default. */
  public static String resolve(String value) {
    Matcher matcher = SETTING.matcher(value == null ? "" : value);
    StringBuilder resolved = new StringBuilder();
    while (matcher.find()) {
      String setting = System.getProperty(matcher.group(1), matcher.group(2) == null ? "" : matcher.group(2));
      matcher.appendReplacement(resolved, Matcher.quoteReplacement(setting));
    }
    return matcher.appendTail(resolved).toString();
  }
}
