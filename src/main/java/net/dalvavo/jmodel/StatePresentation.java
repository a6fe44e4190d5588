package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;

import org.eclipse.uml2.uml.Behavior;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.uml2.uml.TransitionKind;
import org.eclipse.uml2.uml.Trigger;

/**
 * A state: a rounded box with its name, internal activities and regions.
 */
public class StatePresentation extends LabelPresentation {
    private boolean actionCompartmentVisible = true;
    private boolean wrapDisabled;
    private boolean regionsSideBySide;

    /**
     * Whether the internal activities are listed.
     */
    public boolean isActionCompartmentVisible() {
        return actionCompartmentVisible;
    }

    public void setActionCompartmentVisible(boolean actionCompartmentVisible) {
        boolean old = this.actionCompartmentVisible;
        this.actionCompartmentVisible = actionCompartmentVisible;
        fireChange("actionCompartmentVisible", old, actionCompartmentVisible);
    }

    /**
     * Whether the texts are kept on one line.
     */
    public boolean isWrapDisabled() {
        return wrapDisabled;
    }

    public void setWrapDisabled(boolean wrapDisabled) {
        boolean old = this.wrapDisabled;
        this.wrapDisabled = wrapDisabled;
        fireChange("wrapDisabled", old, wrapDisabled);
    }

    public void setRegionsSideBySide(boolean regionsSideBySide) {
        boolean old = this.regionsSideBySide;
        this.regionsSideBySide = regionsSideBySide;
        fireChange("regionsSideBySide", old, regionsSideBySide);
    }

    /**
     * The state shown, or null.
     */
    public State getStateModel() {
        return getModelElement() instanceof State ? (State) getModelElement() : null;
    }

    /**
     * The internal activities, one array each: "entry", "do" or "exit", " / " and the
     * behavior's name; then the internal transitions (those of kind internal that the state is
     * the source of): the trigger names joined by ", " (null without one), " [guard]" and
     * " / effect" (each null without one).
     */
    public List<String[]> getActionTexts() {
        List<String[]> texts = new ArrayList<String[]>();
        State state = getStateModel();
        if (state != null) {
            addActionText(texts, "entry", state.getEntry());
            addActionText(texts, "do", state.getDoActivity());
            addActionText(texts, "exit", state.getExit());
            for (Transition transition : state.getOutgoings()) {
                // Only transitions of kind internal are listed here. A state's other outgoing
                // transitions are not listed.
                if (transition.getKind() == TransitionKind.INTERNAL_LITERAL) {
                    texts.add(transitionText(transition));
                }
            }
        }
        return texts;
    }

    /**
     * The parts of a transition's text: the trigger names joined by ", " (null without one),
     * " [guard]" and " / effect" (each null without one).
     */
    static String[] transitionText(Transition transition) {
        StringBuilder triggers = new StringBuilder();
        for (Trigger trigger : transition.getTriggers()) {
            // The trigger's own name wins. The event's name is used only when the trigger has no
            // name and does have an event.
            String name = trigger.getName() != null || trigger.getEvent() == null ? trigger.getName()
                    : trigger.getEvent().getName();
            // A trigger with no name still takes a separator. For example, triggers "a" and an
            // unnamed one give "a, ".
            triggers.append(triggers.length() == 0 ? "" : ", ").append(name == null ? "" : name);
        }
        Constraint guard = transition.getGuard();
        String guardText = guard == null || guard.getSpecification() == null ? null
                : " [" + guard.getSpecification().stringValue() + "]";
        Behavior effect = transition.getEffect();
        String effectText = effect == null ? null : " / " + (effect.getName() == null ? "" : effect.getName());
        // No triggers, or one unnamed trigger, leave the builder empty, so the first part is null
        // rather than "".
        return new String[] {triggers.length() == 0 ? null : triggers.toString(), guardText, effectText};
    }

    private static void addActionText(List<String[]> texts, String kind, Behavior behavior) {
        if (behavior != null) {
            texts.add(new String[] {kind, " / ", behavior.getName() == null ? "" : behavior.getName()});
        }
    }

    private int getRegionCount() {
        // A presentation without a State model counts as having no regions.
        return getStateModel() == null ? 0 : getStateModel().getRegions().size();
    }

    /**
     * How many regions lie one below the other.
     */
    public int getHorizontalRegionCount() {
        // Math.min(1, count) gives 0 with no regions and 1 otherwise, so the other direction never
        // holds more than one.
        return regionsSideBySide ? Math.min(1, getRegionCount()) : getRegionCount();
    }

    /**
     * How many regions lie side by side.
     */
    public int getVerticalRegionCount() {
        return regionsSideBySide ? getRegionCount() : Math.min(1, getRegionCount());
    }

    /**
     * The area of the region at the index: the body below the name and activities divided
     * evenly among the regions.
     */
    public Area getRegionBounds(int index) {
        // At least 1, so a state with no regions does not divide by zero; its whole body is then
        // one area.
        int count = Math.max(1, getRegionCount());
        double top = getNameBottom() + 4;
        for (String[] text : getActionTexts()) {
            // Every internal activity and internal transition pushes the regions down by the
            // height of its formatted text.
            top += getTextHeight(net.dalvavo.jmodel.impl.LabelFormatter.format(text));
        }
        // The height is clamped to 0 when the activities reach past the bottom, so no area gets a
        // negative height.
        double height = Math.max(0, getBottom() - top);
        if (regionsSideBySide) {
            double width = getWidth() / count;
            return new Area(getLeftX() + index * width, top, width, height);
        }
        // For example, a body 120 high with 3 regions gives regions 40 high, and region 2 starts
        // at top + 80.
        double regionHeight = height / count;
        return new Area(getLeftX(), top + index * regionHeight, getWidth(), regionHeight);
    }
}
