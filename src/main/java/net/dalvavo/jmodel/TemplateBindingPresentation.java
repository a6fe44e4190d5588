package net.dalvavo.jmodel;

/**
 * A template binding with its binding label.
 */
public class TemplateBindingPresentation extends PathPresentation {
}
