/*
 * Keeps one label, one hyperlink icon and one frame figure for each owned literal of a UML
 * Enumeration, on top of the compartments from BaseCompositeView. initViews reconciles the three
 * parallel lists with the model's literals, keeping a label under edit with its literal. It then
 * binds each label, icon and frame by index to the literal at that position. showAllParts stacks
 * the labels below the name area and puts the icons at the right edge. The tool-button hooks add a
 * create-literal button that sits on the literal separator. The lists share indices, so a step
 * that adds or removes one entry must do the same to the other two.
 */
package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jmodel.EnumerationPresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ShapeSizes;
import net.dalvavo.jomt.jutil.DiagramFactory;
import net.dalvavo.jomt.jview.IconProvider;
import net.dalvavo.model.extension.ExtensionUtil;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.EnumerationLiteral;

public class EnumerationView extends BaseCompositeView {

  /**
   * Parallel lists: index i holds the label, IconFigure and BadgeFigure for literal i.
   */
  private List<BindingLabelFigure> literalViews;
  private List<Object> literalIcons;
  private List<Object> literalFrames;
  private ActivityNodeBadge createButton;
  /**
   * Snapshots taken in initViews before syncLiterals changes the lists; syncLiteralViews reads
   * them to set the active and edit state of labels.
   */
  private boolean wasEmpty = true;
  private boolean countChanged = false;

  /**
   * Index into the inherited separators array of the line between the name area and the literal
   * rows.
   */
  private static final int SLOT_INDEX = 3;

  public EnumerationView(EnumerationPresentation p) {
    super(p);
  }

  @Override
  protected void initViews() {
    // Each list is created only when missing, so repeated calls keep the figures built earlier.
    if (this.literalViews == null) {
      this.literalViews = new ArrayList<>(0);
    }
    if (this.literalFrames == null) {
      this.literalFrames = new ArrayList<Object>();
    }
    if (this.literalIcons == null) {
      this.literalIcons = new ArrayList<Object>();
    }
    // Both snapshots must be taken before syncLiterals, which changes literalViews.
    this.countChanged = this.literalCountChanged();
    this.wasEmpty = this.literalViews.isEmpty();
    this.syncLiterals();
    super.initViews();
  }

  private boolean literalCountChanged() {
    return this.literalViews.size() != this.getLiterals().size();
  }

  private void syncLiterals() {
    List<EnumerationLiteral> literals = this.getLiterals();
    // One content-assist context is shared by every label created in this pass.
    ModelContext modelContext = ContentAssistFactory.getInstance().createProvider();
    this.syncLiteralViews(modelContext, this.literalViews, literals, this.literalIcons, this.literalFrames);
    this.bindLiteralModels(this.literalViews, literals, this.literalIcons, this.literalFrames);
  }

  private void setLiteralDepth(int depth) {
    for (int i = 0; i < this.literalViews.size(); ++i) {
      BindingLabelFigure view = this.literalViews.get(i);
      view.setDepth(depth);
      IconFigure icon = (IconFigure) this.literalIcons.get(i);
      icon.setDepth(depth);
      BadgeFigure frame = (BadgeFigure) this.literalFrames.get(i);
      frame.setDepth(depth);
    }
  }

  @Override
  public void assignDepths() {
    super.assignDepths();
    // Literal figures go to depth - 2; e.g. depth 10 puts them at 8.
    this.setLiteralDepth(this.getDepth() - 2);
  }

  /**
   * Copies the owned literals into a fresh list, so callers can index and search it without
   * touching the model's list.
   */
  private List<EnumerationLiteral> getLiterals() {
    Enumeration element = (Enumeration) ((PresentationModel) this.getModel()).getModelElement();
    List<EnumerationLiteral> literals = new ArrayList<EnumerationLiteral>();
    literals.addAll(element.getOwnedLiterals());
    return literals;
  }

