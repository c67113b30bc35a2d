package org.welvelix.services.jcr.ext.hierarchy;

/**
 * Stand-in for the content repository's node hierarchy, which a populator binds and no line calls.
 */
public class NodeHierarchyCreator {
}
