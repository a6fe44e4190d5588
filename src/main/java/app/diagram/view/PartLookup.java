/*
 * Keeps a set of figures in step with the presentations of one UMLDiagram. initialize stores the
 * diagram and calls createFrame, which adds a frame badge and a grid, then builds one figure per
 * presentation through createElementFor and refreshes relation-editor depths. applyChanges takes a
 * model change event, applies each ADD or REMOVE, grows the shared bounds, refreshes depths and
 * notifies DiagramListeners. A static registry maps each diagram to the view acquired for it, kept
 * by a reference count in acquire and release. The frame and grid must exist before elements are
 * created, because each creation resizes both.
 */
package app.diagram.view;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.Area;
import net.dalvavo.golf.model.ModelChange;
import net.dalvavo.golf.model.ModelChangeEvent;
import net.dalvavo.golf.model.ModelChangeListener;
import net.dalvavo.golf.model.ModelController;
import net.dalvavo.golf.model.ModelView;
import net.dalvavo.golf.widget.SelectionModel;
import net.dalvavo.jmodel.AcceptEventActionPresentation;
import net.dalvavo.jmodel.AcceptTimeEventActionPresentation;
import net.dalvavo.jmodel.ActionPresentation;
import net.dalvavo.jmodel.ActivityEdgePresentation;
import net.dalvavo.jmodel.ActivityFinalNodePresentation;
import net.dalvavo.jmodel.ActivityParameterNodePresentation;
import net.dalvavo.jmodel.ActivityPartitionPresentation;
import net.dalvavo.jmodel.AssociationClassAnchorPresentation;
import net.dalvavo.jmodel.AssociationClassPresentation;
import net.dalvavo.jmodel.AssociationPresentation;
import net.dalvavo.jmodel.CallBehaviorActionPresentation;
import net.dalvavo.jmodel.ChoicePresentation;
import net.dalvavo.jmodel.ClassifierPresentation;
import net.dalvavo.jmodel.CombinedFragmentPresentation;
import net.dalvavo.jmodel.CommunicationMessagePresentation;
import net.dalvavo.jmodel.ConnectorPresentation;
import net.dalvavo.jmodel.ContainmentPresentation;
import net.dalvavo.jmodel.ControlFlowPresentation;
import net.dalvavo.jmodel.DataTypePresentation;
import net.dalvavo.jmodel.DecisionNodePresentation;
import net.dalvavo.jmodel.DeepHistoryPresentation;
import net.dalvavo.jmodel.DependencyPresentation;
import net.dalvavo.jmodel.DepthUtil;
import net.dalvavo.jmodel.DurationConstraintPresentation;
import net.dalvavo.jmodel.EntryPointPresentation;
import net.dalvavo.jmodel.EnumerationPresentation;
import net.dalvavo.jmodel.ExitPointPresentation;
import net.dalvavo.jmodel.ExtendPresentation;
import net.dalvavo.jmodel.FinalStatePresentation;
import net.dalvavo.jmodel.FlowFinalNodePresentation;
import net.dalvavo.jmodel.ForkNodePresentation;
import net.dalvavo.jmodel.ForkPresentation;
import net.dalvavo.jmodel.FramePresentation;
import net.dalvavo.jmodel.GeneralizationPresentation;
import net.dalvavo.jmodel.ImagePresentation;
import net.dalvavo.jmodel.IncludePresentation;
import net.dalvavo.jmodel.InformationFlowPresentation;
import net.dalvavo.jmodel.InitialNodePresentation;
import net.dalvavo.jmodel.InitialStatePresentation;
import net.dalvavo.jmodel.InputPinPresentation;
import net.dalvavo.jmodel.InstanceSpecificationLinkPresentation;
import net.dalvavo.jmodel.InstanceSpecificationPresentation;
import net.dalvavo.jmodel.InteractionUsePresentation;
import net.dalvavo.jmodel.JoinNodePresentation;
import net.dalvavo.jmodel.JoinPresentation;
import net.dalvavo.jmodel.JunctionPointPresentation;
import net.dalvavo.jmodel.LifelinePresentation;
import net.dalvavo.jmodel.LinePresentation;
import net.dalvavo.jmodel.MergeNodePresentation;
import net.dalvavo.jmodel.ModelPresentation;
import net.dalvavo.jmodel.NoteAnchorPresentation;
import net.dalvavo.jmodel.NotePresentation;
import net.dalvavo.jmodel.ObjectFlowPresentation;
import net.dalvavo.jmodel.ObjectNodePresentation;
import net.dalvavo.jmodel.ObjectPresentation;
import net.dalvavo.jmodel.OutputPinPresentation;
import net.dalvavo.jmodel.PackagePresentation;
import net.dalvavo.jmodel.PartPresentation;
import net.dalvavo.jmodel.PathPresentation;
import net.dalvavo.jmodel.PolyLinePresentation;
import net.dalvavo.jmodel.PortPresentation;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PrimitiveTypePresentation;
import net.dalvavo.jmodel.RealizationPresentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.SendSignalActionPresentation;
import net.dalvavo.jmodel.SequenceDestructionPresentation;
import net.dalvavo.jmodel.SequenceMessageEndPresentation;
import net.dalvavo.jmodel.SequenceMessagePresentation;
import net.dalvavo.jmodel.ShallowHistoryPresentation;
import net.dalvavo.jmodel.StateInvariantPresentation;
import net.dalvavo.jmodel.StatePresentation;
import net.dalvavo.jmodel.SubmachineStatePresentation;
import net.dalvavo.jmodel.TemplateBindingPresentation;
import net.dalvavo.jmodel.TextPresentation;
import net.dalvavo.jmodel.TimeConstraintPresentation;
import net.dalvavo.jmodel.TransitionPresentation;
import net.dalvavo.jmodel.UMLCommunicationDiagram;
import net.dalvavo.jmodel.UMLDiagram;
import net.dalvavo.jmodel.UsagePresentation;
import net.dalvavo.jmodel.UseCasePresentation;
import net.dalvavo.jmodel.ViewStyles;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jomt.jutil.GeometryUtil;
import net.dalvavo.jomt.jview.DiagramView;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.uml2.uml.Behavior;
import org.eclipse.uml2.uml.NamedElement;

