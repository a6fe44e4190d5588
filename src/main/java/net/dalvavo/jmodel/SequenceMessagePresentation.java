package net.dalvavo.jmodel;

/**
 * A message between lifelines on a sequence diagram.
 */
public class SequenceMessagePresentation extends PathPresentation {
}
