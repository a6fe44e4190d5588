package net.dalvavo.jmodel;

/**
 * An output pin.
 */
public class OutputPinPresentation extends PinPresentation {
}
