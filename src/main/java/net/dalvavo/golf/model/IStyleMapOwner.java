package net.dalvavo.golf.model;

import java.util.Map;

/**
 * Owns a map of style entries kept under string keys.
 */
public interface IStyleMapOwner {

    /**
     * Both the keys and the values of the entries are strings.
     */
    Map<String, String> getStyleMap();
}
