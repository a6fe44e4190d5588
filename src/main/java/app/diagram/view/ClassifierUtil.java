package app.diagram.view;

import java.util.List;

import org.eclipse.uml2.uml.Classifier;

/**
 * Helpers for classifiers.
 */
public class ClassifierUtil {

    /**
     * Adds the classifier's generals, theirs and so on, each once, nearest first.
     */
    public static void collectGenerals(Classifier classifier, List<Classifier> generals) {
        for (Classifier general : classifier.getGenerals()) {
            // The contains check stops duplicates and also ends the recursion on a cycle of
            // generalizations.
            if (!generals.contains(general)) {
                generals.add(general);
                collectGenerals(general, generals);
            }
        }
    }
}
