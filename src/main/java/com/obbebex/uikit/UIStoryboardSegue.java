/*
 * Holds one segue from the storyboard: its id, kind, relationship name and destination model id.
 * The source and destination controllers are attached later.
 */
package com.obbebex.uikit;

import java.util.UUID;

public class UIStoryboardSegue {
  private String id;
  private UISegueKind kind;
  private String destination;
  private String relationship;
  private UIViewController destinationViewController;
  private UIViewController sourceViewController;

  public UIStoryboardSegue(String id,
                           UISegueKind kind,
                           String relationship,
                           String destination) {
    this.id = id;
    this.kind = kind;
    this.relationship = relationship;
    this.destination = destination;
  }

  /**
   * A missing id is replaced by a random UUID on the first call and stays the same after that.
   */
  public String getId() {
    if (id == null) {
      id = UUID.randomUUID().toString();
    }
    return id;
  }

  public String getRelationship() {
    return this.relationship;
  }

  public UISegueKind getKind() {
    return kind;
  }

  public String getDestination() {
    return destination;
  }

  public UIViewController getDestinationViewController() {
    return destinationViewController;
  }

  void setDestinationViewController(UIViewController vc) {
    this.destinationViewController = vc;
  }

  public UIViewController getSourceViewController() {
    return sourceViewController;
  }

  public void setSourceViewController(UIViewController sourceViewController) {
    this.sourceViewController = sourceViewController;
  }

  /**
   * Reads the id field directly, so it shows null if getId was never called on a segue created
   * without an id.
   */
  @Override
  public String toString() {
    return "Segue[" +
        "id=" + id +
        ", kind=" + kind +
        ", destination=" + destination +
        ']';
  }
}
