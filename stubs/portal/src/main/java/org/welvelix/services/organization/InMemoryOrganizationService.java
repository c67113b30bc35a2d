package org.welvelix.services.organization;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the portal's organization service: users, their profile attributes and
 * memberships, in memory.
 */
public class InMemoryOrganizationService implements OrganizationService {

  private final Map<String, User> users = new ConcurrentHashMap<>();

  private final Map<String, List<String>> memberships = new ConcurrentHashMap<>();

  private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();

  @Override
  public void createUser(User user) {
    users.put(user.getUserName(), user);
  }

  public void addMembership(String userName, String membership) {
    memberships.computeIfAbsent(userName, name -> new CopyOnWriteArrayList<>()).add(membership);
  }

  @Override
  public User findUserByName(String userName) {
    return userName == null ? null : users.get(userName);
  }

  @Override
  public User findUserByEmail(String email) {
    return users.values().stream().filter(user -> email != null && email.equalsIgnoreCase(user.getEmail())).findFirst().orElse(null);
  }

  @Override
  public Collection<String> findMembershipsByUser(String userName) {
    return memberships.getOrDefault(userName, List.of());
  }

  @Override
  public Map<String, String> getProfileAttributes(String userName) {
    return Map.copyOf(profiles.getOrDefault(userName, Map.of()));
  }

  @Override
  public void setProfileAttribute(String userName, String name, String value) {
    profiles.computeIfAbsent(userName, user -> new ConcurrentHashMap<>()).put(name, value);
  }
}
