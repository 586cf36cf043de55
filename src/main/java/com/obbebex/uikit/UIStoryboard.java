/*
 * Keeps the view-controller models read from a storyboard file, keyed by model id, and creates
 * controllers from them on request. load initializes the screen, has StoryboardLoader build the
 * storyboard, and then stores the activity in AndroidContext. Every instantiate method passes
 * AndroidContext.activity() to initiateController, so load has to run first. Controllers can be
 * looked up by model id, by storyboard identifier, or as the initial controller.
 */
package com.obbebex.uikit;

import android.app.Activity;
import android.content.Context;

import com.obbebex.applekit.helper.StoryboardLoader;
import com.obbebex.applekit.model.NavigationControllerModel;
import com.obbebex.applekit.model.ViewControllerModel;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.helper.ReflectionHelper;

import java.util.Collection;
import java.util.HashMap;

public class UIStoryboard {
  private HashMap<String, ViewControllerModel> controllers = new HashMap<>();
  private Context context;
  private String initialViewControllerId;

  public UIStoryboard(Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  /**
   * UIScreen is initialized before loading, and the activity is stored in AndroidContext only
   * after the loader returns.
   */
  public static UIStoryboard load(Activity activity, String fileName) {
    UIScreen.initialize(activity);
    UIStoryboard storyboard = StoryboardLoader.load(activity, fileName);
    AndroidContext.activity(activity);
    return storyboard;
  }

  public void setInitialViewControllerId(String id) {
    this.initialViewControllerId = id;
  }

  public void addViewController(ViewControllerModel controllerModel) {
    // A model with an id already present replaces the earlier one.
    this.controllers.put(controllerModel.getId(), controllerModel);
  }

  /**
   * Looks up by model id, which is how UITabBarController resolves relationship destinations.
   * Returns null when no model has that id.
   */
  UIViewController instantiateViewControllerWithId(String id) {
    ViewControllerModel controllerModel = this.controllers.get(id);
    if (controllerModel != null) {
      UIViewController tmpController = controllerModel.initiateController(AndroidContext.activity(), this);
      GlobalFunctions.print("initiateController3: " + tmpController);
      return tmpController;
    }
    return null;
  }

  /**
   * Scans every model for a matching storyboard identifier, so if two models share one, the
   * HashMap iteration order decides the match. id must not be null, because equals is called on
   * it. The elapsed time is printed on both the found and not-found paths.
   */
  public UIViewController instantiateViewController_withIdentifier(String id) {
    long start = System.currentTimeMillis();
    Collection<ViewControllerModel> controllerModels = controllers.values();
    for (ViewControllerModel controllerModel: controllerModels) {
      if (id.equals(controllerModel.getStoryboardIdentifier())) {
        UIViewController tmpController =  controllerModel.initiateController(AndroidContext.activity(), this);
        GlobalFunctions.print("initiateController2: " + tmpController);
        long end = System.currentTimeMillis();
        GlobalFunctions.print(this.getClass().getSimpleName() + "::instantiateViewController_withIdentifier: time = " + (end - start));
        return tmpController;
      }
    }
    long end = System.currentTimeMillis();
    GlobalFunctions.print(this.getClass().getSimpleName() + "::instantiateViewController_withIdentifier: time = " + (end - start));
    return null;
  }

  /**
   * If the initial id was never set or names no model, initialModel is null and initiateController
   * throws.
   */
  public UIViewController getInitialViewController() {
    ViewControllerModel initialModel = this.controllers.get(this.initialViewControllerId);

    if(initialModel instanceof NavigationControllerModel) {
      // A navigation model that starts the app gets its appRoot field set to true before its
      // controller is created.
      ReflectionHelper.setValue(initialModel, "appRoot", true);
    }
    UIViewController tmpController = initialModel.initiateController(AndroidContext.activity(), this);
    GlobalFunctions.print("initiateController1: " + tmpController);
    return tmpController;
  }
}
