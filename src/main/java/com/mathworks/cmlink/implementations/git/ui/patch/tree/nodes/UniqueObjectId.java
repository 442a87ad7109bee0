/*
 * Adapts a JGit ObjectId to the Unique interface, using the id's hex name as the identifier, or
 * "none" when the id is null.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

import org.eclipse.jgit.lib.ObjectId;

public class UniqueObjectId implements Unique {
  private final ObjectId fId;

  public UniqueObjectId(ObjectId id) {
    fId = id;
  }

  public ObjectId getId() {
    return fId;
  }

  @Override
  public String getUUID() {
    return fId == null ? "none" : fId.getName();
  }
}