public class PartLookup extends BaseNodeView implements ConnectorDiagram, ModelChangeListener {

	/**
	 * Static switch shared by every instance. When true, createElement registers each new figure
	 * with its presentation through addView, and removeElementsFor and removeAllElements
	 * unregister it through removeView.
	 */
	public static boolean presentationSync = true;

	/**
	 * Registry read by getInstance. acquire adds an entry only on the first call and release
	 * removes it only when the count returns to zero.
	 */
	private static Map<UMLDiagram, PartLookup> instances = new HashMap<UMLDiagram, PartLookup>();

	/**
	 * Called in registration order by fireDiagramViewChanged.
	 */
	private List<DiagramListener> listeners = new ArrayList<DiagramListener>();
	/**
	 * Created by createFrame at maximum depth; getX, getY, getWidth and getHeight all report this
	 * figure's geometry.
	 */
	private BadgeFigure frameElement = null;
	/**
	 * Area that updateBounds keeps passing back into GeometryUtil.computeBounds; the frame and the
	 * grid both take their bounds from it.
	 */
	private Area diagramBounds = null;
	private GridFigure gridElement = null;
	/**
	 * Holds the last value given to setElementsVisible.
	 */
	private boolean elementsVisible = false;
	/**
	 * Combined with editable to give the initial element visibility of many figure kinds in
	 * createElementFor.
	 */
	protected boolean sharedDepth = true;
	protected boolean editable;

	/**
	 * Reference count driven by acquire and release.
	 */
	private int openCount = 0;
	private ModelController controller;
	protected UMLDiagram diagram;
	/**
	 * Scratch list that holds one presentation while createElement calls updateBounds, so bounds
	 * grow only around the new element.
	 */
	protected List<DiagramElement> pendingPresentations = new ArrayList<DiagramElement>(1);
	/**
	 * One event object, reused by every fireDiagramChanged call.
	 */
	private DiagramEvent diagramEvent;

	/**
	 * Creates only the event; a diagram, frame and grid exist only after initialize is called.
	 */
	public PartLookup() {
		diagramEvent = new DiagramEvent(this);
	}

	/**
	 * Delegates all setup to initialize, so the frame and figures are built as soon as the view is
	 * constructed.
	 */
	public PartLookup( UMLDiagram diagram) {
		initialize(diagram);
	}

	public ModelController getController() {
		return controller;
	}

	/**
	 * Unregisters from the old controller before registering with the new one, so this view never
	 * listens to two controllers at once; passing null only detaches.
	 */
	public void setController(ModelController controller) {
		if (this.controller != null) {
			this.controller.removeChangeListener(this);
			this.controller = null;
		}
		if (controller != null) {
			controller.addChangeListener(this);
		}
		this.controller = controller;
	}

	/**
	 * The order matters: createFrame reads the diagram field to compute bounds and create figures,
	 * so setDiagram must run before it.
	 */
	public void initialize( UMLDiagram diagram) {
		diagramEvent = new DiagramEvent(this);
		setDiagram(diagram);
		setModel(diagram);
		createFrame();
	}

	public boolean hasFrameElement() {
		return frameElement != null;
	}

	public void setDiagram( UMLDiagram diagram) {
		this.diagram = diagram;
	}

	/**
	 * Compares by identity, not equality.
	 */
	public boolean isDiagram(UMLDiagram diagram) {
		return this.diagram == diagram;
	}

