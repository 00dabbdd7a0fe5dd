/*
 * Lists devices from a JSON array in a six-column table and returns the login path of the user
 * chosen for one of them. The constructor only stores the array; showDialog builds the components,
 * writes a selectedUser key into each device object and installs MyTableModel. It then attaches
 * the combo box to column 4 and the button to column 5 before showing the window. Changing a combo
 * box writes back into the same device object, and pressing a row's button looks up that user's
 * path, stores it in itsResult and disposes the dialog. showDialog returns the chosen path only
 * when the dialog is modal, since only then does setVisible wait until the window closes.
 */
package se.ixtetia.wmultra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.customcomponents.TableButton;
import se.ixtetia.wmultra.customcomponents.TableComboBox;
import se.ixtetia.wmultra.parser.JSONObjectParser;

/**
 * This dialog displays a list of devices, each with a selectable login level
 * and a login button. Pressing the login button closes the dialog and returns
 * the login path of the selected user.
 */
public class ComproboListDialog extends JDialog
{
    /**
     * Stays empty when the window is closed without a matching login, so callers get an empty
     * string in that case.
     */
    private String itsResult = "";
    /**
     * Shared by reference with MyTableModel and TableComboBox, so the selectedUser keys written
     * here land in the caller's own JSON objects.
     */
    private JSONArray itsData;
    /**
     * Assigned late in showDialog, after the combo handler that reads it is created; that handler
     * only runs on user input, when the field is already set.
     */
    private TableButton itsTableButtons;
    private JTable itsComproboTable;
    private JScrollPane itsTableScrollPane;

    /**
     * Creates the dialog with the devices to list
     */
    public ComproboListDialog(Frame parent, boolean modal, JSONArray theAppArray)
    {
        super(parent, modal);
        // Components are built only when showDialog runs, not here.
        itsData = theAppArray;
    }

    /**
     * Open the device list dialog and return the login path of the chosen device
     * 
     * @return  String with the login path, empty if none was chosen
     */
    public String showDialog()
    {
        setResizable(true);
        setLocation(500, 500);

        initComponents();

        // The viewport gets its own dark colour because it shows below the last row when the table
        // is shorter than the window.
        itsTableScrollPane.getViewport().setBackground(new Color(25, 25, 25));
        itsComproboTable.getTableHeader().setBackground(Color.BLACK);
        itsComproboTable.getTableHeader().setForeground(Color.WHITE);
        itsComproboTable.getTableHeader().setBorder(null);

        // select first loginInfo on each line
        Iterator anIterator = itsData.iterator();
        while (anIterator.hasNext())
        {
            // Every element must be a JSONObject holding a loginInfo array. Each device starts
            // with selectedUser set to its first loginInfo user, or to the empty string when
            // loginInfo is empty; in the sample data device 563 starts on config and device 540 on
            // the empty string.
            JSONObject aJSONObject = (JSONObject) anIterator.next();
            JSONArray aJSONArray = (JSONArray) aJSONObject.get("loginInfo");
            String aUser = "";
            if (aJSONArray.size() > 0)
            {
                JSONObject aJSONUser = (JSONObject) aJSONArray.get(0);
                aUser = (String) aJSONUser.get("user");
            }
            aJSONObject.put("selectedUser", aUser);

        }

        // Replaces the four-column placeholder model from initComponents, and JTable rebuilds its
        // column model with six columns, so the getColumn calls for indices 4 and 5 below must
        // come after this line.
        itsComproboTable.setModel(new MyTableModel(itsData));
        itsTableScrollPane.setViewportView(itsComproboTable);
        itsComproboTable.setRowHeight(30);

        // AUTO_RESIZE_ALL_COLUMNS spreads width changes over every column, while the minimum
        // widths (200+150+150+150+100+100 = 850) keep them readable; equal minimum and maximum pin
        // column 5 at 100.
        itsComproboTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        TableColumn aColumn;
        aColumn = itsComproboTable.getColumnModel().getColumn(0);
        aColumn.setMinWidth(200);

        aColumn = itsComproboTable.getColumnModel().getColumn(1);
        aColumn.setMinWidth(150);

        aColumn = itsComproboTable.getColumnModel().getColumn(2);
        aColumn.setMinWidth(150);

        aColumn = itsComproboTable.getColumnModel().getColumn(3);
        aColumn.setMinWidth(150);

        aColumn = itsComproboTable.getColumnModel().getColumn(4);
        aColumn.setMinWidth(100);

        aColumn = itsComproboTable.getColumnModel().getColumn(5);
        aColumn.setMinWidth(100);
        aColumn.setMaxWidth(100);

        final TableColumn aLoginInfoColumn = itsComproboTable.getColumnModel().getColumn(4);
        // One TableComboBox both renders and edits column 4; its handler writes the chosen object
        // into the row's selectedUser key, which getValueAt returns for that column.
        TableComboBox aTableComboBoxes = new TableComboBox(itsData);
        aTableComboBoxes.addHandler(new TableComboBox.TableJComboBoxHandler()
        {
            @Override
            public void onJComboBoxChanged(int theRow, Object theSelectedObject)
            {
                MyTableModel aTableModel = (MyTableModel) itsComproboTable.getModel();
                JSONArray aModelData = aTableModel.getData();
                JSONObject aRow = (JSONObject) aModelData.get(theRow);
                aRow.put("selectedUser", theSelectedObject);
                // Choosing the empty entry passes false to setEnabled for this row's button, and
                // any other choice passes true.
                itsTableButtons.setEnabled(theRow, !theSelectedObject.equals(""));
                // Repaint so the renderers in both columns redraw with the row's new state.
                itsComproboTable.repaint();
            }
        });
        aLoginInfoColumn.setCellEditor(aTableComboBoxes);
        aLoginInfoColumn.setCellRenderer(aTableComboBoxes);

        final TableColumn loginColumn = itsComproboTable.getColumnModel().getColumn(5);

        // The same TableButton renders and edits column 5, and its per-row enabled state is what
        // the combo handler changes.
        itsTableButtons = new TableButton();
        itsTableButtons.addHandler(new TableButton.TableButtonPressedHandler()
        {
            @Override
            public void onButtonPress(int theRow, int theColumn)
            {
                MyTableModel aTableModel = (MyTableModel) itsComproboTable.getModel();
                JSONArray aModelData = aTableModel.getData();
                JSONObject aRow = (JSONObject) aModelData.get(theRow);
                // Read from the device object, so the value is the one set by the pre-selection
                // loop or by the latest combo change.
                String aSelectedUser = (String) aRow.get("selectedUser");

                JSONArray aLoginInfos = (JSONArray) aRow.get("loginInfo");
                Iterator anIterator2 = aLoginInfos.iterator();
                while (anIterator2.hasNext())
                {
                    JSONObject aLoginInfo = (JSONObject) anIterator2.next();
                    // The loop does not stop at a match, so if two entries share a user the later
                    // one's path ends up in itsResult. With no match, for example an empty
                    // selectedUser, nothing is stored and the dialog stays open.
                    if (aSelectedUser.equals(aLoginInfo.get("user")))
                    {
                        itsResult = (String) aLoginInfo.get("path");
                        // Disposing ends the modal wait in setVisible at the end of showDialog,
                        // which then returns itsResult.
                        dispose();
                    }
                }
            }
        });

        loginColumn.setCellEditor(itsTableButtons);
        loginColumn.setCellRenderer(itsTableButtons);

        // For a modal dialog this blocks until the button handler disposes it or the window is
        // closed; a non-modal dialog returns at once with the still empty itsResult.
        setVisible(true);
        return itsResult;
    }

