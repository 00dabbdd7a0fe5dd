/*
 * Acts as both renderer and editor of a table column, handing out one button per row that is
 * created on first use. The same button therefore paints and edits its row and keeps its enabled
 * state. A click stops editing, then calls every handler with the row and the column the editor
 * last recorded.
 */
package se.ixtetia.wmultra.customcomponents;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import se.ixtetia.wmultra.WMultraBase;

/**
 * A button in each row of a table column, disabled until setEnabled enables its row. A press
 * tells the handlers the row and column.
 */
@SuppressWarnings("serial")
public class TableButton extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

	public interface TableButtonPressedHandler {
		void onButtonPress(int row, int column);
	}

	private final List<TableButtonPressedHandler> handlers = new ArrayList<>();
	private final Hashtable<Integer, JButton> itsButtons = new Hashtable<>();
	/**
	 * Set whenever editing starts and read when a click reaches the handlers.
	 */
	private int itsColumn;

	public void addHandler(TableButtonPressedHandler handler) {
		handlers.add(handler);
	}

	/**
	 * Creates the row's button if it is missing, so a row can be enabled before it is first shown.
	 */
	public void setEnabled(int row, boolean isEnabled) {
		getButton(row).setEnabled(isEnabled);
	}

	private JButton getButton(final int row) {
		JButton aButton = itsButtons.get(row);
		if (aButton == null) {
			aButton = new JButton(WMultraBase.getResourceBundleString("LOGIN"));
			aButton.setEnabled(false);
			// The row is fixed when the button is made, while the column is read at click time.
			aButton.addActionListener(evt -> {
				// Editing ends before the handlers run, so they act on a table that is no longer
				// editing.
				fireEditingStopped();
				for (TableButtonPressedHandler handler : handlers) {
					handler.onButtonPress(row, itsColumn);
				}
			});
			itsButtons.put(row, aButton);
		}
		return aButton;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
		return getButton(row);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
		itsColumn = column;
		return getButton(row);
	}

	@Override
	public Object getCellEditorValue() {
		// JTable writes this value to the model when editing stops, so the cell receives null.
		return null;
	}
}
