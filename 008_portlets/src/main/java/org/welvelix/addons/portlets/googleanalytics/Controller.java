/*
 * Holds a single Juzu view, index, whose body is empty.
 */
package org.welvelix.addons.portlets.googleanalytics;

import java.io.IOException;

import juzu.View;

public class Controller {
    @View
    public void index() throws IOException {
    }
}
