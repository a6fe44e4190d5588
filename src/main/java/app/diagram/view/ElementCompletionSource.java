/*
 * Builds completion sources for model element text fields, choosing the kind from the global
 * EditMode flags at the moment createSource is called. Every kind fills its list through
 * collectEntries: built-in types first, then candidates from the project's model index, narrowed
 * to the context element's host when one is found. Filtering applies the base filter and then a
 * case-insensitive prefix match on item names. The context element is a field of the shared
 * instance, written by createSource and read only when a source collects, so every source from
 * this factory sees the element passed to the latest createSource call.
 */
package app.diagram.view;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.jmodel.ScopedModelIndex;
import net.dalvavo.jmodel.EditMode;
import net.dalvavo.jmodel.PresentationModel;
import net.dalvavo.jmodel.ModelIndex;
import net.dalvavo.jomt.PrimitiveTemplates;
import net.dalvavo.jomt.jutil.LabelUtil;
import net.dalvavo.jomt.jutil.ContextSwitch;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;

public class ElementCompletionSource implements AssistSourceFactory {

    private static final ElementCompletionSource INSTANCE = new ElementCompletionSource();

    public static AssistSourceFactory getInstance() {
        return INSTANCE;
    }

    protected ElementCompletionSource() {
    }

    /**
     * Keeps its earlier value when createSource receives an object that is not a PresentationModel
     * over an Element, so a previous context carries over into later sources.
     */
    private Element contextElement = null;

    protected AssistSource createElementSource(final boolean isEnabled) {

        // The element, name, type and stereotype sources are built the same way: each collect call
        // rebuilds the candidates from the current model index and context element, and filter
        // narrows the base result by a case-insensitive prefix.
        return new AbstractCompletionSource() {

            protected List<AssistItem> collect(final CompletionContext aContext) {
                List<AssistItem> ret = new ArrayList<AssistItem>();
                List<Object> entries = new ArrayList<Object>();
                PrimitiveTemplates.getInstance();
                collectEntries(aContext, entries, ret);
                return ret;
            }

            @Override
            protected List<AssistItem> filter(final String aText, final List<AssistItem> aList) {
                return filterByPrefix(aText, super.filter(aText, aList));
            }
        };
    }

    protected AssistSource createNameSource(final boolean isEnabled) {

        return new AbstractCompletionSource() {

            protected List<AssistItem> collect(final CompletionContext aContext) {
                List<AssistItem> ret = new ArrayList<AssistItem>();
                List<Object> entries = new ArrayList<Object>();
                PrimitiveTemplates.getInstance();
                collectEntries(aContext, entries, ret);
                return ret;
            }

            @Override
            protected List<AssistItem> filter(final String aText, final List<AssistItem> aList) {
                return filterByPrefix(aText, super.filter(aText, aList));
            }
        };
    }

    protected AssistSource createTypeSource(final boolean isEnabled) {

        return new AbstractCompletionSource() {

            protected List<AssistItem> collect(final CompletionContext aContext) {
                List<AssistItem> ret = new ArrayList<AssistItem>();
                List<Object> entries = new ArrayList<Object>();
                PrimitiveTemplates.getInstance();
                collectEntries(aContext, entries, ret);
                return ret;
            }

            @Override
            protected List<AssistItem> filter(final String aText, final List<AssistItem> aList) {
                return filterByPrefix(aText, super.filter(aText, aList));
            }
        };
    }

    protected AssistSource createStereotypeSource(final boolean isEnabled) {

        return new AbstractCompletionSource() {

            protected List<AssistItem> collect(final CompletionContext aContext) {
                List<AssistItem> ret = new ArrayList<AssistItem>();
                List<Object> entries = new ArrayList<Object>();
                PrimitiveTemplates.getInstance();
                collectEntries(aContext, entries, ret);
                return ret;
            }

            @Override
            protected List<AssistItem> filter(final String aText, final List<AssistItem> aList) {
                return filterByPrefix(aText, super.filter(aText, aList));
            }
        };
    }

    protected AssistSource createKeywordSource(final boolean isEnabled) {

        return new AbstractCompletionSource() {

            protected List<AssistItem> collect(final CompletionContext aContext) {
                List<AssistItem> ret = new ArrayList<AssistItem>();
                List<Object> entries = new ArrayList<Object>();
                PrimitiveTemplates tm = PrimitiveTemplates.getInstance();

                if (!EditMode.isNameMode() && !EditMode.isTypeMode() && !EditMode.isElementMode() && !EditMode.isStereotypeMode()) {
                    if (isEnabled) {
                        String[] templates = tm.getEmptyTemplates();
                        for (int i = 0; i < templates.length; i++) {
                        }
                    }
                }
                collectEntries(aContext, entries, ret);
                return ret;
            }

            @Override
            protected List<AssistItem> filter(final String aText, final List<AssistItem> aList) {
                return filterByPrefix(aText, super.filter(aText, aList));
            }
        };
    }

