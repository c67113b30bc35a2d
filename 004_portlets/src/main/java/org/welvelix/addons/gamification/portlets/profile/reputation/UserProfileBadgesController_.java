/*
 * Maps index of UserProfileBadgesController, taking no parameters, to a Juzu view-phase handler;
 * index() returns a dispatch to it and DESCRIPTOR registers it as the only handler.
 */
package org.welvelix.addons.gamification.portlets.profile.reputation;

import java.util.Arrays;

import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ControlParameter;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.Request;
import juzu.request.Phase;

public class UserProfileBadgesController_ {

  private static final Class<UserProfileBadgesController> TYPE = UserProfileBadgesController.class;

  private static final ControllerHandler<Phase.View> indexHandler = new ControllerHandler<Phase.View>("UserProfileBadgesController.index", Phase.VIEW, TYPE, Tools.safeGetMethod(TYPE, "index"), Arrays.<ControlParameter>asList(
  ));

  public static Phase.View.Dispatch index()  {
    return Request.createViewDispatch(indexHandler);
  }

  /**
   * Must stay below indexHandler, since static fields initialise top to bottom and an earlier
   * position would list null.
   */
  public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(
    TYPE, Arrays.asList(indexHandler));

}