    /**
     * AbstractTableModel for the device list. The buttons are handled
     * by the TableButton and the TableButtonPressedHandler, this class just
     * returns the text to show on the button.
     */
    class MyTableModel extends AbstractTableModel
    {
        /**
         * The length of this array sets the column count, so a new title also needs a matching
         * case in getValueAt.
         */
        String[] columnNames = { "Apparat",
                                 "Modell",
                                 "Omr\u00e5de",
                                 "Adress",
                                 "Inloggningsniv\u00e5",
                                 "Logga in " };

        JSONArray itsData;

        /**
         * Create a new instance with the specified data
         * 
         * @param theAppArray
         */
        public MyTableModel(JSONArray theAppArray)
        {
            itsData = theAppArray;
        }

        /**
         * get the JSONArray with all data.
         * 
         * @return JSONArray with all data
         */
        public JSONArray getData()
        {
            return itsData;
        }

        @Override
        public int getColumnCount()
        {
            return columnNames.length;
        }

        @Override
        public int getRowCount()
        {
            return itsData.size();
        }

        @Override
        public String getColumnName(int col)
        {
            return columnNames[col];
        }

        @Override
        public Object getValueAt(int row, int col)
        {
            JSONObject aRow = (JSONObject) itsData.get(row);

            // Columns 2 and 3 show the first and third entries of the device's structure array; a
            // structure of [a, b, c] shows a and c.
            switch (col)
            {
                case 0:
                    return aRow.get("name");
                case 1:
                    return aRow.get("model");
                case 2:
                {
                    JSONArray aJSONArray = (JSONArray) aRow.get("structure");
                    // With an empty structure there is no return or break here, so control falls
                    // into case 3, whose size check also fails and yields the empty string.
                    if (aJSONArray.size() > 0)
                    {
                        return aJSONArray.get(0);
                    }
                }
                case 3:
                {
                    JSONArray aJSONArray = (JSONArray) aRow.get("structure");
                    if (aJSONArray.size() > 2)
                    {
                        return aJSONArray.get(2);
                    }
                    return "";
                }
                case 4:
                    return aRow.get("selectedUser");
                case 5:
                    // Every row's button gets this same label text.
                    return "Logga in";
                default:
                    return "";
            }
        }

