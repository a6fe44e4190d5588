package net.dalvavo.jmodel;

/**
 * An input pin.
 */
public class InputPinPresentation extends PinPresentation {
}