  private void syncLiteralViews(
      ModelContext modelContext,
      List<BindingLabelFigure> literalViews,
      List<EnumerationLiteral> literals,
      List<Object> literalIcons,
      List<Object> literalFrames) {
    int literalsCount = literals.size();
    int viewsCount = literalViews.size();
    int nameableIndex = this.indexOfEditing(literalViews);
    // If a label is being edited and its literal has moved, the label moves to the literal's new
    // index so the edit stays with that literal; past the shortened end it is appended. Example:
    // three views, label 0 editing, literal now at 2. After removal the size is 2, which is not
    // below 2, so add(2, view) puts it last.
    if (nameableIndex > -1) {
      BindingLabelFigure view = literalViews.get(nameableIndex);
      EObject nameable = ((PresentationModel) view.getModel()).getModelElement();
      int newIndex = literals.indexOf(nameable);
      if (nameableIndex != newIndex && newIndex > -1) {
        literalViews.remove(nameableIndex);
        if (literalViews.size() < newIndex) {
          literalViews.add(view);
        } else {
          literalViews.add(newIndex, view);
        }
      }
    }
    // Surplus figures go from the end, with the label, icon and frame at one index dropped
    // together; e.g. five views and three literals remove index 4, then 3.
    if (literalsCount < viewsCount) {
      for (int i = 0; i < viewsCount - literalsCount; ++i) {
        this.removeChild(literalViews.get(viewsCount - 1 - i));
        literalViews.remove(viewsCount - 1 - i);
        this.removeChild((ChildFigure) literalIcons.get(viewsCount - 1 - i));
        literalIcons.remove(viewsCount - 1 - i);
        this.removeChild((ChildFigure) literalFrames.get(viewsCount - 1 - i));
        literalFrames.remove(viewsCount - 1 - i);
      }
    } else if (literalsCount > viewsCount) {
      // New labels go in at the index from indexOfInsertion, while their icons and frames are
      // appended. Nothing is added to the lists when that index is negative, though the figures
      // still become children.
      int index = this.indexOfInsertion(literalViews, literals);
      int style = 0 | 0x40;
      for (int i = 0; i < literalsCount - viewsCount; ++i) {
        BindingLabelFigure figure = DiagramFactory.getInstance().createEditableLabel();
        // Only labels that implement LiteralAdapter get name completion.
        if (figure instanceof LiteralAdapter) {
          ((LiteralAdapter) figure).setupAssist(
              ElementCompletionSource.getInstance(),
              ContentAssistKinds.ABOVE,
              modelContext,
              CompletionRenderers.getInstance().createNameRenderer());
        }

        IconHandle icon = new IconHandle((ImageIcon) IconProvider.getHyperlinkIcon());
        IconFigure iconFigure = new IconFigure(icon);
        this.addChild(iconFigure);
        BadgeFigure frame = new BadgeFigure();
        this.addChild(frame);

        if (index >= 0) {
          literalViews.add(index, figure);
          literalIcons.add(iconFigure);
          literalFrames.add(frame);
        }
        this.addChild(figure);
        figure.setOpacity(0.0F);
        figure.setLayer((byte) 1);
        figure.setLineColor((byte) 2);
        figure.setFillColor((byte) 2);
        figure.setStyle(style);
        // While a label is being edited, it and the one after it are deactivated. The one after
        // that is deactivated too when at least three labels start at the edited index.
        if (nameableIndex >= 0) {
          literalViews.get(nameableIndex).setActive(false);
          literalViews.get(nameableIndex + 1).setActive(false);
          if (literalViews.size() - nameableIndex >= 3) {
            literalViews.get(nameableIndex + 2).setActive(false);
          }
        }
        // A new label starts active in edit mode when the view is in edit mode and something is
        // selected or being edited. The next check switches it off again unless edit mode holds
        // with the header or name label editing, a literal editing, or labels present before this
        // pass.
        if (this.isEditMode() && ((this.getSelectedFigures().size() > 0) || (nameableIndex > -1))) {
          figure.setActive(true);
          figure.setEditMode(true);
        }
        if (this.isEditMode() && (this.headerLabel.isEditing() || this.nameLabel.isEditing() || nameableIndex >= 0 || !this.wasEmpty)) {
          // do nothing
        } else {
          figure.setActive(false);
          figure.setEditMode(false);
        }
      }
    } else if (nameableIndex >= 0 && this.countChanged == true) {
      literalViews.get(nameableIndex).setActive(false);
    }
  }

  private void bindLiteralModels(
      List<BindingLabelFigure> literalViews,
      List<EnumerationLiteral> literals,
      List<Object> literalIcons,
      List<Object> literalFrames) {
    // Pairs figures and literals by index, so literals must have at least as many entries as
    // literalViews, which syncLiteralViews arranges. The preference is read once for the whole
    // pass.
    boolean visible = PreferenceStore.instance.getBoolean("hyperlink.diagram_icon_visibility");
    for (int i = 0; i < literalViews.size(); i++) {
      BindingLabelFigure view = literalViews.get(i);
      EnumerationLiteral literal = literals.get(i);

      // Labels share the enumeration's presentation, while icons and frames get a model with a
      // null presentation.
      view.setModel(new PresentationModel(literal, super.presentation));
      List<?> hyperlinks = ExtensionUtil.getHyperlinks(literal);
      IconFigure icon = (IconFigure) literalIcons.get(i);
      icon.setModel(new PresentationModel(literal, null));
      BadgeFigure frame = (BadgeFigure) literalFrames.get(i);
      frame.setModel(new PresentationModel(literal, null));

      // Icon and frame are shown and pickable only when the literal has hyperlinks and the
      // preference is on.
      if (hyperlinks.isEmpty() || (visible == false)) {
        icon.setVisible(false);
        icon.setPickable(false);
        frame.setVisible(false);
        frame.setPickable(false);
      } else {
        icon.setVisible(true);
        icon.setPickable(true);
        frame.setVisible(true);
        frame.setPickable(true);
      }
    }
  }

