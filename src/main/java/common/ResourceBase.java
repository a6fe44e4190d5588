package common;

import java.io.Serializable;

/**
 * A bundle of strings named after its class, that a subclass resolves keys in.
 */
@SuppressWarnings("serial")
public abstract class ResourceBase extends StringBundle implements Serializable {

    /**
     * Subclasses decide how a key is resolved; both methods are abstract here.
     */
    public abstract String resolveString(String key);

    public abstract String resolve(String key);
}
