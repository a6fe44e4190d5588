package net.dalvavo.jmodel;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.golf.geom2D.Area;

import org.eclipse.uml2.uml.Actor;
import org.eclipse.uml2.uml.Behavior;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.DataType;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Enumeration;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.PrimitiveType;
import org.eclipse.uml2.uml.ClassifierTemplateParameter;
import org.eclipse.uml2.uml.Image;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.TemplateParameter;

/**
 * A classifier shown as a box.
 */
public class ClassifierPresentation extends LabelPresentation {

    /**
     * The object area is set without a change event, and the given Area is stored as passed.
     */
    private Area objectArea = new Area();

    /**
     * The area that an object drawn over the box's top takes, empty when there is none.
     */
    public Area getObjectArea() {
        return objectArea;
    }

    public void setObjectArea(Area objectArea) {
        this.objectArea = objectArea;
    }

    private boolean attributesVisible = true;
    private boolean operationsVisible = true;
    /**
     * The icon column, name wrapping and vertical template list all start off.
     */
    private boolean iconColumnShown;
    private boolean nameVisible = true;
    private boolean nameWrapping;
    private boolean templateVisible = true;
    private boolean templateVertical;
    private ClassifierPresentation partner;

    /**
     * Whether the attribute compartment is shown.
     */
    public boolean isAttributesVisible() {
        return attributesVisible;
    }

    public void setAttributesVisible(boolean attributesVisible) {
        boolean old = this.attributesVisible;
        this.attributesVisible = attributesVisible;
        fireChange("attributesVisible", old, attributesVisible);
    }

    /**
     * Whether the operation compartment is shown.
     */
    public boolean isOperationsVisible() {
        return operationsVisible;
    }

    public void setOperationsVisible(boolean operationsVisible) {
        boolean old = this.operationsVisible;
        this.operationsVisible = operationsVisible;
        fireChange("operationsVisible", old, operationsVisible);
    }

    /**
     * Whether the members are listed with a column of visibility icons.
     */
    public boolean isIconColumnShown() {
        return iconColumnShown;
    }

    public void setIconColumnShown(boolean iconColumnShown) {
        boolean old = this.iconColumnShown;
        this.iconColumnShown = iconColumnShown;
        fireChange("iconColumnShown", old, iconColumnShown);
    }

    /**
     * Whether the name is shown.
     */
    public boolean isNameVisible() {
        return nameVisible;
    }

    public void setNameVisible(boolean nameVisible) {
        boolean old = this.nameVisible;
        this.nameVisible = nameVisible;
        fireChange("nameVisible", old, nameVisible);
    }

    /**
     * Whether the name wraps at the width of the box.
     */
    public boolean isNameWrapping() {
        return nameWrapping;
    }

    public void setNameWrapping(boolean nameWrapping) {
        boolean old = this.nameWrapping;
        this.nameWrapping = nameWrapping;
        fireChange("nameWrapping", old, nameWrapping);
    }

    /**
     * Whether the box of template parameters is shown.
     */
    public boolean isTemplateVisible() {
        return templateVisible;
    }

    public void setTemplateVisible(boolean templateVisible) {
        boolean old = this.templateVisible;
        this.templateVisible = templateVisible;
        fireChange("templateVisible", old, templateVisible);
    }

    /**
     * Whether the template parameters are listed one below the other.
     */
    public boolean isTemplateVertical() {
        return templateVertical;
    }

    public void setTemplateVertical(boolean templateVertical) {
        boolean old = this.templateVertical;
        this.templateVertical = templateVertical;
        fireChange("templateVertical", old, templateVertical);
    }

    /**
     * The presentation paired with this one (the class box of an association class and its association line), or null.
     */
    public ClassifierPresentation getPartner() {
        return partner;
    }

    public void setPartner(ClassifierPresentation partner) {
        ClassifierPresentation old = this.partner;
        this.partner = partner;
        fireChange("partner", old, partner);
    }

    /**
     * Each presentation has one labeler of each kind; widths and heights measure the text they
     * format.
     */
    private final AttributeLabeler attributeLabeler = new AttributeLabeler();
    private final OperationLabeler operationLabeler = new OperationLabeler();

    public AttributeLabeler getAttributeLabeler() {
        return attributeLabeler;
    }

    public OperationLabeler getOperationLabeler() {
        return operationLabeler;
    }

    /**
     * The width of the widest attribute text.
     */
    public double getAttributesWidth() {
        double width = 0;
        for (Property attribute : ClassifierPresentationUtil.getAttributes(this)) {
            // The measured text is the whole line, including the visibility mark, multiplicity and
            // default.
            width = Math.max(width, getTextWidth(attributeLabeler.format(this, attribute)));
        }
        return width;
    }

    /**
     * The width of the widest operation text.
     */
    public double getOperationsWidth() {
        double width = 0;
        for (Operation operation : ClassifierPresentationUtil.getOperations(this)) {
            width = Math.max(width, getTextWidth(operationLabeler.format(this, operation)));
        }
        return width;
    }

