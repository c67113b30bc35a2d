package org.welvelix.addons.alfresco.dto;

/**
 * One Alfresco file found by a search. Two DTOs with the same values are equal and hash alike, so
 * equal result lists give the same ETag.
 */
public record AlfrescoFileDTO(String id, String name, String fileUrl, String fileType, String title, String author, String date) {
}