  @Override
  protected void showAllParts() {
    super.showAllParts();
    this.layoutLiterals();
  }

  /**
   * Rows start 4 units below the name area and 10 units in from the left, each one line high.
   * Example: name height 20 and line height 16 put the first row's top at 24 and the second's at
   * 40.
   */
  private void layoutLiterals() {
    Point2 position = this.presentation.getLocation();
    double width = this.presentation.getWidth();
    EnumerationPresentation model = (EnumerationPresentation) this.presentation;
    double nameHeight = ShapeSizes.getNameHeight(model);
    double y = nameHeight + 4.0D;
    double fx = position.x + 10;
    double w = model.getLiteralWidth();
    double h = this.presentation.getLineHeight();
    double literalHeight = y;
    // Literals show only when they are visible and the notation is not 1; otherwise the separator
    // and every literal figure are hidden.
    if (model.isLiteralVisible() && model.getNotation() != 1) {
      Point2[] slotFigureLinePoints = this.separators[SLOT_INDEX].getPoints();
      // The separator spans the full width at y = nameHeight; literalButtonPosition later reads
      // its first point.
      slotFigureLinePoints[0].setLocation(position.x, nameHeight);
      slotFigureLinePoints[1].setLocation(position.x + width, nameHeight);
      this.separators[SLOT_INDEX].setPoints(slotFigureLinePoints);
      this.separators[SLOT_INDEX].setVisible(true);
      this.separators[SLOT_INDEX].setPickable(true);

      List<String[]> literals = model.getLiteralTexts();
      List<EnumerationLiteral> enumLiteralList = ((Enumeration) model.getModelElement()).getOwnedLiterals();
      // Loops over the formatted literal texts and reads literalViews at the same index, so there
      // must be a label for each text.
      for (int i = 0; i < literals.size(); ++i) {
        String[] strings = literals.get(i);

        BindingLabelFigure labelFigure = this.literalViews.get(i);
        labelFigure.setText(model.formatLiteral(strings));
        // The display text comes from formatLiteral, while the edit text is the first string of
        // the entry.
        labelFigure.setEditText(strings[0]);
        labelFigure.setFont(this.presentation.getFont());
        labelFigure.setVisible(true);
        labelFigure.setPickable(true);
        labelFigure.setSelectable(true);
        labelFigure.setBounds(fx, literalHeight, w, h);
        literalHeight = literalHeight + h;
        y += this.presentation.getLineHeight() + 0.0;

        // A label whose element is no longer an owned literal stays shown but cannot be selected
        // or activated.
        if (!enumLiteralList.contains(((PresentationModel) labelFigure.getModel()).getModelElement())) {
          labelFigure.setSelectable(false);
          labelFigure.setActive(false);
        }

        boolean visible = PreferenceStore.instance.getBoolean("hyperlink.diagram_icon_visibility");
        List<?> hyperlinks = ExtensionUtil.getHyperlinks(((PresentationModel) labelFigure.getModel()).getModelElement());
        if (!hyperlinks.isEmpty() && visible) {
          IconFigure icon = (IconFigure) this.literalIcons.get(i);
          // literalHeight already holds the row's bottom, so the 15-unit icon is bottom-aligned
          // with the row and 4 units in from the right edge; e.g. x 0 and width 120 give x 101.
          icon.setLocation(position.x + width - 15 - 4, literalHeight - 15);
          icon.setWidth(15);
          icon.setHeight(15);
          icon.setStyle(256 + 256);

          BadgeFigure frame = (BadgeFigure) this.literalFrames.get(i);
          frame.setLocation(position.x + width - 15 - 4, literalHeight - 15);
          frame.setWidth(15);
          frame.setHeight(15);
          frame.setOpacity(0.0F);
          frame.setStyle(256 + 256);
          frame.setPickable(true);
          frame.setSelectable(true);
        }
      }
    } else {
      this.separators[SLOT_INDEX].setVisible(false);
      this.separators[SLOT_INDEX].setPickable(false);
      this.hideAll(this.literalViews);
      this.hideAll(this.literalFrames);
      this.hideAll(this.literalIcons);
    }
  }

