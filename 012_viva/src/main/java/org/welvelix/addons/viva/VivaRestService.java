/*
 * Exposes two POST endpoints under "viva", open only to the "users" role, that hand a
 * caller-supplied bearer token and identifiers to VivaService and return JSON text. The messages
 * endpoint passes the remote page through unchanged and turns a null result into a 400. The
 * comment-count endpoint wraps the returned int in a {"count": n} object and answers 200 in every
 * case.
 */
package org.welvelix.addons.viva;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("viva")
@Tag(name = "/viva-engage/rest/viva", description = "Viva REST API")
public class VivaRestService {

  /**
   * Field-injected service that makes every outbound HTTP call; the controller keeps no state of
   * its own.
   */
  @Autowired
  private VivaService vivaService;

  /**
   * All four parameters arrive as strings and are passed on unchecked, so their accepted format is
   * whatever the remote API accepts. When olderThan is omitted it reaches the service as null and
   * no cursor is sent.
   */
  @Secured("users")
  @PostMapping(path = "messages")
  @Operation(summary = "Get Viva messages", method = "GET", description = "Get Viva Message")
  @ApiResponses(value = {
                         @ApiResponse(responseCode = "200", description = "Request fulfilled"),
                         @ApiResponse(responseCode = "400", description = "Invalid query input"),
                         @ApiResponse(responseCode = "500", description = "Internal server error") })
  public ResponseEntity viva(@Parameter(description = "token") @RequestParam("token") String token,
                             @Parameter(description = "groupId") @RequestParam("groupId") String groupId,
                             @Parameter(description = "limit") @RequestParam("limit") String limit,
                             @Parameter(description = "olderThan", required = false) @RequestParam(name ="olderThan", required = false) String olderThan) {


    JSONObject messages = vivaService.getMessages(groupId,token, limit, olderThan);
    // getMessages returns null both for a non-200 remote status and for any exception. This 400
    // therefore also covers remote and network failures, not only bad input.
    if (messages == null) {
      return ResponseEntity.badRequest().build();
    }
    return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(messages.toString());
  }

  /**
   * countMessages reports failures by returning 0 rather than throwing, so this endpoint still
   * answers 200 and a count of 0 cannot tell an empty thread from a failed one.
   */
  @Secured("users")
  @PostMapping(path = "countComments")
  @Operation(summary = "Count comments in a thread", method = "GET", description = "Count comments in a thread")
  @ApiResponses(value = {
                         @ApiResponse(responseCode = "200", description = "Request fulfilled"),
                         @ApiResponse(responseCode = "400", description = "Invalid query input"),
                         @ApiResponse(responseCode = "500", description = "Internal server error") })
  public ResponseEntity countComments(@Parameter(description = "token") @RequestParam("token") String token,
                             @Parameter(description = "threadId") @RequestParam("threadId") String threadId) {
    int count = vivaService.countMessages(threadId, token);
    JSONObject result = new JSONObject();
    result.put("count", count);
    return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(result.toString());
  }

}
