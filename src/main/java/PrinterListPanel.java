/*
 * Shows a three-column table of printer name, type and comments inside a scroll pane that the
 * inner layout manager sizes to the panel. The constructor builds the table and model through
 * createPrinterList, and setPrinterList later fills the SortableTable model from UserDefaults, one
 * row per printer name. Clicks on a non-name header cycle that column's sort state, keep the
 * chosen printer selected, mark the header and scroll to that row. Row clicks enable items of the
 * frame's menu bar by position. The key handler scrolls or reselects rows for page, home and end
 * keys, using a shift flag shared between key presses and releases.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PrinterListPanel extends JPanel {
    /**
     * Table and model are created once in createPrinterList, before anything else in the
     * constructor; setPrinterList and every listener reach them through these fields.
     */
    PrinterTable      	  prtTable = null;
    JScrollPane           scrollpane;
    JTableHeader          header = null;
    FontDownloaderMainFrame        fontdl;
    DefaultListSelectionModel rowSelector;
    SortableTable         sortableModel;
    
    /**
     * Fetched from the frame by the first mouse or key handler that needs it, then reused.
     */
    JMenuBar menuBar = null;
    /**
     * True between a Shift press and its release, as tracked by the key listener; page down, home
     * and end use it to choose between moving and extending the selection.
     */
    boolean shiftkey = false;
    String printerlist[] = null;
    int direction = 0;
    final int SHIFT_UP_DIR = 1;
    final int SHIFT_DN_DIR = 2;
    /**
     * Last selected rows, captured on row clicks and on key presses with more than one row
     * selected; page down uses its first entry as the range anchor.
     */
    int selectedRows[] = null;
    /**
     * Localized header names in model column order, reused as identifiers each time setPrinterList
     * replaces the data.
     */
    Vector columnIds;
    
    /**
     * Starting preferred widths only; layoutContainer resets all three columns to 30/30/40 percent
     * of the table width whenever the panel is laid out.
     */
    public static int COL1_WIDTH = 120;
    public static int COL2_WIDTH = 175;

    TableColumn col1;
    TableColumn col2;
    TableColumn col3;
    
    ResourceBundle bundle;   
	/**
	 * Loads the ResourceStrings bundle on first use and ends the process if it cannot be found; a
	 * missing key is reported on standard output and yields an empty string, so labels built from
	 * it can be blank.
	 */
	public String getMessage(String key) {
		if (bundle == null) {
			try {
				bundle = ResourceBundle.getBundle("ResourceStrings");
			}
			catch (MissingResourceException e) {
				System.out.println("Could not load Resources");
				System.exit(0);
			}
		}
		String value = "";
		try {
			value = (String)bundle.getObject(key);
		}
		catch (MissingResourceException e) {
			System.out.println ("Could not find " + key);
		}
		return value;
	}

    public PrinterListPanel(FontDownloaderMainFrame fontdl) {

        this.fontdl = fontdl;

        // Must run first: it creates the table and model that the scroll pane and the column
        // identifiers below depend on.
        createPrinterList();

        scrollpane = new JScrollPane(prtTable);
        scrollpane.setHorizontalScrollBarPolicy(
                                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollpane.setVerticalScrollBarPolicy(
                                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The layout's constructor adds the scroll pane to this panel, so it has to follow the
        // scroll pane's creation.
        setLayout(new PrinterListPanelLayout(this));
        
        columnIds = new Vector();
        
        columnIds.addElement(new String(getMessage("printerlistpanel.printer_name")));
        columnIds.addElement(new String(getMessage("printerlistpanel.printer_type")));
        columnIds.addElement(new String(getMessage("printerlistpanel.comments")));
        sortableModel.setColumnIdentifiers(columnIds);
        
    } 

    public void setPrinterList(String[] printerlist) {

        // A null list is stored but leaves the current table contents untouched.
        this.printerlist = printerlist;

        if(printerlist != null) {

        	Vector printerData = new Vector();
        	
            for(int i = 0; i < printerlist.length; i++) {
            	
            	Vector record = new Vector();
            	
                String printername = printerlist[i];
                
                UserDefaults ud = FontDownloaderMainFrame.userdefs;

                record.addElement(printername);
                
                // Per-printer settings are looked up under the printer name plus a suffix; a
                // missing comment becomes empty and a missing or blank type falls back to the
                // generic port 9100 label.
                String commentStr = ud.stringForKey(printername+".comments");
                if (commentStr == null) commentStr = new String();
                
                String prtType = ud.stringForKey(printername+".prttype");
                if (prtType == null || prtType.trim().length() == 0) prtType = "Generic (Port 9100)";
                
                // Record order name, type, comment must match the model indices 0, 1 and 2 that
                // the columns are bound to.
                record.addElement(prtType);
                
                record.addElement(commentStr);
                
                printerData.addElement(record);
            }

            // Replaces all rows at once; the hand-made columns survive because automatic column
            // creation is turned off.
            sortableModel.setDataVector(printerData, columnIds);

            prtTable.setBackground(Color.white);
            
            // Selects the first row after every reload.
            rowSelector.setSelectionInterval(0, 0);

            Vector tempPrinterList = sortableModel.getDataVector();
            
            // The freshly loaded rows are handed back as the unsorted order that the UNSORTED
            // header state refers to.
            sortableModel.setUnsortedDataVector(tempPrinterList);
            
        }
    }

    void createPrinterList() {
    	
        // The model is created for three columns; the TableColumns below map to its indices 0 to
        // 2.
        sortableModel = new SortableTable(3);
        prtTable = new PrinterTable(sortableModel);
        
        // Each column keeps its localized name as both identifier and header text; the header
        // listener later changes only the header value.
        col1 = new TableColumn(0, 100);
        col1.setIdentifier(new String(getMessage("printerlistpanel.printer_name")));
        col1.setHeaderValue(new String(getMessage("printerlistpanel.printer_name")));
        col1.setPreferredWidth(COL1_WIDTH);
        
        col2 = new TableColumn(1, 100);
        col2.setIdentifier(new String(getMessage("printerlistpanel.printer_type")));
        col2.setHeaderValue(new String(getMessage("printerlistpanel.printer_type")));
        col2.setPreferredWidth(COL2_WIDTH);
        
        col3 = new TableColumn(2, 100);
        col3.setIdentifier(new String(getMessage("printerlistpanel.comments")));
        col3.setHeaderValue(new String(getMessage("printerlistpanel.comments")));
        
        prtTable.addColumn(col1);
        prtTable.addColumn(col2);
        prtTable.addColumn(col3);
        
        // With auto resize off, columns keep their preferred widths and the scroll pane shows a
        // horizontal bar when they exceed the view.
        prtTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        header = prtTable.getTableHeader();
        // Keeping reordering off keeps view and model column indices equal, which the header
        // listener relies on when it uses one index for both.
        header.setReorderingAllowed(false); //disable column reordering
        header.setResizingAllowed(true);
        
        prtTable.setTableHeader(header);
        
        // Turning this off keeps the three hand-made columns when setDataVector or
        // setColumnIdentifiers signal a structure change; otherwise JTable would rebuild columns
        // from the model and drop these settings.
        prtTable.setAutoCreateColumnsFromModel(false);
        
        prtTable.setColumnSelectionAllowed(false);
        
        prtTable.setBorder(new EmptyBorder(2, 2, 2, 2));
        
        rowSelector = new DefaultListSelectionModel();
        rowSelector.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        prtTable.setSelectionModel(rowSelector);
        
        prtTable.setGridColor(Color.white);
        
        prtTable.setBackground(Color.white);
        
        prtTable.getCellSelectionEnabled();
        
        prtTable.setSelectionBackground(Color.black);
      
        // Tooltips are applied only when a column already carries its own DefaultTableCellRenderer
        // for its header.
        TableCellRenderer renderer = col1.getHeaderRenderer();
        if (renderer instanceof DefaultTableCellRenderer) {
        	((DefaultTableCellRenderer)renderer).setToolTipText(getMessage("printerlistpanel.logical_name_of_the_printer"));
        }

        TableCellRenderer renderer2 = col2.getHeaderRenderer();
        if (renderer2 instanceof DefaultTableCellRenderer) {
        	((DefaultTableCellRenderer)renderer2).setToolTipText(getMessage("printerlistpanel.printer_type"));
        }
        
        TableCellRenderer renderer3 = col3.getHeaderRenderer();
        if (renderer3 instanceof DefaultTableCellRenderer) {
        	((DefaultTableCellRenderer)renderer3).setToolTipText(getMessage("printerlistpanel.comments"));
        }        

        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
            	
            	// Sorting is skipped while the table reports busy and when there are fewer than
            	// two rows, since nothing could reorder.
            	if (prtTable.isBusy() || prtTable.getRowCount() <= 1) {
           			return;
           		}
            	
                Point point = e.getPoint();
                int colnum = header.columnAtPoint(point);
                
                String colId = sortableModel.getColumnName(colnum);
                
                //if printername, or no column, do nothing
                if (colnum < 0 || colId.equals(getMessage("printerlistpanel.printer_name")))
                {
                	return;
                }
                
                // With no row selected, the first row's printer is kept selected through the sort.
                int selRow = Math.max(prtTable.getSelectedRow(), 0);
                
                
                String sortIndicator = new String();
                
                // Advances this column's sort state and returns the row index that is then
                // selected and scrolled to.
                int newRow = sortableModel.toggleNextState(colnum,selRow);                
                
                rowSelector.setSelectionInterval(newRow, newRow);
                
                int currentState = sortableModel.getCurrentState(colnum);
                
                // Header mark: none when unsorted, (^) for ascending, (v) for any other state.
                if (currentState == SortableTable.UNSORTED) {
                	sortIndicator = ""; 
                }
                else if (currentState == SortableTable.SORTED_ASCENDING)   {
                	sortIndicator = "(^)"; 
                }
                else {
                	sortIndicator = "(v)";
                }
                
                DefaultTableColumnModel colModel = (DefaultTableColumnModel) prtTable.getColumnModel();
                
                TableColumn col = colModel.getColumn(colnum);
                
                // Built from the model's plain column name, so repeated clicks replace the mark
                // instead of stacking marks.
                col.setHeaderValue(colId+sortIndicator);
                header.repaint();
                
                //scroll to the selected row
                if (menuBar == null)
       	    		menuBar = fontdl.getFMenuBar();
       	    	
       	    	// Estimates the visible table height as frame height minus menu bar, status panel
       	    	// and 70 pixels; a 600-pixel frame with a 25-pixel menu bar and a 20-pixel status
       	    	// panel gives 485.
       	    	final int HEIGHT_CONST = (menuBar.getSize().height + fontdl.statusPanel.getSize().height + 70);
       	    	int rowHeight = prtTable.getRowHeight();
                
                // Top y of the selected row: with 16-pixel rows, row 10 starts at 160.
                int viewportHeight = rowHeight*newRow;
       	    	int currentViewableHeight = fontdl.getSize().height - HEIGHT_CONST;
       	    	
       	    	// Past the visible height the target is a 400 by 450 rectangle at that y;
       	    	// otherwise the rectangle is as tall as the estimated view.
       	    	if (viewportHeight > prtTable.getVisibleRect().height) {
                	prtTable.scrollRectToVisible(new Rectangle(0,viewportHeight, 400, 450));
                }
                else { 
                	prtTable.scrollRectToVisible(new Rectangle(0, viewportHeight, 400, currentViewableHeight ));
                }
            }
        });

        prtTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                int selRow  = prtTable.getSelectedRow();
                        
                if(menuBar == null)
                    menuBar = fontdl.getFMenuBar();

                if(e.getClickCount() > 0) {

                    int clickCount = e.getClickCount();

                    if(selRow >= 0) {

						// Menus and items are found by position: menu 0 items 0 and 1, menu 1 item
						// 0, menu 2 items 1, 3 and 5, and menu 3 with its item 0; reordering the
						// frame's menus changes what gets enabled.
						JMenu editMenu = menuBar.getMenu(1);

                        JMenuItem fontbundle = editMenu.getItem(0);
                        fontbundle.setEnabled(true);

                        JMenu dlMenu = menuBar.getMenu(0);

                        JMenuItem font =
                            dlMenu.getItem(0);
                        JMenuItem fontbundle2 =
                            dlMenu.getItem(1);

                        font.setEnabled(true);
                        fontbundle2.setEnabled(true);

                        JMenu prtMenu =
                            menuBar.getMenu(2);

                        JMenuItem delMenuItem =
                            prtMenu.getItem(1);
                        delMenuItem.setEnabled(true);

                        JMenuItem propMenuItem =
                            prtMenu.getItem(5);
                        propMenuItem.setEnabled(true);

                        JMenuItem restartMenuItem =
                            prtMenu.getItem(3);
                        restartMenuItem.setEnabled(true);

                        JMenu fontMenu =
                            menuBar.getMenu(3);

                        fontMenu.setEnabled(true);

                        JMenuItem downloadMenuItem =
                            fontMenu.getItem(0);
                        downloadMenuItem.setEnabled(true);

						// A double click on a selected row also clicks item 5 of menu 2, after it
						// has been enabled above.
						if (clickCount == 2) {
							//invoke the printer properties 
							propMenuItem.doClick();
						}

                    }

                    // Saved for the page down handler, which anchors a Shift range on the first
                    // entry.
                    selectedRows = prtTable.getSelectedRows();
                }
            }
   
    // Runs on real releases and on the synthetic release sent from keyReleased; with a row
    // selected it blanks the status bar.
    public void mouseReleased(MouseEvent e) {

                int selRow  = prtTable.getSelectedRow();

                if(selRow < 0)
                    return;

                prtTable.getSelectedRowCount();

                StatusBarPanel statusBar = fontdl.statusPanel;

                statusBar.displayStatus(" ");
            }
        });


        prtTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                Rectangle newView = null;
                int newRow = 0;
                int prevRow = 0;
                int lastRow = 0;

                int key = e.getKeyCode();
                
                if(menuBar == null)
                    menuBar = fontdl.getFMenuBar();
                int rowHeight = prtTable.getRowHeight();

                int numSelected = prtTable.getSelectedRowCount();

                // A multi-row selection is captured here so page down can anchor on it.
                if(numSelected > 1)
                    selectedRows = prtTable.getSelectedRows();

                int row = prtTable.getSelectedRow();

                switch(key) {
                    case KeyEvent.VK_UP :
                        break;



					case KeyEvent.VK_PAGE_UP:
						 
						 // Page up moves only the view, not the selection: with 16-pixel rows the
						 // view rises 112 pixels, stopping at the top.
						 JViewport vp = scrollpane.getViewport();
						 newView = vp.getViewRect();
						 
						 // scroll up by a fixed number of rows
						 newView.y -= rowHeight*7;
						 
						 if (newView.y < 0) newView.y = 0;

						 prtTable.scrollRectToVisible(newView);

						 if(shiftkey) {
							 if (selectedRows != null && numSelected > 0)
								 prevRow = selectedRows[numSelected - 1];
							 else
								 prevRow = row;
						 }
   
						 repaint();
						 break;
   
					case KeyEvent.VK_PAGE_DOWN:
   
						vp = scrollpane.getViewport();
						newView = vp.getViewRect();

						// Page down advances by one view height but clamps at the top of the last
						// row; a view at 0 with height 300 and 40 rows of 16 pixels gives y 300,
						// below the cap of 624.
						int newY = newView.y;

						newY += newView.height;

						lastRow = prtTable.getRowCount();
						lastRow--;
      
						Rectangle rect = prtTable.getCellRect(lastRow, 0, true);

						if (newY > rect.y) {
							newY = rect.y;
						}
						newView.y= newY;
						vp.scrollRectToVisible(newView);

						if(shiftkey) {
							if (selectedRows != null && selectedRows.length > 0)
								prevRow = selectedRows[0];
							else
								prevRow = row;
            
							// With Shift, the row under the new view top becomes the range end:
							// 300 / 16 gives row 18, capped at the last row.
							newRow = newY/rowHeight; 
							if (newRow >= prtTable.getRowCount()) newRow = prtTable.getRowCount() - 1;
						
							rowSelector.setSelectionInterval(prevRow, newRow);
            
							repaint();
						}
						break;

                    // Home without Shift selects only row 0; with Shift the range runs from the
                    // current row to row 0. Either way the view scrolls to the top.
                    case KeyEvent.VK_HOME:
                        if(!shiftkey) {
                            prtTable.clearSelection();
                            prevRow = newRow = 0;
                        } else {
                            prevRow = row;
                            newRow = 0;
                        }
                        rowSelector.setSelectionInterval(newRow, prevRow);

                        newView = prtTable.getCellRect(0, 0, true);
                        prtTable.scrollRectToVisible(newView);
                        repaint();
                        break;
						 
					// End mirrors Home for the last row, using getRowCount minus one as its index.
					case KeyEvent.VK_END:

						lastRow = prtTable.getRowCount();
						lastRow--;

						if(!shiftkey) {
							prtTable.clearSelection();
							prevRow = newRow = lastRow;
						} else {
							prevRow = row;
							newRow = lastRow;
						}
						rowSelector.setSelectionInterval(prevRow, newRow);

						Rectangle visRect = prtTable.getCellRect(lastRow, 0, true);
						prtTable.scrollRectToVisible(visRect);    
						break;
						 
                    case KeyEvent.VK_SHIFT:
                        // Recorded here and cleared in keyReleased; the page, home and end cases
                        // read it while Shift is held.
                        shiftkey = true;
                        break;

                    default:
                        break;
                }
            }
            public void keyReleased(KeyEvent e) {
                int key = e.getKeyCode();
                switch(key) {
                    case KeyEvent.VK_SHIFT:
                        shiftkey = false;
                        break;
                    default:
                        // Any non-Shift key release fakes a one-click mouse release at 0,0 on the
                        // table so the mouseReleased handler above also runs after keyboard
                        // navigation.
                        MouseEvent mousevt = new MouseEvent(prtTable,
                                                            MouseEvent.MOUSE_RELEASED,
                                                            0, //time
                                                            0, //modifiers
                                                            0, //X
                                                            0, //Y
                                                            1, //click count
                                                            false //popup trigger?
                                                            );
                        prtTable.dispatchEvent(mousevt);
                        prtTable.repaint();
                        break;
                }

            }
        });

    }

    /**
     * Places the scroll pane 5 pixels inside each panel edge and splits the table width among the
     * columns; it reports zero preferred and minimum sizes, leaving the size to the parent.
     */
    public class PrinterListPanelLayout implements LayoutManager {
        JPanel panel;
        int panelWidth, panelHeight;
        int scrollPaneWidth, scrollPaneHeight;
        public PrinterListPanelLayout(Container c) {
            panel = (JPanel)c;
            panel.add(scrollpane);
        }

        public void addLayoutComponent(String name, Component comp) {}
        public void removeLayoutComponent(Component comp) {}
        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }
        public void layoutContainer(Container parent) {
            Dimension d = new Dimension();
            d = panel.getSize(d);
            panelWidth = d.width; panelHeight = d.height;
            scrollPaneWidth = panelWidth - 10; scrollPaneHeight = panelHeight - 10;
            scrollpane.setBounds(5, 5, scrollPaneWidth, scrollPaneHeight);
            int totalwidth = scrollpane.getWidth();
            Insets i = prtTable.getInsets();
            // Width minus the table insets (2 + 2 from the empty border) is split 30/30/40: a
            // 510-pixel panel gives a 500-pixel scroll pane and 496 usable, so 148, 148 and 198
            // after truncation.
            totalwidth -= (i.left + i.right);
            int width = (int)(totalwidth * 0.3);
            col1.setPreferredWidth(width);
            col2.setPreferredWidth(width);
            width = (int)(totalwidth * 0.4);
            col3.setPreferredWidth(width);
        }
    }

}
