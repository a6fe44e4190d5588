package net.dalvavo.jmodel;

/**
 * A model drawn as a package with a triangle in its tab.
 */
public class ModelPresentation extends PackagePresentation {
}
