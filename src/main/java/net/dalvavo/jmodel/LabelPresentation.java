package net.dalvavo.jmodel;

import app.diagram.view.ConstraintUtil;
import app.diagram.view.LabelTexts;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.dalvavo.golf.geom2D.Point2;
import net.dalvavo.golf.widget.Insets;
import net.dalvavo.jmodel.impl.LabelFormatter;

import org.eclipse.uml2.uml.ActivityEdge;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Extend;
import org.eclipse.uml2.uml.Include;
import org.eclipse.uml2.uml.InformationFlow;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.MessageSort;
import org.eclipse.uml2.uml.MultiplicityElement;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.StateInvariant;
import org.eclipse.uml2.uml.TemplateBinding;
import org.eclipse.uml2.uml.TemplateParameterSubstitution;
import org.eclipse.uml2.uml.Transition;
import org.eclipse.uml2.uml.Usage;
import org.eclipse.uml2.uml.ValueSpecification;

/**
 * A presentation that shows a text: a free label attached to the presentation that it names, or
 * a node drawn as a box, an icon or an image with its name, stereotypes and title.
 */
public class LabelPresentation extends RectPresentation {

    /** The node is drawn as a box with its name inside. */
    public static final int NOTATION_BOX = 0;
    /** The node is drawn as its icon with the name below. */
    public static final int NOTATION_ICON = 1;
    /** The node is drawn as the image of its presentation object. */
    public static final int NOTATION_IMAGE = 2;

    /** The lifeline lives through the whole interaction. */
    public static final int LIFELINE_NORMAL = 0;
    /** The lifeline ends in a destruction. */
    public static final int LIFELINE_DESTROYED = 1;
    /** The lifeline starts at its creation message. */
    public static final int LIFELINE_CREATED = 2;

    /**
     * Null marks a node; a set presentation marks a free label that names it.
     */
    private Presentation attachedPresentation;
    private int notation = NOTATION_BOX;
    private int labelType;
    private int lifelineState = LIFELINE_NORMAL;
    private Message creationMessage;
    private String imageSource;
    private String title;
    private boolean titleVisible;
    /**
     * True by default; the factory turns it off for the free labels it makes.
     */
    private boolean autoSize = true;
    private boolean fixedWidth;
    private boolean ragged;
    private boolean underlineSuppressed;
    /**
     * Binding labels start shown.
     */
    private boolean bindingShown = true;
    private double labelOffset;
    /**
     * Never null: the setter stores a copy and the getter returns one, so a caller's Point2 is
     * never the object held here.
     */
    private Point2 offset = new Point2();

    /**
     * The presentation that the label names, for a free label; null for a node.
     */
    public Presentation getAttachedPresentation() {
        return attachedPresentation;
    }

    public void setAttachedPresentation(Presentation attachedPresentation) {
        Presentation old = this.attachedPresentation;
        this.attachedPresentation = attachedPresentation;
        fireChange("attachedPresentation", old, attachedPresentation);
    }

    /**
     * NOTATION_BOX, NOTATION_ICON or NOTATION_IMAGE (kinds may add their own).
     */
    public int getNotation() {
        return notation;
    }

    public void setNotation(int notation) {
        int old = this.notation;
        this.notation = notation;
        fireChange("notation", old, notation);
    }

    /**
     * Whether the labels of the node's bindings are shown.
     */
    public boolean isBindingShown() {
        return bindingShown;
    }

    public void setBindingShown(boolean bindingShown) {
        boolean old = this.bindingShown;
        this.bindingShown = bindingShown;
        fireChange("bindingShown", old, bindingShown);
    }

    /**
     * The x of the vertical line through the middle of the node (a lifeline's line).
     */
    public double getLineX() {
        // For example, a left edge at 100 and a width of 40 give 120.
        return getLeftX() + getWidth() / 2;
    }

    /**
     * The kind of text the label holds; 1 is a label whose text may describe a shape.
     */
    public int getLabelType() {
        return labelType;
    }

    public void setLabelType(int labelType) {
        int old = this.labelType;
        this.labelType = labelType;
        fireChange("labelType", old, labelType);
    }

    /**
     * LIFELINE_NORMAL, LIFELINE_DESTROYED or LIFELINE_CREATED.
     */
    public int getLifelineState() {
        return lifelineState;
    }

