package org.welvelix.services.organization;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the portal's users, their profile attributes and memberships, with the calls that
 * the parts make. A membership is written type:/group, such as member:/platform/users.
 */
public interface OrganizationService {

  void createUser(User user);

  User findUserByName(String userName);

  User findUserByEmail(String email);

  Collection<String> findMembershipsByUser(String userName);

  Map<String, String> getProfileAttributes(String userName);

  void setProfileAttribute(String userName, String name, String value);
}