    /**
     * @param aContext AssistContext
     * @param aEntries a list to show candidates
     * @param ret a list of AssistItems
     */
    protected void collectEntries(final CompletionContext aContext, final List<Object> aEntries, final List<AssistItem> ret) {

        // Built-in types are added first, so they head the list ahead of model candidates;
        // aEntries is appended to, not cleared, so anything a caller already put in it is
        // converted as well.
        aEntries.addAll(BuiltinTypes.getTypes(null));
        ModelIndex env = ProjectAccessor.INSTANCE.getProject().modelIndex;
        if (env instanceof ScopedModelIndex) {
            ScopedModelIndex ic = (ScopedModelIndex) env;
            // ContextSwitch maps the context element to the host whose candidates apply; a null
            // result falls back to every candidate in the index, as does an index that is not
            // scoped.
            ComposeHost contextArtifact = (ComposeHost) new ContextSwitch(env).doSwitch(contextElement);
            if (contextArtifact != null) {
                aEntries.addAll(ic.getCandidatesIn(contextArtifact));
            } else {
                aEntries.addAll(env.getAllCandidates());
            }
        } else {
            aEntries.addAll(env.getAllCandidates());
        }

        // convert list of internal objects to AssistItem list.
        for (Object entry : aEntries) {
            // Entries whose label is null are dropped without an item.
            String template = LabelUtil.toLabel(entry);
            if (null != template) {
                // With no hyphen at all, the full label is used for both text arguments of the
                // item.
                if (0 > template.indexOf('-')) {
                    ret.add(new AssistItem(template, template, entry));
                } else {
                    // Splits at the first " - " and keeps the trimmed head as the first argument
                    // and the full label as the second, so "Order - entity" gives "Order" and
                    // "Order - entity", while "a-b" has no " - " and its head is the whole "a-b".
                    String display = template.split(" - ", 2)[0];
                    ret.add(new AssistItem(display.trim(), template, entry));
                }
            }
        }
    }

    @Override
    public AssistSource createSource(final Object obj) {
        if (obj instanceof PresentationModel) {
            PresentationModel model = (PresentationModel) obj;
            EObject o = model.getModelElement();
            if (o instanceof Element) {
                contextElement = (Element) o;
            }
        }

        // Modes are tested in the order element, name, type, stereotype, and the first one set
        // decides; the last branch covers the case where none is set and yields a keyword source.
        if (EditMode.isElementMode()) {
            return createElementSource(true);
        } else if (EditMode.isNameMode()) {
            return createNameSource(true);
        } else if (EditMode.isTypeMode()) {
            return createTypeSource(true);
        } else if (EditMode.isStereotypeMode()) {
            return createStereotypeSource(true);
        } else if (!EditMode.isNameMode() && !EditMode.isTypeMode() && !EditMode.isElementMode() && !EditMode.isStereotypeMode()) {
            return createKeywordSource(true);
        }

        return null;
    }

    /**
     * create new list by filtering given aList with prefix aString
     * 
     * @param aString prefix
     * @param aList a list of AssistItems
     * @return new list by filtering given aList with prefix aString
     */
    private static List<AssistItem> filterByPrefix(final String aString, final List<AssistItem> aList) {
        // Builds a new list and leaves aList untouched; null entries and items with null or empty
        // names are dropped, and the rest are kept when their name starts with aString ignoring
        // case, so "str" keeps "String". An empty aString keeps every named item, and aString must
        // not be null.
        List<AssistItem> ret = new ArrayList<AssistItem>();
        for (int i = 0; i < aList.size(); i++) {
            AssistItem entry = aList.get(i);
            if (null == entry) {
                continue;
            }
            String name = entry.getName();
            if (null == name || name.equalsIgnoreCase("")) {
                continue;
            }
            if (name.toLowerCase().startsWith(aString.toLowerCase())) {
                ret.add(entry);
            }
        }
        return ret;
    }

    private static boolean containsAttribute(final List<?> aList, final Classifier aClassifier) {

        int len = aList.size();
        for (int i = 0; i < len; i++) {
            Object elem = aList.get(i);
            if (elem instanceof AttributeCandidate) {
            }
        }

        return false;
    }
}