    public void setLifelineState(int lifelineState) {
        int old = this.lifelineState;
        this.lifelineState = lifelineState;
        fireChange("lifelineState", old, lifelineState);
    }

    /**
     * The message that creates the lifeline: the one set, otherwise the create message of the
     * interaction that ends on the lifeline; null when there is none.
     */
    public Message getCreationMessage() {
        // An explicitly set message wins. For anything other than a lifeline the field is returned
        // as it is, which may be null.
        if (creationMessage != null || !(getModelElement() instanceof Lifeline)) {
            return creationMessage;
        }
        Lifeline lifeline = (Lifeline) getModelElement();
        Interaction interaction = lifeline.getInteraction();
        // A lifeline outside any interaction has no messages to search.
        if (interaction == null) {
            return null;
        }
        for (Message message : interaction.getMessages()) {
            // The first match in message order wins. Only create messages whose receive event is
            // an occurrence covering this lifeline count.
            if (message.getMessageSort() == MessageSort.CREATE_MESSAGE_LITERAL
                    && message.getReceiveEvent() instanceof MessageOccurrenceSpecification
                    && ((MessageOccurrenceSpecification) message.getReceiveEvent()).getCovereds()
                            .contains(lifeline)) {
                return message;
            }
        }
        return null;
    }

    public void setCreationMessage(Message creationMessage) {
        Message old = this.creationMessage;
        this.creationMessage = creationMessage;
        fireChange("creationMessage", old, creationMessage);
    }

    /**
     * Where the image of the image notation is read from: the source set, else the location of the
     * stereotype icon that {@link #getImage} gives.
     */
    public String getImageSource() {
        // With a source set, super.getImage is not asked and that source is returned. Without one,
        // the stereotype icon's location is returned, or null when there is no icon.
        org.eclipse.uml2.uml.Image icon = imageSource == null ? super.getImage() : null;
        return icon == null ? imageSource : icon.getLocation();
    }

    /**
     * The image of the image notation: the one at the image source when one is set, else the
     * stereotype icon.
     */
    @Override
    public org.eclipse.uml2.uml.Image getImage() {
        if (imageSource == null) {
            return super.getImage();
        }
        // Built fresh on every call and belonging to no model; changing it does not change
        // imageSource.
        org.eclipse.uml2.uml.Image image = org.eclipse.uml2.uml.UMLFactory.eINSTANCE.createImage();
        image.setLocation(imageSource);
        return image;
    }

    public void setImageSource(String imageSource) {
        String old = this.imageSource;
        this.imageSource = imageSource;
        fireChange("imageSource", old, imageSource);
    }

    /**
     * The title shown above the stereotypes, or null.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        String old = this.title;
        this.title = title;
        fireChange("title", old, title);
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public void setTitleVisible(boolean titleVisible) {
        boolean old = this.titleVisible;
        this.titleVisible = titleVisible;
        fireChange("titleVisible", old, titleVisible);
    }

    /**
     * The height of the title; 0 without one.
     */
    public double getTitleHeight() {
        // A null or empty title takes no height.
        return title == null || title.isEmpty() ? 0 : getTextHeight(title);
    }

    public double getTitleWidth() {
        return title == null ? 0 : getTextWidth(title);
    }

    /**
     * The height of the heading above the name: the stereotypes.
     */
    public double getHeaderHeight() {
        return getStereotypeHeight();
    }

