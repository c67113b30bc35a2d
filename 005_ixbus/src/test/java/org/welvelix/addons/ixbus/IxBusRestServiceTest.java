/*
 * Checks how IxBusRestService.toFoldersResponse turns a folder list into an HTTP response: null,
 * meaning ixbus could not be read, gives 503, and a list gives 200 with that same list instance as
 * entity.
 */
package org.welvelix.addons.ixbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import javax.ws.rs.core.Response;

import org.welvelix.addons.ixbus.entity.DocumentEntity;
import org.junit.jupiter.api.Test;

class IxBusRestServiceTest {

  @Test
  void answersUnavailableWhenIxbusCouldNotBeRead() {
    Response response = IxBusRestService.toFoldersResponse(null);
    assertEquals(Response.Status.SERVICE_UNAVAILABLE.getStatusCode(), response.getStatus());
  }

  @Test
  void answersTheFoldersOtherwise() {
    List<DocumentEntity> folders = List.of(new DocumentEntity());

    Response response = IxBusRestService.toFoldersResponse(folders);

    assertEquals(Response.Status.OK.getStatusCode(), response.getStatus());
    assertSame(folders, response.getEntity());
    // An empty list still answers 200, so having no folders is kept apart from a failed read.
    assertEquals(Response.Status.OK.getStatusCode(), IxBusRestService.toFoldersResponse(List.of()).getStatus());
  }

}