  @Override
  protected void onVisibilityChanged(boolean visible) {
    // literal contents
    ChildFigure literalFigure = null;
    // Only the labels follow visibility here; icons and frames keep the state set by
    // bindLiteralModels and layoutLiterals.
    for (int i = 0; i < this.literalViews.size(); ++i) {
      literalFigure = this.literalViews.get(i);
      literalFigure.setVisible(visible);
      literalFigure.setPickable(visible);
      literalFigure.setSelectable(visible);
    }
  }

  @Override
  protected void attachLiterals() {
    super.attachLiterals();
    this.attachAll(this.literalViews);
  }

  @Override
  protected void removeUnlessEditing() {
    // Nothing is removed while any literal label is being edited.
    if (this.anyLiteralEditing()) {
      return;
    }
    super.removeUnlessEditing();
  }

  private boolean anyLiteralEditing() {
    for (int i = 0; i < this.literalViews.size(); ++i) {
      BindingLabelFigure view = this.literalViews.get(i);
      if (view.isEditing()) {
        return true;
      }
    }
    return false;
  }

  private void createLiteralButton() {
    // Built once, with its label from the message bundle; registered on every call.
    if (this.createButton == null) {
      IconHandle icon = new IconHandle((ImageIcon) IconProvider.getAddLiteralIcon());
      String label =
          MessageBundle.getBundle().getString("diagram.editor.action.create_enumeration_literal");
      this.createButton = new ActivityNodeBadge(icon, label, 1);
    }
    this.registerTool(this.createButton);
  }

  @Override
  protected void createToolButtons() {
    super.createToolButtons();
    this.createLiteralButton();
  }

  @Override
  protected void initButtons() {
    super.initButtons();
    this.updateLiteralButton();
    // Tool buttons sit at depth - 3, e.g. 7 for a view at depth 10.
    this.setToolDepth(this.getDepth() - 3);
  }

  private void updateLiteralButton() {
    EnumerationPresentation model = (EnumerationPresentation) this.presentation;
    // The button is dropped and its field cleared when literals are hidden, editing is refused or
    // the view is locked; createLiteralButton builds it again on a later pass.
    if (this.createButton != null) {
      if (model.isLiteralVisible() && this.canEdit(model) && !this.isLocked()) {
        this.bringToFront(this.createButton);
        this.createButton.setLocation(this.literalButtonPosition());
      } else {
        this.removeTool(this.createButton);
        this.createButton = null;
      }
    }
  }

  private Point2 literalButtonPosition() {
    Point2 position = this.presentation.getLocation();
    double width = this.presentation.getWidth();
    double buttonWidth = this.createButton.getWidth();
    double buttonHeight = this.createButton.getHeight();
    // Right-aligned with a 3-unit gap; e.g. x 0, width 120 and a 16-wide button give x 101.
    double x = position.x + width - buttonWidth - 3;
    // The button stands on the literal separator line, clear of the add-attribute button centred on
    // the next line, so layoutLiterals must have positioned that line first.
    double y = this.separators[SLOT_INDEX].getPoints()[0].getY() - buttonHeight;
    return new Point2(x, y);
  }

  @Override
  public void refreshLayers() {
    super.refreshLayers();
    for (int i = 0; i < this.literalViews.size(); i++) {
      BindingLabelFigure view = this.literalViews.get(i);
      view.setLineColor((byte) 2);
      PresentationModel pm = PresentationModel.class.cast(view.getModel());
      EObject element = pm.getModelElement();
      // Each literal label gets the text style for its own element when ViewStyles returns one;
      // otherwise its current style stays.
      WidgetStyle stateStyle =
          ViewStyles.getElementTextStyle(presentation, Element.class.cast(element));
      if (stateStyle != null) {
        view.setTextStyle(stateStyle);
      }
      view.setFillColor((byte) 2);
    }
  }

  @Override
  protected String getRelationLabelKey() {
    return "diagramview.button.enumeration.drop_down_relation";
  }

  /**
   * The arguments of this view, as setArgs last set them.
   */
  private Object[] cachedArgs;

  protected Object[] getArgs() {
    return cachedArgs;
  }

  public void setArgs(Object[] args) {
    cachedArgs = args;
  }
}
