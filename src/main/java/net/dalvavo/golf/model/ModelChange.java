package net.dalvavo.golf.model;

import org.eclipse.emf.common.notify.Notifier;

/**
 * One change of the model: an object added, changed or removed.
 */
public class ModelChange {

    /** The object was added. */
    public static final int ADD = 0;
    /** The object was changed. */
    public static final int CHANGE = 1;
    /** The object was removed. */
    public static final int REMOVE = 2;

    /**
     * One of ADD, CHANGE or REMOVE; the constructor does not check the value.
     */
    private final int operation;
    /**
     * The object that was added, changed or removed.
     */
    private final Notifier target;

    public ModelChange(int operation, Notifier target) {
        this.operation = operation;
        this.target = target;
    }

    /**
     * ADD, CHANGE or REMOVE.
     */
    public int getOperation() {
        return operation;
    }

    public Notifier getTarget() {
        return target;
    }
}
