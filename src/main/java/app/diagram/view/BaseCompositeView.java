/*
 * Gives a data type view its relation label key and drop-down items; setClassTools stores the
 * items in a static field, so all instances share the last array.
 */
package app.diagram.view;

import net.dalvavo.jmodel.DataTypePresentation;

public class BaseCompositeView extends ClassifierNodeView {

	private static Object[] dropDownItems;

	public BaseCompositeView(DataTypePresentation p) {
		super(p);
	}

	@Override
	protected String getRelationLabelKey() {
		return "diagramview.button.data_type.drop_down_relation";
	}

	protected Object[] getDropDownItems() {
		return dropDownItems;
	}

	@Override
	public void setClassTools(Object[] classTools) {
		dropDownItems = classTools;
	}
}
