package org.welvelix.services.organization;

import java.util.Collection;

/**
 * Stand-in for the portal's users and memberships, with the calls that the parts make. A
 * membership is written type:/group, such as member:/platform/users.
 */
public interface OrganizationService {

  User findUserByName(String userName);

  User findUserByEmail(String email);

  Collection<String> findMembershipsByUser(String userName);
}