    public double getMemberHeight(Property attribute) {
        return getTextHeight(attributeLabeler.format(this, attribute));
    }

    public double getMemberHeight(Operation operation) {
        return getTextHeight(operationLabeler.format(this, operation));
    }

    /**
     * The keyword of the kind of classifier, written with the stereotypes above the name
     * (interface, enumeration, primitive, dataType, actor in box notation, and a behavior's kind
     * such as activity or stateMachine); null for a class and the other kinds.
     */
    public String getKeyword() {
        Element element = getModelElement();
        if (element instanceof Behavior) {
            // The metaclass name with its first letter lowered, for example "StateMachine" gives
            // "stateMachine".
            String kind = element.eClass().getName();
            return Character.toLowerCase(kind.charAt(0)) + kind.substring(1);
        } else if (element instanceof Actor && getNotation() == NOTATION_BOX) {
            return "actor";
        } else if (element instanceof Interface) {
            return "interface";
        } else if (element instanceof Enumeration) {
            return "enumeration";
        } else if (element instanceof PrimitiveType) {
            return "primitive";
        } else if (element instanceof DataType) {
            return "dataType";
        }
        return null;
    }

    /**
     * The keyword and the applied stereotypes, for example "«interface, remote»".
     */
    @Override
    public String getStereotypeText() {
        String text = super.getStereotypeText();
        String keyword = getKeyword();
        if (keyword == null) {
            return text;
        }
        // The opening guillemet of the stereotype text is dropped so the keyword joins it.
        // "«remote»" gives "«interface, remote»", and empty text gives "«interface»".
        return text.isEmpty() ? "«" + keyword + "»" : "«" + keyword + ", " + text.substring(1);
    }

    /**
     * The icons of the applied stereotypes that have one.
     */
    public List<Image> getStereotypeIcons() {
        List<Image> icons = new ArrayList<Image>();
        if (getModelElement() != null) {
            for (Stereotype stereotype : getModelElement().getAppliedStereotypes()) {
                // Stereotypes without icons add nothing; the icons follow the order of the applied
                // stereotypes.
                icons.addAll(stereotype.getIcons());
            }
        }
        return icons;
    }

    /**
     * The area of the node in icon notation: the icon with the name under it, which ends at the
     * area's bottom (the presentation's bounds).
     */
    public Area getIconBounds() {
        // Icon notation uses the presentation's bounds as they are.
        return getBounds();
    }

    /**
     * The box of the template parameters: over the top right corner of the classifier, as wide
     * and high as the parameter texts with 4 of padding; empty when there are none.
     */
    public Area getTemplateBounds() {
        List<String> texts = new ArrayList<String>();
        if (getModelElement() instanceof Classifier
                && ((Classifier) getModelElement()).getOwnedTemplateSignature() != null) {
            for (TemplateParameter parameter : ((Classifier) getModelElement()).getOwnedTemplateSignature()
                    .getOwnedParameters()) {
                // Only classifier template parameters are listed; other parameters are skipped.
                if (parameter instanceof ClassifierTemplateParameter) {
                    StringBuilder text = new StringBuilder();
                    for (String part : ClassifierPresentationUtil.getParameterParts((ClassifierTemplateParameter) parameter)) {
                        // Null parts are left out, so an unconstrained parameter is just its name.
                        if (part != null) {
                            text.append(part);
                        }
                    }
                    texts.add(text.toString());
                }
            }
        }
        if (texts.isEmpty() || !templateVisible) {
            // Hidden or without parameters, the box is zero-size at the top right corner, so
            // callers still get a position.
            return new Area(getRightX(), getTop(), 0, 0);
        }
        String joined = templateVertical ? String.join("\n", texts) : String.join(", ", texts);
        double width = getTextWidth(joined) + 8;
        double height = getTextHeight(joined) + 8;
        // The box is centred on the top right corner. Text 40 wide and 12 high gives a 48 by 20
        // box starting 24 left of the right edge and 10 above the top.
        return new Area(getRightX() - width / 2, getTop() - height / 2, width, height);
    }

    /**
     * The template box with a margin of 4 around it.
     */
    public Area getTemplateOuterBounds() {
        Area bounds = getTemplateBounds();
        // A zero-size box still gives an 8 by 8 area around the corner.
        return new Area(bounds.x - 4, bounds.y - 4, bounds.width + 8, bounds.height + 8);
    }

    /**
     * The relations on the diagram that start or end at this classifier.
     */
    public List<Presentation> getRelations() {
        List<Presentation> relations = new ArrayList<Presentation>();
        if (getDiagram() != null) {
            for (Presentation presentation : getDiagram().getPresentations()) {
                // A self relation is listed once, because each presentation is visited once.
                if (presentation instanceof BinaryRelationPresentation
                        && (((BinaryRelationPresentation) presentation).getSource() == this
                                || ((BinaryRelationPresentation) presentation).getTarget() == this)) {
                    relations.add(presentation);
                }
            }
        }
        return relations;
    }
}
