package org.welvelix.addons.gamification.service.configuration;

/**
 * The gamification rule service that the rule administration binds; its pages call none of its
 * members yet.
 */
public class RuleService {
}
