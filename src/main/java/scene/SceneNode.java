/*
 * Forms a tree of nodes, each with a local position, size, rotation and scale and a link to its
 * parent. Absolute position, scale and size are worked out on demand by walking up the parent
 * chain. update clears needsUpdate and recurses into a snapshot of the children, which subclasses
 * extend to lay out their views.
 */
package scene;

import java.util.ArrayList;

/*
    Parent for Android screen items
 */
public class SceneNode {
    protected SceneNode parent = null;
    /**
     * Holds SceneNode objects and is changed only through setParent.
     */
    private ArrayList children = new ArrayList();

    private Vector2 position = new Vector2(0, 0);
    private Vector2 size = new Vector2(0.1, 0.1);
    private double rotation = 0;

    private Vector2 scale = new Vector2(1, 1);

    public boolean needsUpdate = true;
    public boolean skipLayout = false;
    public boolean visible = true;

    public double getRotation() { return rotation; }
    /**
     * The getters return copies, but setPosition and setSize keep the given object itself.
     */
    public Vector2 getPosition() { return new Vector2(position.x, position.y); }
    public Vector2 getSize() { return new Vector2(size.x, size.y); }

    /**
     * A node's own scale does not apply to its own offset. Example: child (1,2) under a root at
     * (3,4) with scale (2,2) gives (1,2)*2 + (3,4) = (5,8).
     */
    public Vector2 getAbsolutePosition() {
        Vector2 result = new Vector2(0, 0);
        SceneNode next = this;

        while (next != null) {
            result.x += next.position.x;
            result.y += next.position.y;

            next = next.parent;

            if (next != null) {
                result.x *= next.scale.x;
                result.y *= next.scale.y;
            }
        }

        return result;
    }

    public Vector2 getAbsoluteScale() {
        // The node's own scale times every ancestor's scale.
        Vector2 result = new Vector2(scale.x, scale.y);
        SceneNode next = parent;

        while (next != null) {
            result.x *= next.scale.x;
            result.y *= next.scale.y;

            next = next.parent;
        }

        return result;
    }

    public Vector2 getAbsoluteSize() {
        Vector2 sc = getAbsoluteScale();
        return new Vector2(size.x * sc.x, size.y * sc.y);
    }

    /**
     * Rotation is local only; parents' rotations are never composed into it.
     */
    public void setRotation(double r) { needsUpdate = true; rotation = r; }
    public void setVisible(boolean _visible) {
        visible = _visible;
    }
    public void setParent(SceneNode newParent) {
        needsUpdate = true;
        if (parent != null) {
            // Detaches from the old parent before attaching; passing null leaves the node as a
            // root.
            parent.children.remove(this);
        }

        parent = newParent;

        if (newParent != null) {
            newParent.children.add(this);
        }
    }
    public void setPosition(Vector2 newPosition) {
        needsUpdate = true;
        position = newPosition;
    }
    public void setSize(Vector2 v) { needsUpdate = true; size = v; }
    public void update(double dt) {
        needsUpdate = false;

        // Iterates a copy, so children may reparent themselves during update without a
        // ConcurrentModificationException.
        SceneNode[] copyChildren = new SceneNode[children.size()];
        copyChildren = (SceneNode[]) children.toArray(copyChildren);

        for (SceneNode c : copyChildren) {
            c.update(dt);
        }
    }
}