    /**
     * The text that the kind's view shows: an activity edge's weight on its weight label; an end's
     * multiplicity on a multiplicity label, as "0..*"; a transition's triggers, guard and effect,
     * as "pay [paid] / ship"; an activity edge's name and guard, as "pay [paid]"; a comment's
     * body; a constraint's or a state invariant's specification in braces, when they have one,
     * bare on a relation's other labels, whose view adds the braces; «include», «extend», «use»,
     * «flow» for those relations; «bind» and the substitutions for a template binding, as
     * "«bind» &lt;T -&gt; Item&gt;"; otherwise the name.
     */
    @Override
    protected String getDefaultLabel() {
        Element element = getModelElement();
        Presentation owner = getAttachedPresentation();
        // A state invariant's text comes from its invariant constraint. Any other element that is
        // not a Constraint gives "" here, so the braces branch below is skipped.
        Constraint constraint = element instanceof StateInvariant ? ((StateInvariant) element).getInvariant()
                : element instanceof Constraint ? (Constraint) element : null;
        String specification = constraint == null ? "" : ConstraintUtil.getConstraintText(constraint);
        // The branches are tried in order and the first match wins. The weight label goes first
        // because it is found by identity on its owner, whatever its own element is.
        if (owner instanceof ActivityEdgePresentation && ((ActivityEdgePresentation) owner).getWeightLabel() == this) {
            ValueSpecification weight = owner.getModelElement() instanceof ActivityEdge
                    ? ((ActivityEdge) owner.getModelElement()).getWeight() : null;
            // No weight, or a weight without text, shows "".
            return weight == null ? "" : Objects.toString(weight.stringValue(), "");
        } else if (element instanceof MultiplicityElement && owner instanceof PathPresentation
                && ((PathPresentation) owner).getMultiplicityLabels().contains(this)) {
            // The label must be one of its owner's multiplicity labels; the element alone does not
            // select this branch.
            MultiplicityElement end = (MultiplicityElement) element;
            // none while the end has no bounds written, as a new end: its view offers a button then
            return end.getLowerValue() == null && end.getUpperValue() == null ? ""
                    : AttributeLabeler.multiplicityText(end);
        } else if (element instanceof Transition) {
            return LabelFormatter.format(StatePresentation.transitionText((Transition) element)).trim();
        } else if (element instanceof ActivityEdge) {
            return LabelTexts.getNameText((ActivityEdge) element);
        } else if (element instanceof Comment) {
            return Objects.toString(((Comment) element).getBody(), "");
        } else if (!specification.isEmpty()) {
            // Braces are added when the label has no owner or is its owner's name label, so "x >
            // 0" shows "{x > 0}" there and bare on the other labels.
            return owner == null || owner.getNameLabel() == this ? "{" + specification + "}" : specification;
        } else if (element instanceof Include) {
            return "«include»";
        } else if (element instanceof Extend) {
            return "«extend»";
        } else if (element instanceof Usage) {
            return "«use»";
        } else if (element instanceof InformationFlow) {
            return "«flow»";
        } else if (element instanceof TemplateBinding) {
            List<String> substitutions = new ArrayList<String>();
            for (TemplateParameterSubstitution substitution : ((TemplateBinding) element).getParameterSubstitutions()) {
                // A side without a formal, an actual or a name is written as "", for example " ->
                // Item".
                substitutions.add(nameOf(substitution.getFormal() == null ? null
                        : substitution.getFormal().getParameteredElement()) + " -> " + nameOf(substitution.getActual()));
            }
            // No substitutions give "«bind»" alone; two give "«bind» <T -> Item, K -> String>".
            return substitutions.isEmpty() ? "«bind»" : "«bind» <" + String.join(", ", substitutions) + ">";
        }
        return super.getDefaultLabel();
    }

    private static String nameOf(Element element) {
        // Null and elements that are not named give "", never null.
        return element instanceof NamedElement ? Objects.toString(((NamedElement) element).getName(), "") : "";
    }

    /**
     * The properties shown under the name, for example "{abstract}"; "" when there are none.
     */
    public String getPropertyText() {
        if (getModelElement() instanceof Classifier) {
            Classifier classifier = (Classifier) getModelElement();
            // Both flags are checked first so that the combined text wins over either one alone.
            if (classifier.isAbstract() && classifier.isLeaf()) {
                return "{abstract, leaf}";
            } else if (classifier.isAbstract()) {
                return "{abstract}";
            } else if (classifier.isLeaf()) {
                return "{leaf}";
            }
        }
        return "";
    }

    /**
     * The height of the properties under the name; 0 when there are none.
     */
    public double getPropertyAreaHeight() {
        String text = getPropertyText();
        // A classifier that is neither abstract nor leaf, and any other element, takes no height.
        return text.isEmpty() ? 0 : getTextHeight(text);
    }

    /**
     * The top of the name: below the top padding of 4 and the stereotypes.
     */
    public double getNameTop() {
        // For example, a top of 50 and stereotypes 14 high give 68.
        return getTop() + 4 + getStereotypeHeight();
    }

