/*
 * Exposes a GET search endpoint, restricted to the users role, that passes the keyword, paging and
 * sort options and the caller's locale to AlfrescoService, then returns the matched files as JSON.
 * The response carries an ETag derived from the result list and a one-minute cache lifetime. A
 * client that repeats a request with a matching If-None-Match header gets a not-modified answer
 * instead of the body.
 */
package org.welvelix.addons.alfresco.rest;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletRequest;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.welvelix.addons.alfresco.dto.AlfrescoFileDTO;
import org.welvelix.addons.alfresco.services.AlfrescoService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.CacheControl;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.WebRequest;

@RestController
@RequestMapping("alfresco")
@Tag(name = "/alfresco/rest/alfresco", description = "Alfresco REST API")
public class AlfrescoRestService {

  /**
   * Injected by Spring; it does the remote lookup and builds the DTOs for each request.
   */
  @Autowired
  private AlfrescoService alfrescoService;

  /**
   * limit and offset are passed through as given; sortField changes the ordering only when it
   * equals date.
   */
  @GetMapping(path = "search")
  @Secured("users")
  @Operation(summary = "Get Alfresco files matching a keyword", method = "GET", description = "Get Alfresco files matching a keyword")
  @ApiResponses(value = {
      @ApiResponse(responseCode = "200", description = "Request fulfilled"),
      @ApiResponse(responseCode = "400", description = "Invalid query input"),
      @ApiResponse(responseCode = "500", description = "Internal server error") })
  public ResponseEntity<List<AlfrescoFileDTO>> search(
                                               @Parameter(description = "Search keyword")
                                               @RequestParam(name = "keyword")
                                               String keyword,
                                               @Parameter(description = "Limit of results to return")
                                               @RequestParam(name = "limit", required = false, defaultValue = "10")
                                               int limit,
                                               @Parameter(description = "offset of results to return")
                                               @RequestParam(name = "offset", required = false, defaultValue = "0")
                                               int offset,
                                               @RequestParam(name = "sortField", required = false)
                                               @Parameter(description = "sortField")
                                               String sortField,
                                               HttpServletRequest httpServletRequest,
                                               WebRequest request) {

    // Falls back to English when no servlet request is bound; the locale is used only for the
    // language tag sent to the remote server.
    Locale locale = httpServletRequest == null ? Locale.ENGLISH : httpServletRequest.getLocale();
    List<AlfrescoFileDTO> results = alfrescoService.search(keyword, limit, offset, sortField, locale);
    // The tag is the hash of the whole list, so it depends on how the elements compute hashCode.
    // The remote search still runs on every call, even when the result turns out to be unchanged.
    String eTag = String.valueOf(Objects.hash(results));
    // When the tag matches, checkNotModified marks the response as 304, and returning null tells
    // Spring the response is already handled.
    if (request.checkNotModified(eTag)) {
      return null;
    }
    // Last-Modified is always the current time, so only the ETag lets a client detect an unchanged
    // result.
    return ResponseEntity.ok()
                         .eTag(eTag)
                         .lastModified(Instant.now())
                         .cacheControl(CacheControl.maxAge(Duration.ofMinutes(1)))
                         .body(results);
  }

}
