package net.dalvavo.emf.common.ecore;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;

/**
 * The identifiers by which commands name model objects.
 */
public final class EcoreIdUtil {

    private EcoreIdUtil() {
    }

    /**
     * The object's id in its XML resource when it has one, otherwise its fragment path within
     * its root; null for null.
     */
    public static String getID(EObject object) {
        if (object == null) {
            return null;
        }
        Resource resource = object.eResource();
        // Only an XML resource can hold ids; any other resource, or none, falls back to the
        // fragment path.
        if (resource instanceof XMLResource) {
            String id = ((XMLResource) resource).getID(object);
            if (id != null) {
                return id;
            }
        }
        // For an object without a resource, the path runs from its topmost container.
        return EcoreUtil.getURI(object).fragment();
    }
}
