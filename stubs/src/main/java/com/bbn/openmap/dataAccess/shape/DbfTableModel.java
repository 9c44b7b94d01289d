// Stand-in for the map toolkit's com.bbn.openmap.dataAccess.shape.DbfTableModel, written from this project's calls.
package com.bbn.openmap.dataAccess.shape;

import com.bbn.openmap.dataAccess.shape.input.DbfInputStream;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The attribute table of a shapefile: one row a record. */
public class DbfTableModel extends AbstractTableModel {
  private static final long serialVersionUID = 1L;
  private final List<String> names = new ArrayList<>();
  private final List<ArrayList<Object>> rows = new ArrayList<>();

  /** An empty table of cols unnamed columns. */
  public DbfTableModel(int cols) { for (int i = 0; i < cols; i++) names.add(""); }

  public DbfTableModel(DbfInputStream dbf) {
    names.addAll(dbf.getColumnNames());
    rows.addAll(dbf.getRecords());
  }

  public void addRecord(ArrayList<Object> record) {
    rows.add(record);
    fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
  }

  @Override public int getColumnCount() { return names.size(); }
  @Override public int getRowCount() { return rows.size(); }
  @Override public String getColumnName(int col) { return names.get(col); }

  @Override
  public Object getValueAt(int row, int col) {
    List<Object> r = rows.get(row);
    return col < r.size() ? r.get(col) : null;
  }
}