	@Override
	public void onAttach() {
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void update() {
	}

	/**
	 * Returns null for a diagram with no acquired view.
	 */
	public static PartLookup getInstance(UMLDiagram diagram) {
		return instances.get(diagram);
	}

	/**
	 * Only the transition to a count of one registers the view; for example, two acquires and one
	 * release leave it registered. A put for a diagram that is already registered replaces the
	 * earlier view.
	 */
	public void acquire() {
		openCount++;
		if (openCount == 1) {
			instances.put(diagram, this);
		}
	}

	/**
	 * The entry is removed only when the count reaches exactly zero, so each acquire needs its own
	 * release.
	 */
	public void release() {
		openCount--;
		if (openCount == 0) {
			instances.remove(diagram);
		}
	}

	/**
	 * Collects this diagram's presentations from the event's figures and drops any that a REMOVE
	 * change targets, so bounds are not grown around deleted items. It then applies every change
	 * and grows bounds around what remains. Example: figures for A and B, changes [REMOVE B, ADD
	 * C] on this diagram: the list becomes [A], B's figures go, C's figure is built, bounds grow
	 * around A, and depths are refreshed and listeners notified.
	 */
	@SuppressWarnings("unchecked")
	public void applyChanges(ModelChangeEvent change) {
		ModelChange[] changes = change
				.getChanges();
		// Unchecked cast: the event's figures are treated as ChildFigures.
		List<Presentation> list = presentationsOf((Collection<ChildFigure>) change.getFigures());
		boolean changed = false;
		if (changes != null) {
			for (int i = 0; i < changes.length; i++) {
				// operation 2: removal
				if (changes[i]
						.getOperation() == ModelChange.REMOVE) {
					Notifier removed = changes[i].getTarget();
					if (list.contains(removed)) {
						list.remove(removed);
					}
				}
				// The non-short-circuit |= applies every change even after one has already
				// returned true.
				changed |= applyChange(changes[i]);
			}
		}
		// Copying into a DiagramElement array relies on each Presentation also being a
		// DiagramElement.
		List<DiagramElement> ls = Arrays.asList(Iterables
				.toArray(list, DiagramElement.class));
		updateBounds(ls);
		// Depths and listeners are skipped only when nothing survived and no change had an effect.
		if (!ls.isEmpty() || changed) {
			refreshDepths();
			fireDiagramChanged();
		}
	}

	/**
	 * Skips figures that are not BaseNodeViews. A figure without a presentation is skipped if it
	 * has no parent and is an error if it is still attached. Presentations of other diagrams are
	 * ignored, and a presentation shared by several figures is listed once.
	 */
	@SuppressWarnings("unchecked")
	private List<Presentation> presentationsOf( Collection<ChildFigure> src) {
		List<Presentation> list = new ArrayList<Presentation>();
		for ( Iterator<ChildFigure> it = src.iterator(); it.hasNext(); ) {
			ChildFigure e = it.next();
			if (!(e instanceof BaseNodeView)) {
				continue;
			}
			Presentation p = presentationOf(e);
			if (p == null) {
				if (e.getParent() == null) {
					continue;
				}
				// A figure still in the tree must carry a presentation; reaching this line means
				// the figure and model are out of step.
				throw new IllegalStateException("Presentation is not found in ViewElement : " + e);
			}
			if (p.getDiagram() == diagram && !list.contains(p)) {
				list.add(p);
			}
		}
		return list;
	}

	/**
	 * Yields null unless the figure is a BaseNodeView whose model is a PresentationModel.
	 */
	private Presentation presentationOf(ChildFigure e) {
		if (e instanceof BaseNodeView) {
			BaseNodeView ve = (BaseNodeView) e;
			Object model = ve.getModel();
			if (model instanceof PresentationModel) {
				PresentationModel pe = (PresentationModel) model;
				return pe.getPresentation();
			}
		}
		return null;
	}

	/**
	 * Only ADD and REMOVE can report an effect; any other operation returns false.
	 */
	private boolean applyChange( ModelChange change) {
		switch (change.getOperation()) {
		case ModelChange.ADD:
			return addElementChange(change);
		case ModelChange.REMOVE:
			return removePresentationChange(change);
		default:
			return false;
		}
	}

	/**
	 * Targets that are not presentations are ignored, so removing a plain model element has no
	 * effect here.
	 */
	private boolean removePresentationChange( ModelChange change) {
		if ( change.getTarget() instanceof Presentation) {
			Presentation presentation = ( Presentation) change.getTarget();
			return removeElementsFor(presentation);
		}
		return false;
	}

	/**
	 * Handles two kinds of target. A presentation of this diagram gets a new figure, which is
	 * selected unless it is a frame or creation gave null; true is returned even then. A
	 * NamedElement selects its displayed labels when the diagram view shows this diagram,
	 * returning true even if no label matched. Everything else returns false.
	 */
	private boolean addElementChange( ModelChange change) {
		Notifier add = change.getTarget();
		// The diagram view can be null, in which case figures are still created but nothing is
		// selected.
		DiagramView diagramView = AppContext.instance.getDiagramView();
		if (add instanceof Presentation) {
			Presentation presentation = (Presentation) add;
			if (presentation.getDiagram() == diagram) {
				BaseNodeView e = createElement((Presentation) add);
				if (diagramView != null) {
					SelectionModel selectionModel = diagramView.getSelectionModel();
					if (selectionModel != null && e != null && !(e instanceof FrameView)) {
						selectionModel.setSelection(Collections
								.singletonList((ChildFigure) e));
					}
				}
				return true;
			}
		} else if (add instanceof NamedElement) {
			if (diagramView != null && diagramView.getSelectionModel() != null
					&& diagramView.getDiagram() == diagram) {
				// Collects binding labels whose presentation model points at the added element and
				// which are currently displayed.
				List<BindingLabelFigure> list = new ArrayList<BindingLabelFigure>();
				Object[] figures = diagramView.getFigures();
				for (BindingLabelFigure biv : Iterables
						.filter(Arrays.asList(figures), BindingLabelFigure.class)) {
					if (!(biv.getModel() instanceof PresentationModel)) {
						continue;
					}
					PresentationModel presentationElement = (PresentationModel) biv.getModel();
					if (presentationElement.getModelElement() == add && biv.isDisplayed()) {
						list.add(biv);
					}
				}
				if (!list.isEmpty()) {
					// select only the labels of the added element
					@SuppressWarnings("unchecked")
					List<ChildFigure> elements = diagramView.getSelectionModel()
							.getSelection();
					// Taking the labels out of the old selection first means they are not
					// deselected and then reselected.
					elements.removeAll(list);
					for (ChildFigure ne : elements) {
						ne.setSelected(false);
					}
					// Replaces the whole selection with the matched labels.
					diagramView.getSelectionModel().setSelection(list);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the figure, lays it out, registers it with its presentation and adds it as a child.
	 * It then grows the bounds around this one presentation, which needs the frame to exist
	 * already. Returns null when createElementFor gives no figure for the presentation.
	 */
	protected BaseNodeView createElement( Presentation element) {
		BaseNodeView e = createElementFor(element);
		if (e == null) {
			return null;
		}

		if (!(e instanceof FrameView)) {
			// lay out the element while it is temporarily shown
			boolean v = e.isElementVisible();
			// Layout runs with the element forced visible and its earlier visibility is restored
			// afterward; frame figures skip this step.
			e.setElementVisible(true);
			e.updateLayout();
			e.setElementVisible(v);
		}
		if (presentationSync) {
			element.addView(e);
		}
		addChild(e);
		// Added and removed around updateBounds so the shared scratch list holds only this
		// presentation during the call.
		pendingPresentations.add(element);
		updateBounds(pendingPresentations);
		pendingPresentations.remove(element);
		return e;
	}

	/**
	 * Maps each presentation kind to a figure class through an anonymous PresentationSwitch. Many
	 * kinds also get element visibility from sharedDepth && editable at creation time and type
	 * code 128, or 64 for notes, text, object nodes, parameter nodes and time-event actions. Later
	 * changes to sharedDepth or editable do not affect figures already built; setElementsVisible
	 * does.
	 */
	public BaseNodeView createElementFor(final Presentation element) {
		return new PresentationSwitch<BaseNodeView>() {

			@Override
			public BaseNodeView caseFramePresentation(FramePresentation e) {
				return new FrameView(e);
			}

			@Override
			public BaseNodeView caseNotePresentation(NotePresentation e) {
				BaseNodeView ef = new NoteView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(64);
				return ef;
			}

			@Override
			public BaseNodeView caseNoteAnchorPresentation(NoteAnchorPresentation e) {
				return new NoteAnchorView(e);
			}

			@Override
			public BaseNodeView casePackagePresentation(PackagePresentation e) {
				PackageView ef = new PackageView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseModelPresentation(ModelPresentation e) {
				ArrowLabelView ef = new ArrowLabelView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseClassifierPresentation(ClassifierPresentation e) {
				ClassifierNodeView ef;
				// Classifiers whose model is a Behavior get BehaviorClassifierView and bypass the
				// createClassifierElement hook.
				if (TransitionUtil.hasModelOfType(e, Behavior.class)) {
					ef = new BehaviorClassifierView(e);
				} else {
					// Goes through the overridable hook, so subclasses can supply a different
					// classifier figure.
					ef = createClassifierElement(e);
				}

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;

			}

			@Override
			public BaseNodeView casePrimitiveTypePresentation(PrimitiveTypePresentation e) {
				PrimitiveTypeView ef = new PrimitiveTypeView(e);
				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseEnumerationPresentation(EnumerationPresentation e) {
				EnumerationView ef = new EnumerationView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;

			}

			@Override
			public BaseNodeView caseDataTypePresentation(DataTypePresentation e) {
				BaseCompositeView ef = new BaseCompositeView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseUseCasePresentation(UseCasePresentation e) {
				UseCaseDiagramView ef = new UseCaseDiagramView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseAssociationPresentation(AssociationPresentation e) {
				AssociationEdgeView ef = new AssociationEdgeView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseRealizationPresentation(RealizationPresentation e) {
				return new RealizationView(e);
			}

			@Override
			public BaseNodeView caseUsagePresentation(UsagePresentation e) {
				return new UsageDiagramView(e);
			}

			@Override
			public BaseNodeView caseDependencyPresentation(DependencyPresentation e) {
				return new DependencyView(e);
			}

			@Override
			public BaseNodeView caseTemplateBindingPresentation(TemplateBindingPresentation e) {
				return new TemplateBindingFigure(e);
			}

			@Override
			public BaseNodeView caseGeneralizationPresentation(GeneralizationPresentation e) {
				return new GeneralizationView(e);
			}

			@Override
			public BaseNodeView caseInstanceSpecificationPresentation(InstanceSpecificationPresentation e) {
				// Uses the createInstanceElement hook rather than constructing directly.
				InstanceSpecificationNode ef = createInstanceElement(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseInstanceSpecificationLinkPresentation(InstanceSpecificationLinkPresentation e) {
				return new InstanceSpecificationLinkView(e);
			}

			@Override
			public BaseNodeView caseIncludePresentation(IncludePresentation e) {
				return new IncludeView(e);
			}

			@Override
			public BaseNodeView caseExtendPresentation(ExtendPresentation e) {
				return new PresentationView(e);
			}

			@Override
			public BaseNodeView caseContainmentPresentation(ContainmentPresentation e) {
				return new ContainmentView(e);
			}

			@Override
			public BaseNodeView caseAssociationClassPresentation(AssociationClassPresentation presentation) {
				BaseNodeView ef = new AssociationClassView(presentation);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseAssociationClassAnchorPresentation(AssociationClassAnchorPresentation e) {
				return new AssociationClassAnchorView(e);
			}

			@Override
			public BaseNodeView caseInitialStatePresentation(InitialStatePresentation e) {
				return new InitialStateFigure(e);
			}

			@Override
			public BaseNodeView caseJunctionPointPresentation(JunctionPointPresentation e) {
				return new JunctionPointFigure(e);
			}

			@Override
			public BaseNodeView caseChoicePresentation(ChoicePresentation e) {
				return new PseudoStateView(e);
			}

			@Override
			public BaseNodeView caseFinalStatePresentation(FinalStatePresentation e) {
				return new FinalStateView(e);
			}

			@Override
			public BaseNodeView caseShallowHistoryPresentation(ShallowHistoryPresentation e) {
				return new ShallowHistoryView(e);
			}

			@Override
			public BaseNodeView caseDeepHistoryPresentation(DeepHistoryPresentation e) {
				return new DeepHistoryView(e);
			}

			@Override
			public BaseNodeView caseForkPresentation(ForkPresentation e) {
				return new JoinStateView(e);
			}

			@Override
			public BaseNodeView caseEntryPointPresentation(EntryPointPresentation e) {
				BaseNodeView ef = new EntryPointView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseStatePresentation(StatePresentation e) {
				BaseNodeView ef = new StateNodeView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseSubmachineStatePresentation(SubmachineStatePresentation p) {
				BaseNodeView ef = new SubmachineStateFigure(p);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseTransitionPresentation(TransitionPresentation e) {
				BaseNodeView ef = new TransitionFigure(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseJoinPresentation(JoinPresentation e) {
				return new JoinStateView(e);
			}

			@Override
			public BaseNodeView caseExitPointPresentation(ExitPointPresentation e) {
				BaseNodeView ef = new ExitPointView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseLifelinePresentation(LifelinePresentation e) {
				// The name figure is added straight to this view, so it sits in the children
				// before the lifeline figure that createElement adds after this returns. It is not
				// registered with the presentation here.
				LifelineNameFigure nameView = new LifelineNameFigure(e);
				PartLookup.this.addChild(nameView);

				BaseNodeView ef = new LifelineView(e);
				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseObjectPresentation(ObjectPresentation e) {
				// Casts the enclosing element, which is the same presentation the switch is
				// dispatching on.
				BaseNodeView ef = new ObjectLifelineShape((ObjectPresentation) element);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseSequenceMessagePresentation(SequenceMessagePresentation e) {
				SequenceMessageFigure ef = new SequenceMessageFigure(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseCommunicationMessagePresentation(CommunicationMessagePresentation e) {
				BaseNodeView ef = new CommunicationMessageFigure(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseSequenceMessageEndPresentation(SequenceMessageEndPresentation e) {
				return new SequenceMessageEndFigure(e);
			}

			@Override
			public BaseNodeView caseSequenceDestructionPresentation(SequenceDestructionPresentation e) {
				// Passes the enclosing element rather than the typed parameter; both refer to the
				// presentation being switched on.
				SequenceDestructionFigure ef = new SequenceDestructionFigure(
						element);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseCombinedFragmentPresentation(CombinedFragmentPresentation e) {
				return new CombinedFragmentFigure(e);
			}

			@Override
			public BaseNodeView caseStateInvariantPresentation(StateInvariantPresentation e) {
				return new StateInvariantView(e);
			}

			@Override
			public BaseNodeView caseInteractionUsePresentation(InteractionUsePresentation e) {
				return new InteractionUseFigure(e);
			}

			@Override
			public BaseNodeView caseTextPresentation(TextPresentation e) {
				TextFigure ef = new TextFigure(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(64);
				return ef;
			}

			@Override
			public BaseNodeView caseDurationConstraintPresentation(DurationConstraintPresentation e) {
				// Built from the enclosing element cast to its concrete type.
				return new DurationConstraintView((DurationConstraintPresentation) element);
			}

			@Override
			public BaseNodeView caseTimeConstraintPresentation(TimeConstraintPresentation e) {
				// Built from the enclosing element cast to its concrete type.
				return new TimeConstraintFigure((TimeConstraintPresentation) element);
			}

			@Override
			public BaseNodeView caseActivityPartitionPresentation(ActivityPartitionPresentation e) {
				// The partition controller becomes a child before the partition view, and is not
				// registered with the presentation by createElement.
				PartitionController controller = new PartitionController(e);
				PartLookup.this.addChild(controller);
				ActivityPartitionView ef = new ActivityPartitionView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseInitialNodePresentation(InitialNodePresentation e) {
				return new InitialNodeView(e);
			}

			@Override
			public BaseNodeView caseActionPresentation(ActionPresentation e) {
				BaseNodeView ef = new ActionView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseCallBehaviorActionPresentation(CallBehaviorActionPresentation e) {
				BaseNodeView ef = new CallBehaviorActionView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseActivityFinalNodePresentation(ActivityFinalNodePresentation e) {
				return new FinalNodeController(e);
			}

			@Override
			public BaseNodeView caseFlowFinalNodePresentation(FlowFinalNodePresentation e) {
				return new FlowFinalView(e);
			}

			@Override
			public BaseNodeView caseControlFlowPresentation(ControlFlowPresentation e) {
				return new ControlFlowView(e);
			}

			@Override
			public BaseNodeView caseObjectFlowPresentation(ObjectFlowPresentation e) {
				return new ObjectFlowView(e);
			}

			@Override
			public BaseNodeView caseActivityEdgePresentation(ActivityEdgePresentation presentation) {
				return new ActivityEdgeFigure(presentation);
			}

			@Override
			public BaseNodeView caseMergeNodePresentation(MergeNodePresentation presentation) {
				return new MergeNodeFigure(presentation);
			}

			@Override
			public BaseNodeView caseDecisionNodePresentation(DecisionNodePresentation presentation) {
				return new DecisionNodeView(presentation);
			}

			@Override
			public BaseNodeView caseForkNodePresentation(ForkNodePresentation presentation) {
				return new ActionNodeView(presentation);
			}

			@Override
			public BaseNodeView caseJoinNodePresentation(JoinNodePresentation e) {
				return new ActivityNodeFigure(e);
			}

			@Override
			public BaseNodeView caseInputPinPresentation(InputPinPresentation e) {
				return new InputPinFigure(e);
			}

			@Override
			public BaseNodeView caseOutputPinPresentation(OutputPinPresentation e) {
				return new OutputPinShape(e);
			}

			@Override
			public BaseNodeView caseObjectNodePresentation(ObjectNodePresentation e) {
				BaseNodeView ef = new ObjectNodeView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(64);
				return ef;
			}

			@Override
			public BaseNodeView caseActivityParameterNodePresentation( ActivityParameterNodePresentation presentation) {
				BaseNodeView ef = new ParameterNodeController(presentation);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(64);
				return ef;
			}

			@Override
			public BaseNodeView caseSendSignalActionPresentation(SendSignalActionPresentation e) {
				BaseNodeView ef = new SendSignalActionView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseAcceptEventActionPresentation( AcceptEventActionPresentation e) {
				BaseNodeView ef = new AcceptEventActionView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseAcceptTimeEventActionPresentation(AcceptTimeEventActionPresentation e) {
				AcceptTimeEventActionView ef = new AcceptTimeEventActionView(e);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(64);
				return ef;
			}

			@Override
			public BaseNodeView caseRectPresentation(RectPresentation p) {
				// A shape style of "oval" selects RectangleShape; any other style, including none,
				// gives RectangleView.
				if ("oval".equals(ViewStyles.getShapeStyle(p))) {
					return new RectangleShape(p);
				}
				return new RectangleView(p);
			}

			@Override
			public BaseNodeView caseLinePresentation(LinePresentation p) {
				return new LinkFigure(p);
			}

			@Override
			public BaseNodeView casePolyLinePresentation(PolyLinePresentation e) {
				return new PolyLineView(e);
			}

			@Override
			public BaseNodeView caseImagePresentation(ImagePresentation e) {
				return new ImageView(e);
			}

			@Override
			public BaseNodeView casePartPresentation(PartPresentation p) {
				// Uses the createPartElement hook so subclasses can substitute the part figure.
				PartFigure ef = createPartElement(p);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView casePortPresentation(PortPresentation p) {
				// Uses the createPortElement hook so subclasses can substitute the port figure.
				BaseNodeView ef = createPortElement(p);

				ef.setElementVisible(sharedDepth && editable);
				ef.setElementType(128);
				return ef;
			}

			@Override
			public BaseNodeView caseConnectorPresentation(ConnectorPresentation p) {
				// Connectors on communication diagrams get ConnectorFigure; all other diagrams get
				// ConnectorView.
				if (p.getDiagram() instanceof UMLCommunicationDiagram) {
					return new ConnectorFigure(p);
				}
				return new ConnectorView(p);
			}

			@Override
			public BaseNodeView caseInformationFlowPresentation(InformationFlowPresentation p) {
				return new InformationFlowView(p);
			}

		}.doSwitch(element);
	}

	/**
	 * Detaches, removes and, when presentationSync is on, unregisters every child figure of the
	 * given presentation. Returns true only if at least one figure matched, which is what lets
	 * applyChanges decide whether to refresh.
	 */
	@SuppressWarnings("unchecked")
	private boolean removeElementsFor(Presentation removed) {
		// The double cast reinterprets the ChildFigure list, which holds only BaseNodeViews
		// because elementsFor filters for them.
		List<BaseNodeView> list = (List<BaseNodeView>) (List<?>) elementsFor(removed);
		if (list != null && !list.isEmpty()) {
			for (BaseNodeView e : list) {
				e.detach();
				removeChild(e);
				if (presentationSync) {
					removed.removeView(e);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Detaches and removes the frame and grid, but their fields stay set. Other figures stay in
	 * the child list: each is unregistered from its presentation, and the presentation link and
	 * the figure's model are both cleared.
	 */
	public void removeAllElements() {
		if (frameElement != null) {
			frameElement.detach();
			removeChild(frameElement);
		}
		if (gridElement != null) {
			gridElement.detach();
			removeChild(gridElement);
		}
		List<ChildFigure> list = getChildren();
		for (int i = 0; i < list.size(); i++) {
			ChildFigure e = list.get(i);
			if (e instanceof BaseNodeView) {
				// Each BaseNodeView child's model is cast to PresentationModel.
				PresentationModel model = (PresentationModel) e
						.getModel();
				if (model != null && model.getPresentation() != null) {

					Presentation presentation = (model).getPresentation();
					if (presentationSync) {
						presentation.removeView((ModelView) e);
					}
					model.setPresentation(null);
					e.setModel(null);
				}
			}
		}
	}

	/**
	 * Matches by presentation identity. Each BaseNodeView child's model is cast to
	 * PresentationModel, and non-BaseNodeView children such as the grid are skipped.
	 */
	protected List<ChildFigure> elementsFor( Presentation p) {
		List<ChildFigure> list = new ArrayList<ChildFigure>();
		List<ChildFigure> all = getChildren();
		for (int i = 0; i < all.size(); i++) {
			Object o = all.get(i);
			if (!(o instanceof BaseNodeView)) {
				continue;
			}
			BaseNodeView e = (BaseNodeView) o;
			if (p == ((PresentationModel) e.getModel()).getPresentation()) {
				list.add(e);
			}
		}
		return list;
	}

	/**
	 * Sizes the frame from all diagram elements and places it at maximum depth, neither resizable
	 * nor selectable. Its visibility comes from a preference when a store exists. The grid is
	 * created only once, at the frame's depth and bounds, so a second call adds a new frame but
	 * reuses the grid. Figures are created last because createElement resizes the frame.
	 */
	public void createFrame() {
		diagramBounds = GeometryUtil.computeBounds(null, diagram.getDiagramElements());
		frameElement = new BadgeFigure(diagramBounds);

		frameElement.setFrameType(6);
		frameElement.setResizable(false);
		frameElement.setDepth(Integer.MAX_VALUE);
		frameElement.setSelectable(false);
		if (PreferenceStore.instance != null) {
			boolean visible = PreferenceStore.instance.getBoolean("basic.diagram_frame_visibility");
			frameElement.setVisible(visible);
		}
		addChild(frameElement);
		if (gridElement == null) {
			gridElement = new GridFigure();
			gridElement.setGridType(GridFigure.GRID_LINES);
			// Sharing the frame's depth keeps the grid and frame on the same layer.
			gridElement.setDepth(frameElement.getDepth());
			updateGridBounds();
			addChild(gridElement);
		}
		createElementsFromDiagram(diagram);
		refreshDepths();
	}

	/**
	 * Creates a figure for each presentation in the diagram and removes those that have neither a
	 * diagram nor a model element.
	 */
	@SuppressWarnings("unchecked")
	private void createElementsFromDiagram(UMLDiagram diagram) {
		List<Presentation> list = diagram.getPresentations();
		for (int i = 0; i < list.size(); i++) {
			Presentation p = list.get(i);
			if (p.getDiagram() == null && p.getModelElement() == null) {
				// drop presentations that belong to nothing
				diagram.removePresentation(p);
				// Stepping back keeps the presentation that moves into the removed slot from being
				// skipped, which holds as long as the list reflects the removal.
				i--;
				continue;
			}
			createElement(p);
		}
	}

	public void addListener(DiagramListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DiagramListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Synchronized on this view; listeners are called by index in registration order.
	 */
	public synchronized void fireDiagramViewChanged( DiagramEvent e) {
		for (int i = 0; i < listeners.size(); i++) {
			DiagramListener listener = listeners.get(i);
			listener.diagramViewChanged(e);
		}
	}


	/**
	 * Re-reads the frame-visibility preference and applies it to the frame.
	 */
	public void handleNotification( Notifier notifier, Object o) {
		if (PreferenceStore.instance != null) {
			boolean visible = PreferenceStore.instance.getBoolean("basic.diagram_frame_visibility");
			frameElement.setVisible(visible);
		}
	}


	/**
	 * Frame geometry stands for the diagram's own position and size.
	 */
	public double getX() {
		return frameElement.getX();
	}


	public double getY() {
		return frameElement.getY();
	}


	public double getWidth() {
		return frameElement.getWidth();
	}


	public double getHeight() {
		return frameElement.getHeight();
	}

	/**
	 * Passes the current bounds and the list to computeBounds and moves the frame to the result.
	 * An empty list leaves the bounds untouched, but the grid is always re-synced.
	 */
	public void updateBounds(List<DiagramElement> list) {
		if (list.size() > 0) {
			diagramBounds = GeometryUtil.computeBounds(diagramBounds, list);
			frameElement.setBounds(diagramBounds);
		}
		updateGridBounds();
	}

	public void updateGridVisibility() {
		// Reads the grid preference each time, so a change in preferences shows on the next call.
		boolean visible = PreferenceStore.instance.getBoolean("grid.diagram_visibility");
		gridElement.setVisible(visible);
	}

	public void updateGridBounds() {
		gridElement.setBounds(diagramBounds);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isElementsVisible() {
		return elementsVisible;
	}

	/**
	 * Applies at once to every BaseNodeView child; figures created afterward still take their
	 * visibility from sharedDepth && editable.
	 */
	public void setElementsVisible(boolean visible) {
		elementsVisible = visible;
		List<ChildFigure> list = getChildren();
		for (int i = 0; i < list.size(); i++) {
			ChildFigure e = list.get(i);
			if (e instanceof BaseNodeView) {
				BaseNodeView ve = (BaseNodeView) e;
				ve.setElementVisible(visible);
			}
		}
	}

	public void setSharedDepth(boolean sharedDepth) {
		this.sharedDepth = sharedDepth;
	}

	public boolean isSharedDepth() {
		return sharedDepth;
	}

	/**
	 * Counts every child, including the frame at maximum depth.
	 */
	public int getMinDepth() {
		return minDepthOf(getChildren());
	}

	/**
	 * Returns Integer.MAX_VALUE for an empty list.
	 */
	protected int minDepthOf(List<ChildFigure> list) {
		int mindepth = Integer.MAX_VALUE;
		for (int i = 0; i < list.size(); i++) {
			mindepth = Math.min(mindepth, list.get(i)
					.getDepth());
		}
		return mindepth;
	}

	/**
	 * Returns Integer.MIN_VALUE for an empty array.
	 */
	protected int maxDepthOf(ChildFigure[] list) {
		int maxdepth = Integer.MIN_VALUE;
		for (int i = 0; i < list.length; i++) {
			maxdepth = Math.max(maxdepth, list[i].getDepth());
		}
		return maxdepth;
	}

	public ChildFigure getFrameElement() {
		return frameElement;
	}

	/**
	 * False before any bounds exist. An empty area counts as contained, and otherwise the bounds
	 * are wrapped in a temporary BadgeFigure to reuse its containment test.
	 */
	public boolean containsBounds( Area t) {
		if (diagramBounds == null) {
			return false;
		}
		BadgeFigure center = new BadgeFigure(diagramBounds);
		if (t.isEmpty() || center.containsBounds(t)) {
			return true;
		}
		return false;
	}

	public GridFigure getGridElement() {
		return gridElement;
	}

	/**
	 * Replaces the reference only; the new grid is not added as a child here.
	 */
	public void setGridElement(GridFigure gridElement) {
		this.gridElement = gridElement;
	}

	public Area getBounds() {
		return diagramBounds;
	}

	/**
	 * The frame and grid keep their old bounds until updateBounds or updateGridBounds runs.
	 */
	public void setBounds(Area diagramBounds) {
		this.diagramBounds = diagramBounds;
	}


	/**
	 * Returns the BaseNodeView children in child order.
	 */
	protected List<ChildFigure> viewElements() {
		List<ChildFigure> list = new ArrayList<ChildFigure>();
		for (int i = 0; i < getChildren().size(); i++) {
			Object o = getChildren().get(i);
			if (o instanceof BaseNodeView) {
				list.add((ChildFigure) o);
			}
		}
		return list;
	}


	@Override
	public void refreshChild(ChildFigure e) {
		super.refreshChild(e);
	}


	/**
	 * Unlinks figures from presentations before detaching, then clears the diagram, model and
	 * controller. The static registry is left alone, so release must still balance each acquire.
	 */
	public void dispose() {
		removeAllElements();
		detach();
		setDiagram(null);
		setModel(null);
		setController(null);
	}

	/**
	 * Overridable factory used by createElementFor for ports.
	 */
	protected PortView createPortElement(PortPresentation p) {
		return new PortView(p);
	}

	/**
	 * Overridable factory used by createElementFor for parts.
	 */
	protected PartFigure createPartElement(PartPresentation p) {
		return new PartFigure(p);
	}

	/**
	 * Overridable factory for classifiers whose model is not a Behavior.
	 */
	protected ClassifierNodeView createClassifierElement( ClassifierPresentation p) {
		return new ClassifierNodeView(p);
	}

	/**
	 * Overridable factory for instance specifications.
	 */
	protected InstanceSpecificationNode createInstanceElement( InstanceSpecificationPresentation p) {
		return new InstanceSpecificationNode(p);
	}

	/**
	 * Returns the relation editors placed before the given editor.
	 */
	public List<RelationEditor> relationEditorsBefore( RelationEditor ce) {
		List<RelationEditor> list = new ArrayList<RelationEditor>();
		// When the editor is not a child, indexOf gives -1 and the result is empty.
		int row = children.indexOf(ce);
		for (int i = 0; i < row; i++) {
			Object o = children.get(i);
			if (o instanceof RelationEditor) {
				list.add((RelationEditor) o);
			}
		}
		return list;
	}

	/**
	 * Returns the rectangles of the elements placed before the given editor.
	 */
	public List<RectPresentation> rectanglesBefore( RelationEditor ce) {
		List<RectPresentation> list = new ArrayList<RectPresentation>();
		// Children before the editor are scanned in order. An editor that is not a child gives an
		// empty list, and each ChildFigure's model is cast to PresentationModel.
		int row = children.indexOf(ce);
		for (int i = 0; i < row; i++) {
			Object o = children.get(i);
			if (o instanceof ChildFigure) {
				PresentationModel model = (PresentationModel) (((ChildFigure) o)
						.getModel());
				if (model != null) {
					Presentation pe = model.getPresentation();
					if (pe instanceof RectPresentation) {
						list.add((RectPresentation) pe);
					}
				}
			}
		}
		return list;
	}

	/**
	 * With null params every relation editor is refreshed, because the threshold is
	 * Integer.MAX_VALUE. Otherwise only the path presentations among params are passed to
	 * DepthUtil.getMinDepth. Example: if that yields 3, editors at depths 2 and 3 are refreshed
	 * and one at 4 is not.
	 */
	public void updateDepths(final List<Presentation> params) {
		int minDepth = params == null ? Integer.MAX_VALUE : DepthUtil
				.getMinDepth(params.stream()
						.filter(p -> p instanceof PathPresentation)
						.map(e -> ((PathPresentation) e))
						.collect(Collectors.toList()));
		// refresh the relation editors that are not deeper than the given paths
		children
				.stream()
				.filter(c -> c instanceof RelationEditor)
				.filter(c -> ((RelationEditor) c).getDepth() <= minDepth)
				.forEach(editor -> ((RelationEditor) editor).updateDepth());
	}

	private void refreshDepths() {
		// Passing null refreshes every relation editor.
		updateDepths(null);
	}

	/**
	 * Notifies the listeners that this diagram view changed.
	 */
	public void fireDiagramChanged() {
		// Reuses the single event created in the constructor or in initialize.
		fireDiagramViewChanged(diagramEvent);
	}

}
