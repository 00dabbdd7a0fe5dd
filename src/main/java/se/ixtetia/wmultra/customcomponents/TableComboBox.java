/*
 * Provides one combo box per table row, used both to draw and to edit a cell. Each box lists an
 * empty entry followed by the "user" value of each entry in that row's "loginInfo" array. Boxes
 * are cached by row index, so a row keeps the same box and selection. On a selection, the box's
 * row is looked up in the cache and each registered handler gets the row and the item. removeRow
 * keeps the cache keys matching the rows after a deletion.
 */
package se.ixtetia.wmultra.customcomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("serial")
public class TableComboBox extends AbstractCellEditor implements
        TableCellEditor, TableCellRenderer {

	/**
	 * The row passed is the box's current cache key, so after removeRow it is the shifted
	 * position.
	 */
	public interface TableJComboBoxHandler {
		void onJComboBoxChanged(int rowIndex, Object value);
	}

	private JSONArray itsData;
	private List<TableJComboBoxHandler> handlers;
	private Hashtable<Integer, JComboBox> itsComboBoxes;

	public TableComboBox(JSONArray theAppArray) {

		itsData = theAppArray;
		handlers = new ArrayList<>();
		itsComboBoxes = new Hashtable<>();
	}

	public void addHandler(TableJComboBoxHandler handler) {
		if (handlers != null)
			handlers.add(handler);
	}

	public void removeHandler(TableJComboBoxHandler handler) {
		if (handlers != null)
			handlers.remove(handler);
	}

	/**
	 * This row's cached box is dropped and the boxes of later rows move down one index.
	 */
	public void removeRow(int row) {
		if (itsComboBoxes.containsKey(row))
			itsComboBoxes.remove(Integer.valueOf(row));
		// Keys are moved in ascending order so each box lands in a slot already emptied; with keys
		// 0,1,2,3 and row 1, box 1 is dropped, then 2 becomes 1 and 3 becomes 2.
		List<Integer> aKeys = new ArrayList<>(itsComboBoxes.keySet());
		Collections.sort(aKeys);
		for (Integer aKey : aKeys) {
			if (aKey > row)
				itsComboBoxes.put(aKey - 1, itsComboBoxes.remove(aKey));
		}
	}

	/**
	 * Compares by identity and returns -1 once the box is no longer cached, for example after its
	 * row was removed; the listener then notifies no handler.
	 */
	private int rowOf(Object theBox) {
		for (Map.Entry<Integer, JComboBox> anEntry : itsComboBoxes.entrySet()) {
			if (anEntry.getValue() == theBox)
				return anEntry.getKey();
		}
		return -1;
	}

	@Override
	public Component getTableCellRendererComponent(javax.swing.JTable table,
			Object value, boolean selected, boolean focus, final int row,
			int column) {
		JComboBox aComboBox = null;
		// A cached box is returned unchanged, so the JSON is read only on a row's first render.
		if (itsComboBoxes.containsKey(row)) {
			aComboBox = itsComboBoxes.get(row);
		}
		else {
			aComboBox = new JComboBox();
			aComboBox.setBackground(Color.BLACK);
			aComboBox.setEditable(true);
			aComboBox.setRenderer(new MyComboBoxRenderer());
			aComboBox.setEditor(new MyComboBoxEditor());
			// The empty item is index 0 and the first selection, so a new row starts with no user
			// chosen.
			aComboBox.addItem("");

			// The row index is used directly as the array index, so rows must follow the array's
			// order; a system without "loginInfo" makes iterator() throw a NullPointerException.
			JSONObject aSystem = (JSONObject) itsData.get(row);
			JSONArray aLoginInfos = (JSONArray) aSystem.get("loginInfo");
			Iterator anIterator2 = aLoginInfos.iterator();
			while (anIterator2.hasNext()) {
				JSONObject aLoginInfo = (JSONObject) anIterator2.next();
				aComboBox.addItem(aLoginInfo.get("user"));
			}

			// The row index is looked up from the cache when the event fires. Swing fires one event
			// for the deselected item and one for the newly selected item; only the selection
			// reaches the handlers.
			aComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					int aRow = rowOf(e.getSource());
					if (handlers != null && aRow >= 0 && e.getStateChange() == ItemEvent.SELECTED) {
						for (TableJComboBoxHandler handler : handlers) {
							handler.onJComboBoxChanged(aRow, e.getItem());
						}
					}
				}
			});

			itsComboBoxes.put(row, aComboBox);
		}
		return aComboBox;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean selected, int row, int column) {
		JComboBox aComboBox = null;
		// A box first created here has no items and no listener, and being cached, the renderer
		// also returns it for that row.
		if (itsComboBoxes.containsKey(row)) {
			aComboBox = itsComboBoxes.get(row);
		}
		else {
			aComboBox = new JComboBox();
			aComboBox.setBackground(Color.BLACK);
			aComboBox.setRenderer(new MyComboBoxRenderer());
			aComboBox.setEditor(new MyComboBoxEditor());
			itsComboBoxes.put(row, aComboBox);
		}
		return aComboBox;
	}

	/**
	 * The table is given null as the edited value; selections reach callers only through the
	 * handlers.
	 */
	@Override
	public Object getCellEditorValue() {

		return null;
	}

	/**
	 * Cached boxes are kept, but their listeners then have no handler to call.
	 */
	public void dispose() {
		if (handlers != null)
			handlers.clear();
	}

	@SuppressWarnings("serial")
	private class MyComboBoxRenderer extends JLabel implements ListCellRenderer {

		public MyComboBoxRenderer() {
			setPreferredSize(new Dimension(50, 25));
			setOpaque(true);
			setBackground(Color.BLACK);
			setForeground(Color.WHITE);
			setBorder(BorderFactory.createLineBorder(new Color(50, 50, 50)));
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {

			setText(value.toString());
			return this;
		}
	}

	/**
	 * The editor shows the selected item in a label on a panel, so the box accepts no typing.
	 */
	public class MyComboBoxEditor extends BasicComboBoxEditor {

		private JLabel label;
		private JPanel panel;
		private Object selectedItem;

		public MyComboBoxEditor() {
			label = new JLabel();
			label.setOpaque(false);
			label.setForeground(Color.WHITE);
			panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
			panel.add(label);
			panel.setBackground(Color.BLACK);
		}

		@Override
		public Component getEditorComponent() {
			return panel;
		}

		@Override
		public Object getItem() {
			// Throws a NullPointerException until setItem has stored a non-null item.
			return selectedItem.toString();
		}

		@Override
		public void setItem(Object item) {
			selectedItem = item;
			// A null item is stored, but the label keeps showing the previous text.
			if (item != null) {
				label.setText(item.toString());
			}
		}
	}
}