        @Override
        public Class getColumnClass(int c)
        {
            // Column classes are taken from row 0, so they follow the first device's values.
            return getValueAt(0, c).getClass();
        }

        @Override
        public boolean isCellEditable(int row, int col)
        {
            // Every cell reports editable, which lets JTable start the combo and button editors in
            // columns 4 and 5 on a click.
            return true;
        }

    }

    /**
     * This method is called from showDialog to initialize the form.
     */
    private void initComponents()
    {
        itsTableScrollPane = new JScrollPane();
        itsComproboTable = new JTable();

        // Closing with the window button disposes the dialog, which also ends the modal wait in
        // showDialog and leaves itsResult empty.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(new Color(25, 25, 25));
        // A preferred width of 900 leaves room for the 850 pixels of minimum column widths set in
        // showDialog.
        setPreferredSize(new Dimension(900, 300));
        getContentPane().setLayout(new GridBagLayout());

        itsTableScrollPane.setBackground(new Color(25, 25, 25));
        itsTableScrollPane.setBorder(null);
        itsTableScrollPane.setForeground(new Color(255, 255, 255));

        itsComproboTable.setBackground(new Color(25, 25, 25));
        itsComproboTable.setForeground(new Color(255, 255, 255));
        // Placeholder model that showDialog replaces with MyTableModel before the dialog is shown.
        itsComproboTable.setModel(new DefaultTableModel(new Object[][] { { null,
                                                                           null,
                                                                           null,
                                                                           null },
                                                                         { null,
                                                                           null,
                                                                           null,
                                                                           null },
                                                                         { null,
                                                                           null,
                                                                           null,
                                                                           null },
                                                                         { null,
                                                                           null,
                                                                           null,
                                                                           null }}, new String[] { "Title 1",
                                                                                                   "Title 2",
                                                                                                   "Title 3",
                                                                                                   "Title 4" }));
        itsComproboTable.setGridColor(new Color(40, 40, 40));
        itsTableScrollPane.setViewportView(itsComproboTable);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(itsTableScrollPane, gridBagConstraints);

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        /* Set the Nimbus look and feel, if not available stay with the default */
        try
        {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
                if ("Nimbus".equals(info.getName()))
                {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex)
        {
        }

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                String data = "[{\"structure\":[\"Nordby2\", \"Demo Site\", \"Example Street 17\"],\"name\":\"Example Automation AB\",\"model\":\"IMSE UltraBase30\",\"loginInfo\": [],\"id\":540},"
                              + "{\"structure\":[],\"name\":\"Sample Road\",\"model\":\"IMSE UltraBase30\",\"loginInfo\": [],\"id\":554},"
                              + "{\"structure\":[],\"name\":\"LA2\",\"model\":\"IMSE UltraBase30\",\"loginInfo\": [{\"user\":\"view\",\"path\":\"system_login.php?persona_id=110&iref=555&max_level=1\"}],\"id\":555},"
                              + "{\"structure\":[],\"name\":\"Block A house 401\",\"model\":\"IMSE UltraBase30\",\"loginInfo\": [],\"id\":560},"
                              + "{\"structure\":[\"Nordby 1\", \"Demo Site 1\", \"Test office\"],\"name\":\"Rs Vxv 001\",\"model\":\"IMSE UltraBase30\",\"loginInfo\": [{\"user\":\"config\",\"path\":\"system_login.php?persona_id=110&iref=562&max_level=3\"}],\"id\":562},"
                              + "{\"structure\":[\"Nordby 1\", \"Demo Site 1\", \"Test office\"],\"name\":\"Test unit\",\"model\":\"IMSE UltraBase30\",\"loginInfo\": [{\"user\":\"config\",\"path\":\"system_login.php?persona_id=110&iref=563&max_level=3\"},{\"user\":\"view\",\"path\":\"system_login.php?persona_id=110&iref=563&max_level=1\"}],\"id\":563}]";

                // The sample covers empty and filled structure and loginInfo lists, including one
                // device with two logins.
                JSONArray anAppArray = JSONObjectParser.INSTANCE.parseJSONStringToArray(data);
                ComproboListDialog dialog = new ComproboListDialog(new JFrame(), true, anAppArray);
                dialog.setSize(900, 400);
                dialog.setLocationRelativeTo(null);
                dialog.showDialog();
                dialog.addWindowListener(new WindowAdapter()
                {
                    @Override
                    public void windowClosing(WindowEvent e)
                    {
                        System.exit(0);
                    }
                });
            }
        });
    }
}