    public double getNameBottom() {
        return getNameTop() + getNameHeight();
    }

    /**
     * The width of the widest text of the node: its label or its stereotypes.
     */
    public double getContentWidth() {
        return Math.max(getLabelWidth(), getStereotypeWidth());
    }

    /**
     * Whether the name fits on one line, that is holds no line break.
     */
    public boolean isSingleLineName() {
        return getLineCount(getName()) == 1;
    }

    /**
     * An automatically sized node follows its text; otherwise its text wraps at its width.
     */
    public boolean isAutoSize() {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize) {
        boolean old = this.autoSize;
        this.autoSize = autoSize;
        fireChange("autoSize", old, autoSize);
    }

    public boolean isFixedWidth() {
        return fixedWidth;
    }

    public void setFixedWidth(boolean fixedWidth) {
        boolean old = this.fixedWidth;
        this.fixedWidth = fixedWidth;
        fireChange("fixedWidth", old, fixedWidth);
    }

    /**
     * A ragged text is aligned to the left instead of centred.
     */
    public boolean isRagged() {
        return ragged;
    }

    public void setRagged(boolean ragged) {
        boolean old = this.ragged;
        this.ragged = ragged;
        fireChange("ragged", old, ragged);
    }

    /**
     * Whether the name of an instance is shown without its underline.
     */
    public boolean isUnderlineSuppressed() {
        return underlineSuppressed;
    }

    public void setUnderlineSuppressed(boolean underlineSuppressed) {
        boolean old = this.underlineSuppressed;
        this.underlineSuppressed = underlineSuppressed;
        fireChange("underlineSuppressed", old, underlineSuppressed);
    }

    /**
     * How far the label is moved down from its usual place.
     */
    public double getLabelOffset() {
        return labelOffset;
    }

    public boolean hasLabelOffset() {
        // Only exactly 0 counts as no offset.
        return labelOffset != 0;
    }

    public void setLabelOffset(double labelOffset) {
        double old = this.labelOffset;
        this.labelOffset = labelOffset;
        fireChange("labelOffset", old, labelOffset);
    }

    /**
     * A copy of how far a free label is moved from the place it is anchored at.
     */
    public Point2 getOffset() {
        return new Point2(offset);
    }

    public void setOffset(Point2 offset) {
        Point2 old = this.offset;
        this.offset = new Point2(offset);
        fireChange("offset", old, offset);
    }

    private int anchor;
    private double headerOffset;
    private boolean autoPositioned = true;

    /**
     * The side of its owner that a free label is anchored at.
     */
    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        int old = this.anchor;
        this.anchor = anchor;
        fireChange("anchor", old, anchor);
    }

    /**
     * How far the header is moved down from the top (a lifeline created later in the interaction).
     */
    public double getHeaderOffset() {
        return headerOffset;
    }

    public void setHeaderOffset(double headerOffset) {
        double old = this.headerOffset;
        this.headerOffset = headerOffset;
        fireChange("headerOffset", old, headerOffset);
    }

    /**
     * Whether a free label follows the place computed for it instead of keeping its own.
     */
    public boolean isAutoPositioned() {
        return autoPositioned;
    }

    public void setAutoPositioned(boolean autoPositioned) {
        boolean old = this.autoPositioned;
        this.autoPositioned = autoPositioned;
        fireChange("autoPositioned", old, autoPositioned);
    }

    /**
     * The height of a line between the stereotypes and the name: 0, the views draw none there.
     */
    public double getSubHeaderHeight() {
        return 0;
    }

    /**
     * Whether the text has the default colour, black.
     */
    public boolean isDefaultColor() {
        // Any other colour, and a null font colour, gives false.
        return Color.BLACK.equals(getFontColor());
    }


    /**
     * The padding around the text, from the style map.
     */
    public Insets getTextPadding() {
        return ViewStyles.getPadding(this);
    }

    /**
     * A label whose position is fixed keeps its place instead of following the computed one.
     */
    public boolean isPositionFixed() {
        // Always the negation of isAutoPositioned, with no field of its own, so setting
        // autoPositioned changes this as well.
        return !isAutoPositioned();
    }
}
