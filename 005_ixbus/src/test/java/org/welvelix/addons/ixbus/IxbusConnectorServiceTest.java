/*
 * Unit checks of the connector's static helpers. getIntParam reads a trimmed integer parameter and
 * falls back to the default when the params are null, or the entry is missing, empty, not a number
 * or below the minimum. parseStatuses splits a comma list, and MOST_RECENT_FIRST orders documents
 * by creation date.
 */
package org.welvelix.addons.ixbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.welvelix.addons.ixbus.entity.DocumentEntity;
import org.welvelix.container.xml.InitParams;
import org.welvelix.container.xml.ValueParam;
import org.junit.jupiter.api.Test;

class IxbusConnectorServiceTest {

  private static InitParams params(String name, String value) {
    InitParams params = new InitParams();
    ValueParam param = new ValueParam();
    param.setName(name);
    param.setValue(value);
    params.addParameter(param);
    return params;
  }

  @Test
  void readsTimeoutParameter() {
    // Surrounding spaces are trimmed before parsing.
    assertEquals(12000, IxbusConnectorService.getIntParam(params("readTimeout", " 12000 "), "readTimeout", 30000, 1));
  }

  @Test
  void fallsBackToDefaultTimeout() {
    assertEquals(30000, IxbusConnectorService.getIntParam(null, "readTimeout", 30000, 1));
    assertEquals(30000, IxbusConnectorService.getIntParam(new InitParams(), "readTimeout", 30000, 1));
    assertEquals(30000, IxbusConnectorService.getIntParam(params("readTimeout", ""), "readTimeout", 30000, 1));
    assertEquals(30000, IxbusConnectorService.getIntParam(params("readTimeout", "30s"), "readTimeout", 30000, 1));
    // With a minimum of 1, the value 0 falls back to 30000 while 1 is kept, so the minimum itself
    // is allowed.
    assertEquals(30000, IxbusConnectorService.getIntParam(params("readTimeout", "0"), "readTimeout", 30000, 1));
    assertEquals(30000, IxbusConnectorService.getIntParam(params("readTimeout", "-1"), "readTimeout", 30000, 1));
    assertEquals(1, IxbusConnectorService.getIntParam(params("readTimeout", "1"), "readTimeout", 30000, 1));
  }

  @Test
  void acceptsZeroWhereTheMinimumIsZero() {
    // with a minimum of 0, the value 0 is accepted
    assertEquals(0, IxbusConnectorService.getIntParam(params("unknownUserCacheDuration", "0"), "unknownUserCacheDuration", 3600, 0));
    // -1 is below the minimum 0 and falls back to 3600.
    assertEquals(3600, IxbusConnectorService.getIntParam(params("unknownUserCacheDuration", "-1"), "unknownUserCacheDuration", 3600, 0));
  }

  @Test
  void parsesStatuses() {
    // Blanks are trimmed, the empty entry between the commas is dropped and the second Visa is
    // removed, keeping first-seen order.
    assertEquals(List.of("Visa", "Signature", "Traite"), IxbusConnectorService.parseStatuses(" Visa, Signature,,Traite,Visa "));
    // Empty and null both give an empty list.
    assertTrue(IxbusConnectorService.parseStatuses("").isEmpty());
    assertTrue(IxbusConnectorService.parseStatuses(null).isEmpty());
  }

  @Test
  void sortsMostRecentFirstWithUndatedLast() {
    // Dates are ISO strings without a zone; the undated document is listed second to show it ends
    // up last.
    List<DocumentEntity> documents = new ArrayList<>(List.of(document("old", "2020-01-14T14:19:20"),
                                                             document("undated", null),
                                                             document("new", "2026-11-06T09:12:11"),
                                                             document("mid", "2024-05-01T08:00:00")));

    documents.sort(IxbusConnectorService.MOST_RECENT_FIRST);

    // Newest first: 2026, 2024, 2020, then the null date.
    assertEquals(List.of("new", "mid", "old", "undated"), documents.stream().map(DocumentEntity::getId).toList());
  }

  private static DocumentEntity document(String id, String creationDate) {
    DocumentEntity document = new DocumentEntity();
    document.setId(id);
    document.setCreationDate(creationDate);
    return document;
  }

}
