/*
 * Chooses the quick-create button for an activity node and caches one button per kind in static
 * fields, so all nodes of the same kind share one button instance. Flow transition nodes get their
 * own button. For other nodes, the flow rules pick a drop-down button when control and object flow
 * are both allowed, a single-mode button when only one is, or null when neither is. Each button's
 * command is MODE_PREFIX followed by the mode name.
 */
package app.diagram.view;

import javax.swing.ImageIcon;

import net.dalvavo.jmodel.ActivityNodePresentation;
import net.dalvavo.jomt.jview.Icons;

public class BadgeFactory {
  private static final String MODE_PREFIX = "SetMode%";
  private static final String FLOW_TRANSITION_MODE_CLASS = "com.change_vision.judebiz.control.mode.CreateFlowTransitionSolidArrowMode";
  private static final String CONTROL_FLOW_MODE = "CreateControlFlowMode";
  private static final String OBJECT_FLOW_MODE = "CreateObjectFlowMode";
  private static final String RELATION_DROP_DOWN_KEY = "diagramview.button.activity_action.drop_down_relation";

  /**
   * Each button is created on its first request and returned again for every later call.
   */
  private static ActivityNodeBadge flowTransitionButton = null;
  private static ActivityNodeBadge controlAndRelationButton = null;
  private static ActivityNodeBadge controlFlowButton = null;
  private static ActivityNodeBadge objectFlowButton = null;

  public static ActivityNodeBadge forPresentation(ActivityNodePresentation sourcePresentation) {
    // A null presentation throws IllegalArgumentException. The flow transition check comes first
    // and takes priority over the control and object flow rules.
    if (sourcePresentation == null) {
      throw new IllegalArgumentException("sourcePresentation is null.");
    }
    if (ActivityNodeRules.usesFlowTransition(sourcePresentation)) {
      if (flowTransitionButton == null) {
        flowTransitionButton = createFlowTransitionButton();
      }
      return flowTransitionButton;
    }

    boolean allowControlFlow = FlowRules.allowsControlFlow(sourcePresentation);
    boolean allowObjectFlow = FlowRules.allowsObjectFlow(sourcePresentation);
    if (allowControlFlow && allowObjectFlow) {
      if (controlAndRelationButton == null) {
        controlAndRelationButton = createControlAndRelationButton();
      }
      return controlAndRelationButton;
    } else if (allowControlFlow) {
      if (controlFlowButton == null) {
        controlFlowButton = createControlFlowButton();
      }
      return controlFlowButton;
    } else if (allowObjectFlow) {
      if (objectFlowButton == null) {
        objectFlowButton = createObjectFlowButton();
      }
      return objectFlowButton;
    } else {
      return null;
    }
  }

  private static ActivityNodeBadge createObjectFlowButton() {
    return createModeButton((ImageIcon) Icons.getObjectFlowIcon(), OBJECT_FLOW_MODE);
  }

  private static ActivityNodeBadge createControlFlowButton() {
    return createModeButton((ImageIcon) Icons.getControlFlowIcon(), CONTROL_FLOW_MODE);
    
  }

  private static ActivityNodeBadge createControlAndRelationButton() {
    // The drop-down button starts control flow mode and carries the relation drop-down key for its
    // menu.
    return createDropDownButton((ImageIcon) Icons.getControlFlowIcon(), CONTROL_FLOW_MODE,
        RELATION_DROP_DOWN_KEY);
  }

  private static ActivityNodeBadge createFlowTransitionButton() {
    return createModeButton((ImageIcon) Icons.getFlowTransitionIcon(), FLOW_TRANSITION_MODE_CLASS);
  }

  private static ToolButton createDropDownButton(ImageIcon buttonIcon,
      String createMode, String dropDownMenuKey) {
    IconHandle iconHandle = new IconHandle(buttonIcon);
    // The method returns a ToolButton but its caller declares ActivityNodeBadge, so ToolButton
    // must be a subtype of ActivityNodeBadge.
    return new ToolButton(iconHandle, MODE_PREFIX + createMode, 1,
        dropDownMenuKey);
  }

  private static ActivityNodeBadge createModeButton(ImageIcon buttonIcon,
      String createMode) {
    IconHandle iconHandle = new IconHandle(buttonIcon);
    // The command joins the prefix and the mode name, so CONTROL_FLOW_MODE gives
    // "SetMode%CreateControlFlowMode".
    return new ActivityNodeBadge(iconHandle, MODE_PREFIX + createMode,
        1);
  }
}
